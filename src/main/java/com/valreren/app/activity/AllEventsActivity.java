package com.valreren.app.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens the list of a multi-event app's events; its content lies outside this code.
 */
public class AllEventsActivity extends AppCompatActivity {
}
