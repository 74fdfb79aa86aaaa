package com.valreren.app.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valreren.app.repository.Repository;

import java.util.ArrayList;

/**
 * A survey with its questions, kept as their JSON text, and the answers saved for it.
 */
@DatabaseTable(tableName = "surveys", daoClass = Repository.class)
public class Survey {
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String description;
    @DatabaseField
    public String end_message;
    @DatabaseField
    public String questions;
    /**
     * The saved answers as JSON, keyed by question id.
     */
    @DatabaseField
    public String responses;
    /**
     * True once the API has accepted the answers.
     */
    @DatabaseField
    public boolean sent;

    /**
     * Each question as the class of its type: 1 QuestionType1, 2 QuestionType2, else Question.
     */
    public ArrayList<Question> getQuestionsList() {
        ArrayList<Question> list = new ArrayList<Question>();
        Gson gson = new Gson();
        for (JsonElement element : JsonParser.parseString(questions).getAsJsonArray()) {
            int type = ((JsonObject) element).get("type").getAsInt();
            list.add(gson.fromJson(element, type == 1 ? QuestionType1.class : type == 2 ? QuestionType2.class : Question.class));
        }
        return list;
    }

    public static class Question {
        String id;
        String title;
        boolean required;
        int type;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isRequired() {
            return required;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * A value from range_from to range_to, given with stars or chosen in a spinner.
     */
    public static class QuestionType1 extends Question {
        boolean show_stars;
        int range_from;
        int range_to;

        public boolean showStars() {
            return show_stars;
        }

        public int rangeTo() {
            return range_to;
        }

        /**
         * A new list of the range's values, so the caller may add to it.
         */
        public ArrayList<String> getValues() {
            ArrayList<String> values = new ArrayList<String>();
            for (int i = range_from; i <= range_to; i++) {
                values.add(String.valueOf(i));
            }
            return values;
        }

        /**
         * The spinner position of a value; position 0 is the placeholder.
         */
        public int getWidgetValue(int value) {
            return value - range_from + 1;
        }

        /**
         * The value at a spinner position; position 0 is the placeholder.
         */
        public int getRealValue(int position) {
            return range_from + position - 1;
        }
    }

    /**
     * One or several of a list of values.
     */
    public static class QuestionType2 extends Question {
        ArrayList<Value> values;
        boolean allow_multiples_values;

        public ArrayList<Value> getValues() {
            return values;
        }

        public boolean getAllowMultiplesValues() {
            return allow_multiples_values;
        }

        public static class Value {
            public String id;
            public String title;
        }
    }

    /**
     * Marks a required question left without an answer.
     */
    public static class Error {
    }
}
