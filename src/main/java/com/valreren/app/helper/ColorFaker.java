package com.valreren.app.helper;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.App;

/**
 * The app's colours, as the installed app settings give them.
 */
public class ColorFaker {

    public static App getConfig() {
        return ValrerenContext.getInstance().getApp();
    }

    public static String action_bar_background_color() {
        return getConfig().action_bar_background_color;
    }

    public static String get_theme_ui_color() {
        return getConfig().theme_ui_color;
    }
}
