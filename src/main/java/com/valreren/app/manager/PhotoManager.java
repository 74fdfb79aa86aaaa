package com.valreren.app.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valreren.app.application.ValrerenContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The photo cache: one file per image, named after its address.
 */
public class PhotoManager {

    private File getCacheFile(String url) {
        File dir = new File(ValrerenContext.getInstance().getCacheDir(), "photos");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    public void putBitMapCache(String url, byte[] image) throws IOException {
        try (FileOutputStream out = new FileOutputStream(getCacheFile(url))) {
            out.write(image);
        }
    }

    /**
     * The cached image, or null when it is not cached.
     */
    public Bitmap getBitMapCache(String url, BitmapFactory.Options config) {
        File file = getCacheFile(url);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath(), config) : null;
    }

    public BitmapFactory.Options getShowImageConfig() {
        return new BitmapFactory.Options();
    }
}
