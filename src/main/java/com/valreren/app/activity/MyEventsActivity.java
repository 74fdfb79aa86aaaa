package com.valreren.app.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens the start screen of a multi-event app with downloaded events; its content lies outside this code.
 */
public class MyEventsActivity extends AppCompatActivity {
}
