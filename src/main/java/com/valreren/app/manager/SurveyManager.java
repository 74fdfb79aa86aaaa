/*
 * Holds one in-memory answer map for the survey being filled, keyed by question id and shared by
 * every survey through the single manager. initResponses fills it from a survey's stored JSON, and
 * the screens put and remove answers. validateSurvey then checks the required questions, and
 * saveSurvey writes the answers to that survey's questions back as JSON.
 */
package com.valreren.app.manager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Survey;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * The answers being given, by question id: an Integer for type 1, a HashMap<String, Boolean> of
 * the chosen values for type 2, a String for type 3.
 */
public class SurveyManager {

    private final HashMap<String, Object> responses = new HashMap<String, Object>();
    private final Gson gson = new Gson();

    public Object getResponse(String questionId) {
        return responses.get(questionId);
    }

    public void putResponse(String questionId, Object response) {
        responses.put(questionId, response);
    }

    public void removeResponse(String questionId) {
        responses.remove(questionId);
    }

    /**
     * An error for each required question without an answer, by question id.
     */
    public HashMap<String, Survey.Error> validateSurvey(Survey survey) {
        HashMap<String, Survey.Error> errors = new HashMap<String, Survey.Error>();
        for (Survey.Question question : survey.getQuestionsList()) {
            // Only presence is checked, so any stored value, even an empty map or string, counts
            // as answered.
            if (question.isRequired() && !responses.containsKey(question.getId())) {
                errors.put(question.getId(), new Survey.Error());
            }
        }
        return errors;
    }

    /**
     * Stores the survey's answers with it.
     */
    public void saveSurvey(Survey survey) {
        HashMap<String, Object> answers = new HashMap<String, Object>();
        for (Survey.Question question : survey.getQuestionsList()) {
            // Answers in the shared map for questions that are not in this survey are left out.
            if (responses.containsKey(question.getId())) {
                answers.put(question.getId(), responses.get(question.getId()));
            }
        }
        // Answers {q1: 3, q2: {a: true}} become the text {"q1":3,"q2":{"a":true}}, which
        // initResponses and postSurvey parse.
        survey.responses = gson.toJson(answers);
        try {
            ValrerenContext.getInstance().getDatabaseManager().getSurveyRepository().update(survey);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the survey's stored answers in place of the ones being given.
     */
    public void initResponses(Survey survey) {
        // A survey that was never saved has null responses and loads as having no answers.
        JsonObject stored = survey.responses == null ? new JsonObject() : JsonParser.parseString(survey.responses).getAsJsonObject();
        for (Survey.Question question : survey.getQuestionsList()) {
            JsonElement answer = stored.get(question.getId());
            if (answer == null) {
                // Removing unanswered ids clears answers left over from another survey with the
                // same question id.
                responses.remove(question.getId());
            } else if (question.getType() == 1) {
                responses.put(question.getId(), answer.getAsInt());
            } else if (question.getType() == 2) {
                // The TypeToken keeps the generic type, so Gson builds a HashMap<String, Boolean>
                // instead of a map of plain objects.
                responses.put(question.getId(), gson.fromJson(answer, new TypeToken<HashMap<String, Boolean>>() {}.getType()));
            } else {
                // Any type other than 1 or 2 is read as a string.
                responses.put(question.getId(), answer.getAsString());
            }
        }
    }

    public boolean surveyHasSent(Survey survey) {
        return survey.sent;
    }
}
