package com.valreren.app.application.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valreren.app.R;
import com.valreren.app.model.App;

/**
 * The app's persisted state: its config and the installed app settings. save() writes both.
 */
public class AppPreferences {

    public static class Config {
        public boolean installed;
        public Integer databaseVersion;
        /**
         * Base address of the event API; the api_url resource until set.
         */
        public String apiUrl;
        /**
         * The id of this device's attendee.
         */
        public String attendeeId;
    }

    public Config config;
    public App app;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        config = gson.fromJson(preferences.getString("config", "{}"), Config.class);
        app = gson.fromJson(preferences.getString("app", "null"), App.class);
        if (config.apiUrl == null) {
            config.apiUrl = context.getString(R.string.api_url);
        }
    }

    public void save() {
        preferences.edit().putString("config", gson.toJson(config)).putString("app", gson.toJson(app)).apply();
    }
}
