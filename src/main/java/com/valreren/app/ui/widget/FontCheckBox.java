package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The app's check box. No custom font ships with this code, so it keeps the theme's font.
 */
public class FontCheckBox extends AppCompatCheckBox {

    public FontCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
