/*
 * Tests SurveyDetail2Activity against the ApiServer that TestApp.server returns, after installed
 * content supplies survey s1. The tests cover sending answers, required-question markers, a
 * missing network, a refused send and reopening a sent survey. The helper at() walks child indexes
 * below a question's options container, so every test depends on the order of the question views
 * and their options. answerRequired fills questions 0, 2 and 4, the ones the marker test expects
 * to be required. send clicks the button and idles the main looper, and the asserts then read the
 * toast, dialog, repository or server.answers.
 */
package com.valreren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.TestApp;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Survey;
import com.valreren.app.repository.Repository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyDetail2ActivityTest {

    /**
     * Fetched once from the singleton context, so every test reads and writes the same survey
     * table.
     */
    private final Repository<Survey> surveys = ValrerenContext.getInstance().getDatabaseManager().getSurveyRepository();
    private ApiServer server;

    @Before
    public void install() throws Exception {
        TestApp.install();
        server = TestApp.server();
    }

    @Test
    public void answersAreSentAndShownReadOnly() {
        SurveyDetail2Activity activity = open("s1");
        open("s1");
        answerRequired(activity);
        ((Spinner) at(activity, 1, 0, 0, 0)).setSelection(3);
        // Idling lets the spinner's selection callback run before the next answer is set.
        shadowOf(Looper.getMainLooper()).idle();
        ((CompoundButton) at(activity, 3, 0, 1)).setChecked(true);
        send(activity);

        assertTrue(surveys.findOneById("s1").sent);
        // The newest answer is the last entry, stored as the survey id, a space and the JSON body.
        String answer = server.answers.get(server.answers.size() - 1);
        assertTrue(answer, answer.startsWith("s1 {\"event_id\":\"e1\",\"answers\":{"));
        // Each question's answer appears under its key: the rating 4 as q1, question 2's clicks as
        // q3 with no true, and the text as q5.
        for (String part : new String[]{"\"q1\":4", "\"q2\":2", "\"q3\":{\"no\":true}", "\"q4\":{\"web\":true}", "\"q5\":\"More coffee\""}) {
            assertTrue(answer, answer.contains(part));
        }
        assertReadOnly(activity);
    }

    @Test
    public void unansweredRequiredQuestionsAreMarkedUntilAnswered() {
        SurveyDetail2Activity activity = open("s1");
        int before = server.answers.size();
        // Sending with nothing answered must be refused and show a toast.
        send(activity);

        assertEquals("Please answer the required questions.", ShadowToast.getTextOfLatestToast());
        // The index is the question's position in question_container, so questions 0, 2 and 4 are
        // required.
        boolean[] required = {true, false, true, false, true, false};
        for (int question = 0; question < required.length; question++) {
            assertEquals(required[question] ? View.VISIBLE : View.GONE, error(activity, question).getVisibility());
        }
        ((RatingBar) at(activity, 0, 0)).setRating(2);
        assertEquals(View.GONE, error(activity, 0).getVisibility());
        assertEquals(View.VISIBLE, error(activity, 2).getVisibility());
        assertEquals(before, server.answers.size());
        assertNull(surveys.findOneById("s1").responses);
    }

    @Test
    public void withoutConnectionNothingIsSavedOrSent() {
        SurveyDetail2Activity activity = open("s1");
        answerRequired(activity);
        // A null active network means no connection, so a dialog appears and no responses are
        // stored.
        shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        send(activity);

        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(surveys.findOneById("s1").responses);
    }

    @Test
    public void refusedSendLeavesTheSurveyUnsent() throws Exception {
        // s1 is copied under id s9, and the server answers 404 because surveys/s9.json does not
        // exist.
        Survey unknown = surveys.findOneById("s1");
        unknown.id = "s9";
        surveys.create(unknown);
        SurveyDetail2Activity activity = open("s9");
        answerRequired(activity);
        send(activity);

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("HTTP 404"));
        assertFalse(surveys.findOneById("s9").sent);
        // After the refusal the send button stays visible and the survey stays unsent.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send_button).getVisibility());
    }

    @Test
    public void sentSurveyReopensReadOnly() throws Exception {
        Survey survey = surveys.findOneById("s1");
        // Only q1, q3 and q5 are stored, which is enough for the checks in assertReadOnly: 4
        // stars, question 2's second option checked, and the text.
        survey.responses = "{\"q1\":4,\"q3\":{\"no\":true},\"q5\":\"More coffee\"}";
        survey.sent = true;
        surveys.update(survey);
        assertReadOnly(open("s1"));
    }

    private static View error(SurveyDetail2Activity activity, int question) {
        // Each child of question_container is one question view, and each holds its own
        // require_error view.
        return ((ViewGroup) activity.findViewById(R.id.question_container)).getChildAt(question).findViewById(R.id.require_error);
    }

    private static void answerRequired(SurveyDetail2Activity activity) {
        ((RatingBar) at(activity, 0, 0)).setRating(4);
        at(activity, 2, 0, 0, 0).performClick();
        at(activity, 2, 0, 0, 1).performClick();
        ((EditText) at(activity, 4, 0)).setText("More coffee");
    }

    private static void assertReadOnly(SurveyDetail2Activity activity) {
        assertEquals(View.GONE, activity.findViewById(R.id.send_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.finish_survey_warning).getVisibility());
        assertEquals("Thanks for your answers!", ((TextView) activity.findViewById(R.id.end_message)).getText().toString());
        RatingBar stars = (RatingBar) at(activity, 0, 0);
        // A read-only survey shows the rating as an indicator, so the stars can no longer be
        // changed.
        assertTrue(stars.isIndicator());
        assertEquals(4, stars.getRating(), 0);
        assertTrue(((CompoundButton) at(activity, 2, 1)).isChecked());
        assertEquals("More coffee", ((TextView) at(activity, 4, 0)).getText().toString());
    }

    /**
     * The view at this path of child indexes, below the question's options.
     */
    private static View at(SurveyDetail2Activity activity, int question, int... path) {
        View view = ((ViewGroup) activity.findViewById(R.id.question_container)).getChildAt(question).findViewById(R.id.options_container);
        // Each step before the last must be a ViewGroup or the cast fails. An empty path returns
        // the options container itself.
        for (int index : path) {
            view = ((ViewGroup) view).getChildAt(index);
        }
        return view;
    }

    private static SurveyDetail2Activity open(String id) {
        // The id extra names the survey to open.
        return Robolectric.buildActivity(SurveyDetail2Activity.class, new Intent().putExtra("id", id)).setup().get();
    }

    private static void send(SurveyDetail2Activity activity) {
        activity.findViewById(R.id.send_button).performClick();
        // Idling runs the work that the click queues on the main looper before any assert.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
