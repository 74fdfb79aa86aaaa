package com.valreren.app;

import android.widget.ImageView;

/**
 * Pinch zoom for the image viewer, from the PhotoView library.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
