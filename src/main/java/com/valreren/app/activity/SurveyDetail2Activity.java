/*
 * Shows one survey and either lets the user answer its questions or, once the survey counts as
 * sent, shows the stored answers read-only. onCreate loads the survey named by the intent extra,
 * binds the fixed views and calls renderQuestions, which rebuilds every question card on each
 * call. Ratings, spinner picks and choices are written to the survey manager as they change, while
 * text answers wait in saveActions until saveValues runs them. The errors map, filled by
 * validateSurvey on send, drives each card's red highlight through showError and loses a
 * question's entry once that question is answered. processTaskFinish clears this state after the
 * send task and re-renders.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Survey;
import com.valreren.app.ui.widget.FontCheckBox;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SurveyDetail2Activity extends ValrerenDrawerActivity {
    /**
     * Intent extra key that carries the id of the survey to load in onCreate.
     */
    private static final String ID = "id";
    private ScrollView scroll_container;
    private View description_container;
    private Survey survey;
    private ViewGroup question_container;
    private ArrayList<Survey.Question> questions;
    private LayoutInflater inflater;
    private HashMap<String, View> questionHash;
    /**
     * Keyed by question id; starts empty so the first render shows no highlights, and is replaced
     * as a whole by validateSurvey's result on each send attempt.
     */
    private HashMap<String, Survey.Error> errors = new HashMap<String, Survey.Error>();
    private View finish_survey_warning;
    private TextView end_message;
    /**
     * One runnable per text question of this screen, keyed by question id, so a re-render replaces
     * entries instead of adding more. It is emptied only after action 7.
     */
    HashMap<String, Runnable> saveActions = new HashMap<String, Runnable>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The findViewById calls below rely on the content view being in place once super.onCreate
        // returns.
        super.onCreate(savedInstanceState);

        String surveyId = getIntent().getStringExtra(ID);
        survey = valrerenContext.getDatabaseManager().getSurveyRepository().findOneById(surveyId);
        question_container = findViewById(R.id.question_container);

        finish_survey_warning = findViewById(R.id.finish_survey_warning);
        description_container = findViewById(R.id.description_container);
        end_message = findViewById(R.id.end_message);
        // The end message is filled in up front for both modes; renderQuestions alone decides
        // whether it is visible.
        Tools.populateFromHTML(end_message, survey.end_message);
        TextView description = findViewById(R.id.description);
        description.setText(survey.description);
        Tools.populateFromHTML(description, survey.description);
        scroll_container = findViewById(R.id.scroll_container);

        // This list is read on every render, so later re-renders reuse the same question objects.
        questions = survey.getQuestionsList();
        inflater = getLayoutInflater();
        renderQuestions();
    }

    private void renderQuestions() {
        // Every render starts from an empty container, so calling renderQuestions again after
        // validation or sending replaces the cards instead of appending a second set.
        question_container.removeAllViews();
        if (surveyHasSent()) {
            finish_survey_warning.setVisibility(View.VISIBLE);
            description_container.setVisibility(View.GONE);
            if (survey.end_message != null && survey.end_message.length() > 0) {
                end_message.setVisibility(View.VISIBLE);
            }
            // Runs before any getResponse call in this branch, so the reads below see whatever it
            // prepares.
            valrerenContext.getSurveyManager().initResponses(survey);

            for(Survey.Question question: questions) {
                View surveyQuestion = inflater.inflate(R.layout.survey_question, null);
                questionHash = new HashMap<String, View>();
                questionHash.put(question.getId(), surveyQuestion);

                TextView title = surveyQuestion.findViewById(R.id.question_title);
                title.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
                ViewGroup options_container = surveyQuestion.findViewById(R.id.options_container);

                Tools.populateFromHTML(title, question.getTitle(), question.isRequired() ? "* " : null);

                question_container.addView(surveyQuestion);
                switch(question.getType()) {
                    case 1:
                        // A scale answer is stored as an Integer, or is missing when the question
                        // was never answered.
                        Integer response = (Integer) valrerenContext.getSurveyManager().getResponse(question.getId());
                        Survey.QuestionType1 question1 = (Survey.QuestionType1) question;
                        if (question1.showStars()) {
                            RatingBar starBar;
                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                            llp.gravity = Gravity.CENTER;
                            starBar = new RatingBar(this);
                            starBar.setLayoutParams(llp);
                            options_container.addView(starBar);
                            starBar.setStepSize(1.0f);

                            starBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
                            starBar.setSecondaryProgressTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));


                            // Number of stars and maximum both equal rangeTo and the step is 1, so
                            // each unit is one whole star; with rangeTo 5 and a stored 3, three of
                            // five stars show.
                            starBar.setNumStars(question1.rangeTo());
                            starBar.setMax(question1.rangeTo());


                            // An unanswered scale question shows zero stars.
                            starBar.setRating(response != null ? response.floatValue() : 0);

                            // Indicator mode makes the bar display-only, so the stored rating
                            // cannot be changed here.
                            starBar.setIsIndicator(true);
                        } else {
                            TextView tv = new TextView(this);
                            tv.setTextColor(Color.parseColor("#bdbdbd"));
                            Object responseText = response;
                            // A null answer would print as "null", so it is swapped for an empty
                            // string; a stored 4 prints as "4".
                            if (responseText == null) {
                                responseText = "";
                            }
                            tv.setText(String.valueOf(responseText));
                            options_container.addView(tv);
                        }
                        break;
                    case 2:
                        // A choice answer is a map from choice id to checked flag; a missing
                        // answer is treated as an empty map so every box starts unchecked.
                        HashMap<String, Boolean> responseType2 = (HashMap<String, Boolean>) valrerenContext.getSurveyManager().getResponse(question.getId());
                        Survey.QuestionType2 question2 = (Survey.QuestionType2) question;
                        ArrayList<Survey.QuestionType2.Value> values = question2.getValues();
                        boolean allowMultipleValues = question2.getAllowMultiplesValues();

                        if (responseType2 == null) {
                            responseType2 = new HashMap<String, Boolean>();
                        }

                        for (Survey.QuestionType2.Value value : values) {
                            CompoundButton checkBox;
                            // Radio buttons here are not placed in a RadioGroup, so each one shows
                            // its own stored state on its own.
                            if (allowMultipleValues) {
                                checkBox = new CheckBox(this, null);
                            } else {
                                checkBox = new RadioButton(this, null);
                            }
                            // Disabled as well as reverted by the listener below, so the shown
                            // answer stays as stored.
                            checkBox.setEnabled(false);
                            checkBox.setText(value.title);
                            String id = value.id;
                            // Only ids present in the stored map set a state; any other choice
                            // keeps its default unchecked state.
                            if (responseType2.containsKey(id)) {
                                checkBox.setChecked(responseType2.get(id));
                            }
                            final CompoundButton checkBox_final = checkBox;
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Read-only answer: undo any change of the checked state
                                    checkBox_final.setChecked(!isChecked);

                                }
                            });

                            options_container.addView(checkBox);
                        }
                        break;
                    case 3:
                        String response_text = (String) valrerenContext.getSurveyManager().getResponse(question.getId());

                        TextView tv = new TextView(this);
                        tv.setTextColor(Color.parseColor("#bdbdbd"));
                        // A null answer leaves the TextView empty.
                        tv.setText(response_text);
                        options_container.addView(tv);
                        break;

                }
            }
        } else {
            // Answer mode hides the sent warning and end message and shows the description
            // instead.
            finish_survey_warning.setVisibility(View.GONE);
            description_container.setVisibility(View.VISIBLE);
            end_message.setVisibility(View.GONE);
            for(final Survey.Question question: questions) {
                final View surveyQuestion = inflater.inflate(R.layout.survey_question, null);
                questionHash = new HashMap<String, View>();
                questionHash.put(question.getId(), surveyQuestion);

                TextView title = surveyQuestion.findViewById(R.id.question_title);
                title.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));
                ViewGroup options_container = surveyQuestion.findViewById(R.id.options_container);
                Tools.populateFromHTML(title, question.getTitle(), question.isRequired() ? "* " : null);

                question_container.addView(surveyQuestion);
                // Called right after the card is added, so after a failed validation the
                // re-rendered cards come up already highlighted from the errors map.
                showError(surveyQuestion, question);
                switch(question.getType()) {
                    case 1:
                        final Survey.QuestionType1 question1 = (Survey.QuestionType1) question;
                        if (question1.showStars()) {
                            RatingBar starBar;
                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                            llp.gravity = Gravity.CENTER;
                            starBar = new RatingBar(this);
                            starBar.setLayoutParams(llp);
                            options_container.addView(starBar);
                            starBar.setStepSize(1.0f);

                            starBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
                            starBar.setSecondaryProgressTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));


                            starBar.setNumStars(question1.rangeTo());
                            starBar.setMax(question1.rangeTo());

                            // The stored scale answer is not applied to the bar here, so an
                            // editable star question always starts at zero stars.
                            starBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                @Override
                                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                    // The float rating is rounded to a whole number, so 3.0 is
                                    // stored as 3; zero means the user cleared the bar and removes
                                    // the answer.
                                    int intRate = Math.round(rating);
                                    if (intRate == 0) {
                                        valrerenContext.getSurveyManager().removeResponse(question.getId());
                                    } else {
                                        valrerenContext.getSurveyManager().putResponse(question.getId(), intRate);
                                        // Answering drops this question's error and redraws only
                                        // its own highlight, leaving other cards as they are.
                                        if (errors.containsKey(question.getId())) {
                                            errors.remove(question.getId());
                                            showError(surveyQuestion, question);
                                        }
                                    }
                                }
                            });
                        } else {
                            CardView cv = new CardView(this);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                lp.gravity = Gravity.CENTER;

                                cv.setLayoutParams(lp);

                                cv.setCardElevation(Tools.dpToPx(this, 3));
                                cv.setRadius(Tools.dpToPx(this, 5));

                                LinearLayout ll = new LinearLayout(this);

                                ll.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_ui_color()));

                                Spinner spinner = new Spinner(this);

                                LinearLayout.LayoutParams lpspinner = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                spinner.setLayoutParams(lpspinner);

                                // The placeholder is inserted at index 0 of the list the question
                                // returns, so adapter position 0 means no answer and real options
                                // start at position 1.
                                ArrayList<String> values = question1.getValues();
                                values.add(0, getString(R.string.select_an_option));

                                // Tints the spinner's arrow background white so it shows against
                                // the theme-coloured strip behind it.
                                Tools.applyColor(spinner.getBackground(), Color.parseColor("#ffffff"));
                                spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, values));

                                ll.addView(spinner);
                                cv.addView(ll);
                                options_container.addView(cv);

                                Integer response = (Integer) valrerenContext.getSurveyManager().getResponse(question.getId());
                                if (response != null) {
                                    // The stored value is turned into an adapter position by
                                    // getWidgetValue; an unanswered question keeps position 0, the
                                    // placeholder.
                                    spinner.setSelection(question1.getWidgetValue(response));
                                }
                                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));
                                        // Picking the placeholder removes the answer; any other
                                        // position is turned back into a stored value with
                                        // getRealValue before being saved.
                                        if (position == 0) {
                                            valrerenContext.getSurveyManager().removeResponse(question.getId());
                                        } else {
                                            valrerenContext.getSurveyManager().putResponse(question.getId(), question1.getRealValue(position));
                                            if (errors.containsKey(question.getId())) {
                                                errors.remove(question.getId());
                                                showError(surveyQuestion, question);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                        }
                        break;
                    case 2:
                        // Choice widgets go into the values container of a separate choice layout,
                        // which is then added to the card.
                        View questionType2 = inflater.inflate(R.layout.question_type_2, options_container, false);
                        Survey.QuestionType2 question2 = (Survey.QuestionType2) question;
                        ArrayList<Survey.QuestionType2.Value> values2 = question2.getValues();
                        ViewGroup values_container = questionType2.findViewById(R.id.values_container);

                        // All buttons of one question share this map, and the same map object is
                        // what gets handed to the survey manager as the answer.
                        HashMap<String, Boolean> responseType2 = (HashMap<String, Boolean>) valrerenContext.getSurveyManager().getResponse(question.getId());

                        if (responseType2 == null) {
                            responseType2 = new HashMap<String, Boolean>();
                        }

                        // Only radio buttons are added to this group, so for multiple-choice
                        // questions it is added but stays empty.
                        RadioGroup radioGroup = new RadioGroup(this,null);

                        for (Survey.QuestionType2.Value value : values2) {
                            final String value_id = value.id;
                            if (question2.getAllowMultiplesValues()) {
                                CheckBox checkBox;
                                checkBox = new FontCheckBox(this, null);
                                checkBox.setHighlightColor(getResources().getColor(R.color.info_text_color));
                                checkBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));

                                checkBox.setText(value.title);
                                if (responseType2.containsKey(value_id)) {
                                    // The state is restored before the listener is attached, so
                                    // restoring does not write the answer back.
                                    checkBox.setChecked(responseType2.get(value_id));
                                }

                                final HashMap<String, Boolean> responseType2Final = responseType2;
                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        Boolean validate_conflict = true;
                                        if (isChecked && !question2.getAllowMultiplesValues()) {
                                            for (Map.Entry<String, Boolean> entry : responseType2Final.entrySet()) {
                                                if (entry.getValue()) {
                                                    validate_conflict = false;
                                                    checkBox.setChecked(false);
                                                    break;
                                                }

                                            }
                                        }
                                        // Checked ids are put and unchecked ids removed, so the
                                        // map only ever holds checked choices: checking A then B
                                        // gives {A, B}, then unchecking A leaves {B}.
                                        if (validate_conflict) {
                                            if (isChecked) {
                                                responseType2Final.put(value_id, isChecked);
                                            } else {
                                                responseType2Final.remove(value_id);
                                            }
                                            // Once the last box is unchecked the answer is removed
                                            // instead of stored as an empty map.
                                            if (responseType2Final.size() != 0) {
                                                valrerenContext.getSurveyManager().putResponse(question.getId(), responseType2Final);
                                            } else {
                                                valrerenContext.getSurveyManager().removeResponse(question.getId());
                                            }
                                        }
                                        // This sits outside the update block, so any toggle, even
                                        // an uncheck, clears the question's error highlight until
                                        // the next send attempt.
                                        if (errors.containsKey(question.getId())) {
                                            errors.remove(question.getId());
                                            showError(surveyQuestion, question);
                                        }
                                    }
                                });
                                values_container.addView(checkBox);

                            } else {
                                final RadioButton radioButton = new RadioButton(this, null);
                                radioButton.setHighlightColor(getResources().getColor(R.color.info_text_color));
                                radioButton.setButtonTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
                                radioButton.setText(value.title);
                                // Added to the group before its state is restored, so the group
                                // can manage the single-choice behaviour from the start.
                                radioGroup.addView(radioButton);
                                if (responseType2.containsKey(value_id)) {
                                    radioButton.setChecked(responseType2.get(value_id));
                                }

                                final HashMap<String, Boolean> responseType2Final = responseType2;
                                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // The group unchecks the previous choice after the new one is
                                        // checked; that call must not replace the new choice.
                                        if (!isChecked) {
                                            return;
                                        }
                                        // Clearing first leaves exactly one chosen id in the
                                        // shared map, which is the single-choice answer.
                                        responseType2Final.clear();
                                        responseType2Final.put(value_id, isChecked);
                                        if (responseType2Final.size() != 0) {
                                            valrerenContext.getSurveyManager().putResponse(question.getId(), responseType2Final);
                                        } else {
                                            valrerenContext.getSurveyManager().removeResponse(question.getId());
                                        }
                                        if (errors.containsKey(question.getId())) {
                                            errors.remove(question.getId());
                                            showError(surveyQuestion, question);
                                        }
                                    }
                                });
                            }
                        }
                        values_container.addView(radioGroup);
                        options_container.addView(questionType2);
                        break;
                    case 3:
                        View questionType3 = inflater.inflate(R.layout.question_type_3, options_container, false);
                        final EditText value = questionType3.findViewById(R.id.value);
                        String response_text = (String) valrerenContext.getSurveyManager().getResponse(question.getId());
                        // A stored text answer is put back into the field, and a missing one
                        // leaves it blank.
                        if (response_text != null) {
                            value.setText(response_text);
                        }

                        // Keyed by question id, so a re-render replaces this question's runnable
                        // and the runnable always reads the newest EditText.
                        saveActions.put(question.getId(), new Runnable() {
                            public void run() {
                                String content = value.getText().toString();
                                // An empty field removes the answer, while any non-empty text is
                                // stored as typed, so two spaces count as an answer.
                                if (content.length() == 0) {
                                    valrerenContext.getSurveyManager().removeResponse(question.getId());
                                } else {
                                    valrerenContext.getSurveyManager().putResponse(question.getId(), content);
                                }
                                // Hides the keyboard and drops focus after saving, since this runs
                                // when the send button is tapped.
                                Tools.closekeyboard(SurveyDetail2Activity.this, value);
                                value.clearFocus();
                            }
                        });

                        value.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Typing only clears the error highlight; the text itself is
                                // stored later, when saveValues runs.
                                if (errors.containsKey(question.getId())) {
                                    errors.remove(question.getId());
                                    showError(surveyQuestion, question);
                                }
                            }
                        });
                        options_container.addView(questionType3);
                        break;
                }
            }
        }

        // The send button lives outside the question container, so it survives re-renders and only
        // its listener or visibility changes here.
        View end_button = findViewById(R.id.send_button);
        // Once the survey counts as sent the button is hidden, so no further sends can start from
        // this screen.
        if (surveyHasSent()) {
            end_button.setVisibility(View.GONE);
        } else {
            // Each render installs a new listener that replaces the previous one, so a tap never
            // runs more than once.
            end_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is validated or saved without a connection; the helper alerts the
                    // user and the tap ends.
                    if (!existsConnectionOrAlertUser()) {
                        return;
                    }
                    // Checked again at tap time, so a tap arriving after the survey has been
                    // marked sent does nothing.
                    if (!surveyHasSent()) {
                        // This must run before validateSurvey reads the responses, or a filled-in
                        // text field would still count as unanswered.
                        saveValues();
                        errors = valrerenContext.getSurveyManager().validateSurvey(survey);
                        if (errors.size() > 0) {
                            Toast.makeText(getApplicationContext(), getString(R.string.survey_invalid), Toast.LENGTH_LONG).show();
                            // Re-rendering rebuilds every card with its highlight, and text fields
                            // come back filled because saveValues stored their content just
                            // before.
                            renderQuestions();
                        } else {
                            // The survey is saved locally before the send task starts, and the
                            // result of that task comes back through processTaskFinish.
                            valrerenContext.getSurveyManager().saveSurvey(survey);
                            apiTaskFragment.sendSurvey(valrerenContext.getCurrentAppEvent(), survey);
                        }
                    }
                }
            });
        }
    }

    /**
     * Looks up the stroke container and error label inside the given card, so only that card's
     * look changes; a question with an entry in errors gets the red stroke and visible label, all
     * others get no background and a hidden label.
     */
    private void showError(View surveyQuestion, Survey.Question question) {
        View container = surveyQuestion.findViewById(R.id.container_with_stroke);
        View error_label = surveyQuestion.findViewById(R.id.require_error);
        if (errors.containsKey(question.getId())) {
            container.setBackground(getDrawable(R.drawable.red_stroke));
            error_label.setVisibility(View.VISIBLE);
        } else {
            container.setBackground(null);
            error_label.setVisibility(View.GONE);

        }
    }

    /**
     * Asks the survey manager each time instead of caching the answer, so every call sees the
     * state after a send.
     */
    private boolean surveyHasSent() {
        return valrerenContext.getSurveyManager().surveyHasSent(survey);
    }

    @Override
    public boolean isActiveDrawer() {
        return false;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_survey_detail_2;
    }

    /**
     * Builds a rounded background in the app's button colour and pads the view equally on all four
     * sides; corner and padding are in dp and converted to pixels. Color.parseColor throws
     * IllegalArgumentException if the stored colour string cannot be parsed. The pressed state is
     * added before the empty state set because a StateListDrawable uses the first matching entry,
     * and the empty set matches every state, so it must come last.
     */
    public static void storeButton(View view, Context context, int corner, int padding) {
        String buttonColor = ValrerenContext.getInstance().getAppButtonColor();

        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(Tools.dpToPx(context, corner));
        normal.setColor(Color.parseColor(buttonColor));
        view.setPadding(Tools.dpToPx(context, padding),Tools.dpToPx(context, padding),Tools.dpToPx(context, padding),Tools.dpToPx(context, padding));

        GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadius(Tools.dpToPx(context, corner));
        pressed.setColor(Color.parseColor(buttonColor));

        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
        stateListDrawable.addState(new int[] { },  normal);
        view.setBackgroundDrawable(stateListDrawable);
    }

    /**
     * Only the send-survey task is handled here; results of any other action are ignored.
     */
    @Override
    protected void processTaskFinish(Integer action, Object parameters) {
        switch (action) {
            case ApiTaskFragment.TASK_SEND_SURVEY:
                // Scrolls to the top so the sent warning shown by the re-render is in view.
                scroll_container.smoothScrollTo(0,0);
                // Errors and text save actions are dropped before re-rendering, so no stale
                // highlight or runnable tied to old EditTexts survives.
                errors.clear();
                saveActions.clear();
                renderQuestions();
                break;
        }
    }

    /**
     * Runs every stored text runnable, which writes each text field's content to the survey
     * manager or removes its answer. Each runnable only touches its own question id, so the
     * unordered HashMap iteration does not change the result.
     */
    public void saveValues() {
        for (Map.Entry<String, Runnable> entry : saveActions.entrySet()) {
            entry.getValue().run();
        }

    }
}
