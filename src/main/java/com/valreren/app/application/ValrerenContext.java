/*
 * Application subclass whose onCreate stores itself in a static field, then loads the preferences
 * and opens the database. getInstance() and every getter that depends on these work only after the
 * platform has created the application. The managers are plain objects made with the instance and
 * live as long as the process. The app accessors read the App held in the preferences, which stays
 * null until an install saves it.
 */
package com.valreren.app.application;

import android.app.Application;

import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.manager.AgendaItemManager;
import com.valreren.app.manager.AppEventManager;
import com.valreren.app.manager.FavouriteManager;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.manager.SurveyManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.repository.DatabaseManager;

import java.sql.SQLException;

/**
 * The application, and the app-wide singleton that holds its settings, database and managers.
 */
public class ValrerenContext extends Application {

    private static ValrerenContext instance;

    private AppPreferences appPref;
    private DatabaseManager databaseManager;
    /**
     * Made with the instance, before onCreate runs; each manager reaches the context through
     * getInstance() only when it is called.
     */
    private final PhotoManager photoManager = new PhotoManager();
    private final UserManager userManager = new UserManager();
    private final FavouriteManager favouriteManager = new FavouriteManager();
    private final AgendaItemManager agendaItemManager = new AgendaItemManager();
    private final SurveyManager surveyManager = new SurveyManager();
    private final AppEventManager appEventManager = new AppEventManager();

    public static ValrerenContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the preferences and database are built, so anything they reach through
        // getInstance() finds this instance.
        instance = this;
        appPref = new AppPreferences(this);
        databaseManager = new DatabaseManager(this);
    }

    public AppPreferences getAppPref() {
        return appPref;
    }

    /**
     * The installed app's settings, or null before the install.
     */
    public App getApp() {
        return appPref.app;
    }

    /**
     * The app setting of this key; an absent one is false.
     */
    public boolean getConfigBoolean(String key) {
        // Only a stored Boolean TRUE counts; a missing app, a missing settings map or an absent
        // key all give false.
        return getApp() != null && getApp().settings != null && Boolean.TRUE.equals(getApp().settings.get(key));
    }

    public boolean isMultiEvent() {
        // With no installed app, the app counts as single-event.
        return getApp() != null && getApp().multiEvent;
    }

    public String getAppButtonColor() {
        return getApp().button_color;
    }

    /**
     * The first stored event, or null when none is stored.
     */
    public AppEvent getCurrentAppEvent() {
        try {
            // With several events stored, this takes the first row the query returns; an
            // SQLException is logged and treated as no event.
            return databaseManager.getRepository(AppEvent.class).queryBuilder().queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public PhotoManager getPhotoManager() {
        return photoManager;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public FavouriteManager getFavouriteManager() {
        return favouriteManager;
    }

    public AgendaItemManager getAgendaItemManager() {
        return agendaItemManager;
    }

    public SurveyManager getSurveyManager() {
        return surveyManager;
    }

    public AppEventManager getAppEventManager() {
        return appEventManager;
    }
}
