/*
 * Checks under Robolectric that ShowImageActivity shows a downloaded image, its title, caption and
 * date, and that it shares the image. Each test opens the activity with intent extras, looks up
 * its views by id and then asserts on them. assertShares picks the share menu item and checks the
 * send intent wrapped in the started chooser, along with the file written into the cache. Setup
 * clears FileProvider's static root cache so that share URIs resolve against the cache dir of the
 * current test.
 */
package com.valreren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valreren.app.R;
import com.valreren.app.TestApp;
import com.valreren.app.application.ValrerenContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {

    /**
     * The configured API base URL with splash.png appended, so both loading methods fetch the same
     * image.
     */
    private String url;

    @Before
    public void install() throws Exception {
        TestApp.install();
        url = ValrerenContext.getInstance().getAppPref().config.apiUrl + "splash.png";
        // FileProvider keeps each authority's roots statically, and every test has another cache dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is read with a null receiver because it is static, so every test sees the same
        // map until it is cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void showsTheDownloadedImageWithCaptionAndSharesIt() throws Exception {
        // No METHOD extra is passed, and the drawable is already a bitmap right after setup, so
        // this test needs no wait. A timestamp is given, so the date view must be visible.
        ShowImageActivity activity = open(new Intent().putExtra(ShowImageActivity.URL, url)
                .putExtra(ShowImageActivity.TITLE, "Stage")
                .putExtra(ShowImageActivity.EXTRA_TEXT, "Photos at https://example.com")
                .putExtra(ShowImageActivity.EXTRA_TIMESTAMP, 1790841600000L));

        assertTrue(((ImageView) activity.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Stage", activity.getTitle().toString());
        TextView text = activity.findViewById(R.id.text);
        assertEquals(View.VISIBLE, text.getVisibility());
        // The caption holds one web address, and exactly one URLSpan must cover the whole text, so
        // a second match would fail the count.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.date).getVisibility());
        assertShares(activity);
    }

    @Test
    public void picassoLoadsTheImageAndStopsWithTheScreen() throws Exception {
        // This snapshot lets the check below look only at Picasso threads started during this
        // test.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<ShowImageActivity> controller = Robolectric.buildActivity(ShowImageActivity.class, new Intent()
                .putExtra(ShowImageActivity.URL, url).putExtra(ShowImageActivity.METHOD, ShowImageActivity.METHOD_PICASSO)).setup();
        ImageView image = controller.get().findViewById(R.id.image);
        // Waiting needs both a BitmapDrawable and a width of 64 pixels, not just any bitmap
        // drawable.
        TestApp.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
        assertShares(controller.get());

        controller.destroy();
        // After destroy, every new thread whose name starts with Picasso gets up to 5000 ms to end
        // and must then be dead.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Picasso")) {
                thread.join(5000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    @Test
    public void blankCaptionAndNoTimestampStayHidden() throws Exception {
        // A caption of two spaces counts as blank and no timestamp is given, so the container,
        // text and date views must all be GONE.
        ShowImageActivity activity = open(new Intent().putExtra(ShowImageActivity.URL, url).putExtra(ShowImageActivity.EXTRA_TEXT, "  "));
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.date).getVisibility());
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private static ShowImageActivity open(Intent intent) {
        return Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
    }

    private static void assertShares(ShowImageActivity activity) {
        // Choosing the share item starts a chooser, and the real send intent is read from its
        // EXTRA_INTENT.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertEquals("#valreren26", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.valreren.app.fileprovider", image.getAuthority());
        // The image must have been written, non-empty, to shared/show_image.png in the cache
        // before the URI is handed out.
        assertTrue(new File(activity.getCacheDir(), "shared/show_image.png").length() > 0);
        // Without the read grant, the receiving app could not open the fileprovider content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
