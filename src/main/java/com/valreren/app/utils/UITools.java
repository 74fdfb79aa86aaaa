package com.valreren.app.utils;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class UITools {

    /**
     * Shows the message with the first label on the positive button and, when there is a
     * negative listener, the second label (else Cancel) on the negative one.
     */
    public static void alertUser(Activity activity, String message, boolean cancelable, DialogInterface.OnClickListener positive,
                                 DialogInterface.OnClickListener negative, String... buttons) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(buttons[0], positive);
        if (negative != null) {
            builder.setNegativeButton(buttons.length > 1 ? buttons[1] : activity.getString(android.R.string.cancel), negative);
        }
        builder.show();
    }
}
