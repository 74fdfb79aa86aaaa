/*
 * Shows the splash image while the app gets ready, then opens the first real screen. A headless
 * ApiTaskFragment, kept under a tag so it survives recreation, runs the install when the app is
 * not yet installed; its onTaskFinished callback launches the app once the install succeeds. When
 * the app is already installed, each resume starts a one-second wait that launches the app, and
 * onPause cancels that wait. launchApp picks the screen from multi-event mode, downloaded events
 * and a config flag, and forwards any notification extras from the launching intent.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.service.Notification;

public class SplashActivity extends FragmentActivity implements ApiTaskFragmentListener {

    protected static final String TAG_TASK_FRAGMENT = "task_fragment";

    ImageView splash;
    ValrerenContext valrerenContext= ValrerenContext.getInstance();
    protected ApiTaskFragment apiTaskFragment;
    /**
     * The wait before launching. It is cancelled when the screen pauses; a resume starts another.
     */
    private AsyncTask launchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splash = findViewById(R.id.splash);

        // The cached splash bitmap is set only when the app data has a splash entry; otherwise the
        // layout's own image stays.
        if (splash != null && valrerenContext.getApp()!=null && valrerenContext.getApp().splash != null) {
            splash.setImageBitmap(valrerenContext.getPhotoManager().getBitMapCache(
                    valrerenContext.getApp().splash, null));
        }

        FragmentManager fm = getSupportFragmentManager();
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // Only a newly created fragment starts the install; after recreation the existing fragment
        // is found by tag, and the install is not started again.
        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            apiTaskFragment.setShowDialog(false);
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
            if (!valrerenContext.getAppPref().config.installed) {
                apiTaskFragment.install();
            }
        }
    }

    private void launchApp() {
        Intent intent = null;


        //MultiEvent Business Flow & Home
        if (valrerenContext.isMultiEvent()) {
            // Multi-event apps open the user's events when some are downloaded; otherwise they
            // open the event list or the event-code screen, depending on the config flag.
            if (valrerenContext.getAppEventManager().hasEventsDownloaded()){
                intent = new Intent(this, MyEventsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                if (!valrerenContext.getConfigBoolean("com.valreren.app.CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH")) {
                    intent = new Intent(this, AllEventsActivity.class);
                } else {
                    intent = new Intent(this, EnterCodeEventActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else {
            // SingleEvent Business Flow & Home
            valrerenContext.getUserManager().getUser();


            // Single-event apps go to the home screen in a fresh task, clearing the splash and
            // anything below it.
            intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        }


        Notification n = Notification.getNotificationFromIntent(getIntent());
        // Notification data from the launching intent is copied onto the next screen's intent.
        if (!n.isEmpty()) {
            n.populateIntent(intent);
        }

        startActivity(intent);
        // Finished so that back from the next screen does not return here.
        finish();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();

        AppPreferences appPref = valrerenContext.getAppPref();
        if (appPref.config.installed) {
            // A missing databaseVersion is set to 40 and saved; later resumes find it set.
            if (appPref.config.databaseVersion == null) {
                appPref.config.databaseVersion = 40;
                appPref.save();
            }
            // The wait runs off the main thread, and onPostExecute then calls launchApp on the
            // main thread. Once the task is cancelled in onPause, AsyncTask skips onPostExecute,
            // so a paused splash does not launch; the next resume starts a new wait.
            launchTask = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }


                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);

                    launchApp();
                }
            }.execute();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        if (launchTask != null) {
            launchTask.cancel(false);
        }
    }


    @Override
    public void onTaskFinished(Integer taskId, Object data, ApiException exception) {

        // Only the install task, finished with no exception, launches the app. Anything else
        // leaves the splash showing.
        if (exception == null && taskId == ApiTaskFragment.TASK_INSTALL) {
            launchApp();
        }

    }

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return apiTaskFragment;
    }
}
