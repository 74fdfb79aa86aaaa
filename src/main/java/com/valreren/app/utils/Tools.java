/*
 * Static helpers for the soft keyboard, HTML text, dp conversion, drawable tinting, and a blocking
 * HTTP request that returns the whole body.
 */
package com.valreren.app.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Tools {

    /**
     * SHOW_IMPLICIT asks for the keyboard as a request the user did not make explicitly.
     */
    public static void openKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closekeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void populateFromHTML(TextView view, String html) {
        populateFromHTML(view, html, null);
    }

    /**
     * Shows the HTML, after the prefix when there is one, with working links.
     */
    public static void populateFromHTML(TextView view, String html, String prefix) {
        // A null prefix or html becomes empty text, so null never reaches fromHtml;
        // LinkMovementMethod makes the resulting links clickable.
        view.setText(Html.fromHtml((prefix == null ? "" : prefix) + (html == null ? "" : html), Html.FROM_HTML_MODE_LEGACY));
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static int dpToPx(Context context, int dp) {
        // Density scales, then rounds: at density 1.5, 3 dp gives 4.5, which rounds to 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void applyColor(Drawable drawable, int color) {
        // SRC_ATOP paints the colour over the drawable's opaque pixels and keeps its transparency.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * GET, or POST of the JSON body when there is one. Any answer but 2xx is an IOException.
     */
    public static byte[] httpRequest(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (body != null) {
                // Enabling output turns the request into a POST; without a body it stays a GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 304 gives 3
            // and throws.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Reads in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toByteArray();
        } finally {
            // Runs after success or any exception, releasing the connection either way.
            connection.disconnect();
        }
    }
}
