package com.valreren.app.service;

import android.content.Intent;
import android.os.Bundle;

/**
 * The data of a push notification, which reaches the app as the extras of the intent that opens it.
 */
public class Notification {

    private final Bundle extras;

    private Notification(Bundle extras) {
        this.extras = extras;
    }

    public static Notification getNotificationFromIntent(Intent intent) {
        return new Notification(intent.getExtras());
    }

    public boolean isEmpty() {
        return extras == null || extras.isEmpty();
    }

    public void populateIntent(Intent intent) {
        intent.putExtras(extras);
    }
}
