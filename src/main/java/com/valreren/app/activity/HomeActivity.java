package com.valreren.app.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens the start screen of a single-event app; its content lies outside this code.
 */
public class HomeActivity extends AppCompatActivity {
}
