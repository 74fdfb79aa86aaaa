/*
 * Writes a bitmap to a PNG under the app cache and wraps it in a share intent.
 */
package com.valreren.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapTools {

    /**
     * An image send intent: the bitmap as a PNG the receiving app may read, and the text.
     */
    public static Intent generateShareIntent(Context context, Bitmap bitmap, String name, String text) {
        File dir = new File(context.getCacheDir(), "shared");
        dir.mkdirs();
        // Reusing a name overwrites the earlier file.
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The authority must match a FileProvider declared for the cache's shared folder, or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        return new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_TEXT, text).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
