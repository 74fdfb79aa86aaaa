/*
 * Runs the two API tasks on an AsyncTask, with an optional progress dialog while they run.
 * install() and sendSurvey() both go through execute(), which picks the work by task id and turns
 * any exception into an ApiException. Back on the main thread it closes the dialog and calls
 * onTaskFinished on whichever activity is attached at that moment. Because the fragment is
 * retained, a task that ends after a rotation reaches the new activity. Install stores app.json
 * and every content table, then saves the preferences; survey sending posts the stored answers and
 * marks the survey sent.
 */
package com.valreren.app.api.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Survey;
import com.valreren.app.repository.DatabaseManager;
import com.valreren.app.repository.Repository;
import com.valreren.app.utils.Tools;

import java.nio.charset.StandardCharsets;

/**
 * Retained fragment without a view that runs the API tasks off the main thread. Each result
 * reaches the activity it is attached to then, through ApiTaskFragmentListener.
 */
public class ApiTaskFragment extends Fragment {

    public static final int TASK_INSTALL = 0;
    public static final int TASK_SEND_SURVEY = 7;

    /**
     * Read on each execute() call, so once set it applies to all later tasks.
     */
    private boolean showDialog = true;
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance when the activity is recreated, so a running task still reports
        // through it to the new activity.
        setRetainInstance(true);
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    /**
     * Task 0: downloads and stores the app's content, then marks the app installed.
     */
    public void install() {
        execute(TASK_INSTALL, null, null);
    }

    /**
     * Task 7: posts the survey's saved answers; once the API accepts them the survey is sent.
     */
    public void sendSurvey(AppEvent event, Survey survey) {
        execute(TASK_SEND_SURVEY, event, survey);
    }

    private void execute(final int taskId, final AppEvent event, final Survey survey) {
        // No dialog is shown while detached, because ProgressDialog needs an activity context.
        if (showDialog && getActivity() != null) {
            dialog = ProgressDialog.show(getActivity(), null, null, true);
        }
        new AsyncTask<Void, Void, ApiException>() {
            @Override
            protected ApiException doInBackground(Void... params) {
                try {
                    // Any id other than TASK_INSTALL sends the survey, so those calls need a
                    // non-null event and survey.
                    if (taskId == TASK_INSTALL) {
                        downloadContent();
                    } else {
                        postSurvey(event, survey);
                    }
                    return null;
                } catch (Exception e) {
                    return new ApiException(e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(ApiException exception) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // getActivity() is read after the work is done, so this is the activity attached
                // now; with none attached, or one that is not a listener, the outcome is dropped.
                // The result argument is always null.
                if (getActivity() instanceof ApiTaskFragmentListener) {
                    ((ApiTaskFragmentListener) getActivity()).onTaskFinished(taskId, null, exception);
                }
            }
        }.execute();
    }

    private static String get(String url) throws Exception {
        // Passes a null body to Tools.httpRequest and decodes the returned bytes as UTF-8.
        return new String(Tools.httpRequest(url, null), StandardCharsets.UTF_8);
    }

    private static void downloadContent() throws Exception {
        ValrerenContext context = ValrerenContext.getInstance();
        AppPreferences appPref = context.getAppPref();
        String api = appPref.config.apiUrl;
        Gson gson = new Gson();
        // app.json is read first, but the settings are stored only after all content loads, so a
        // failure midway leaves installed false.
        App app = gson.fromJson(get(api + "app.json"), App.class);
        // Each type's rows come from the API path named by its table name; a type on table
        // agenda_items is read from apiUrl + "agenda_items".
        for (Class<?> type : DatabaseManager.CONTENT) {
            Repository repository = context.getDatabaseManager().getRepository(type);
            for (JsonElement element : JsonParser.parseString(get(api + repository.getTableName())).getAsJsonArray()) {
                JsonObject item = element.getAsJsonObject();
                // A survey keeps its questions as their JSON text.
                if (item.has("questions")) {
                    // toString() serializes the array, so Gson can map it onto a String field:
                    // [{...}] becomes the text "[{...}]".
                    item.addProperty("questions", item.get("questions").toString());
                }
                // ORMLite's createOrUpdate overwrites a row with the same id, so running the
                // install again updates the content rather than duplicating it.
                repository.createOrUpdate(gson.fromJson(item, type));
            }
        }
        if (app.splash != null) {
            // Cached under the splash path, the same key getBitMapCache looks up later.
            context.getPhotoManager().putBitMapCache(app.splash, Tools.httpRequest(api + app.splash, null));
        }
        appPref.app = app;
        // Set and saved last, only after the content and the splash have both succeeded.
        appPref.config.installed = true;
        appPref.save();
    }

    private static void postSurvey(AppEvent event, Survey survey) throws Exception {
        ValrerenContext context = ValrerenContext.getInstance();
        JsonObject body = new JsonObject();
        body.addProperty("event_id", event.id);
        // survey.responses holds the JSON object that saveSurvey wrote; parsing it nests the
        // answers as JSON rather than as a quoted string.
        body.add("answers", JsonParser.parseString(survey.responses));
        Tools.httpRequest(context.getAppPref().config.apiUrl + "surveys/" + survey.id + "/answers", body.toString());
        // Marked sent only after httpRequest returns without throwing, so a failed post leaves the
        // survey unsent.
        survey.sent = true;
        context.getDatabaseManager().getSurveyRepository().update(survey);
    }
}
