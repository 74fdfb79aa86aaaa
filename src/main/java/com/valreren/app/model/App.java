package com.valreren.app.model;

import java.util.HashMap;

/**
 * The app's own settings, as the install downloads them.
 */
public class App {
    public String splash;
    public boolean multiEvent;
    public String theme_ui_color;
    public String action_bar_background_color;
    public String button_color;
    public HashMap<String, Boolean> settings;
}
