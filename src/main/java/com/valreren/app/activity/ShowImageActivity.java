/*
 * Shows one image from a URL with pinch-zoom through PhotoViewAttacher, plus an optional date line
 * and a linkified caption taken from the intent. ImageDownloader fetches the image unless the
 * METHOD extra equals METHOD_PICASSO; in that case a Picasso instance owned by this screen loads
 * it. Either path stores the loaded bitmap in shareImage for the share menu, so sharing before the
 * load finishes passes a null bitmap.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ImageDownloader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.IOException;
import java.util.Date;

public class ShowImageActivity extends AppCompatActivity {

    /**
     * Intent extra keys; URL names the image, and the text, date and title are shown only when
     * present.
     */
    public static final String URL = "url";
    public static final String TITLE = "com.valreren.app.activity.ShowImageActivity.TITLE";
    public static final String EXTRA_TEXT = "com.valreren.app.activity.ShowImageActivity.EXTRA_TEXT";
    public static final String EXTRA_TIMESTAMP = "com.valreren.app.activity.ShowImageActivity.EXTRA_TIMESTAMP";

    /**
     * Any other METHOD value, including the default 0 when the extra is absent, uses
     * ImageDownloader.
     */
    public static final int METHOD_PICASSO = 1;
    public static final String METHOD = "com.valreren.app.activity.METHOD";

    ImageView imageView;
    ValrerenContext valrerenContext = ValrerenContext.getInstance();
    private Bitmap shareImage;
    /**
     * Built only on the Picasso path, so it stays null otherwise and onDestroy then skips the
     * shutdown.
     */
    private Picasso picasso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_show_image);

        View container = findViewById(R.id.container);

        String url = getIntent().getStringExtra(URL);
        int method = getIntent().getIntExtra(METHOD,0);

        imageView = findViewById(R.id.image);
        final PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);

        TextView textview_date = findViewById(R.id.date);
        long timestamp = getIntent().getLongExtra(EXTRA_TIMESTAMP,0);

        // 0 is also the default for a missing extra, so no date is shown then. The container
        // holding the date and caption is shown as soon as either one has content.
        if (timestamp!=0) {
            textview_date.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);
            Date date = new Date(timestamp);

            textview_date.setText(DateHelper.dateStringForShowImages(this,date));
        }

        TextView textView = findViewById(R.id.text);
        String text = getIntent().getStringExtra(EXTRA_TEXT);

        // Null, empty or whitespace-only text leaves the caption hidden; otherwise e-mail
        // addresses, phone numbers, map addresses and web URLs become links.
        if (text !=null && ! text.trim().equals("")){
            textView.setText(text);
            container.setVisibility(View.VISIBLE);
            Linkify.addLinks(textView, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES | Linkify.WEB_URLS);
            textView.setVisibility(View.VISIBLE);
        }



        String title = getIntent().getStringExtra(TITLE);
        // Without a TITLE extra, the screen keeps its default title.
        if (title!=null)setTitle(title);


        if (method != METHOD_PICASSO){
            new ImageDownloader().download(url, imageView, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getShowImageConfig(), new Runnable() {
                @Override
                public void run() {
                    // The attacher is updated once the drawable is in place, so zoom bounds match
                    // the new image; the bitmap is then kept for sharing.
                    mAttacher.update();
                    shareImage = ((BitmapDrawable) mAttacher.getImageView().getDrawable()).getBitmap();
                }
            });
        } else {
            Picasso.Builder builder = new Picasso.Builder(this);
            builder.addRequestHandler(new RequestHandler(){

                @Override
                public boolean canHandleRequest(Request data) {
                    return false;
                }

                @Override
                public Result load(Request request, int networkPolicy) throws IOException {
                    return null;
                }

            });
            picasso = builder.build();

            // The placeholder shows until the load ends; on error it stays and shareImage remains
            // null.
            picasso.load(url)
                    .placeholder(R.drawable.ic_no_image)
                    .into(imageView, new Callback() {

                        @Override
                        public void onSuccess() {
                            mAttacher.update();
                            shareImage = ((BitmapDrawable) mAttacher.getImageView().getDrawable()).getBitmap();
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });


        }


        // Runs at once, before either asynchronous load has finished; the callbacks update again
        // once the image arrives.
        mAttacher.update();


        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ColorFaker.action_bar_background_color())));


    }


    @Override
    protected void onDestroy() {
        // The screen's own Picasso ends with it, with its threads and cache.
        if (picasso != null) {
            picasso.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {


            case R.id.menu_item_share:
                // Shares the bitmap kept by the load callbacks, tagged with the current event's
                // hashtag.
                Intent mIntent = BitmapTools.generateShareIntent(this, shareImage, "show_image", valrerenContext.getCurrentAppEvent().getHashTagFormatted());
                startActivity(Intent.createChooser(mIntent, "Share Image"));
                return true;


            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.show_image_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
