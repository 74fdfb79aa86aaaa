package com.valreren.app.manager;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.model.User;

import java.util.UUID;

/**
 * Stand-in for sign-in, which lies outside this code: the user is this device's own attendee,
 * whose id is made once and kept across restarts.
 */
public class UserManager {

    private User user;

    public User getUser() {
        if (user == null) {
            AppPreferences appPref = ValrerenContext.getInstance().getAppPref();
            if (appPref.config.attendeeId == null) {
                appPref.config.attendeeId = UUID.randomUUID().toString();
                appPref.save();
            }
            user = new User(appPref.config.attendeeId);
        }
        return user;
    }
}
