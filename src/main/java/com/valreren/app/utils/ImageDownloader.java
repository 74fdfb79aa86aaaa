/*
 * Loads a remote image in the background, passes its bytes through the photo cache, and sets the
 * decoded result on a view from the main thread.
 */
package com.valreren.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.AppEvent;

import java.io.IOException;

public class ImageDownloader {

    /**
     * Downloads the image off the main thread into the photo cache, shows it, then runs onLoaded.
     * A failed load leaves the view as it was.
     */
    public void download(final String url, final ImageView imageView, AppEvent event, final BitmapFactory.Options config, final Runnable onLoaded) {
        final PhotoManager photoManager = ValrerenContext.getInstance().getPhotoManager();
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // The raw bytes go into the cache first, and the bitmap shown is the cache's
                    // decode with the given options, not the downloaded bytes directly.
                    photoManager.putBitMapCache(url, Tools.httpRequest(url, null));
                    return photoManager.getBitMapCache(url, config);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Runs on the main thread; a null bitmap skips both the view update and onLoaded,
                // which must not be null otherwise.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    onLoaded.run();
                }
            }
        }.execute();
    }
}
