/*
 * Joins the device's medium date format and its time format with a space, for the date labels on
 * shown images.
 */
package com.valreren.app.helper;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public class DateHelper {

    /**
     * Date and time in the device's formats.
     */
    public static String dateStringForShowImages(Context context, Date date) {
        return DateFormat.getMediumDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }
}
