package com.valreren.app.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens where the user enters an event's code; its content lies outside this code.
 */
public class EnterCodeEventActivity extends AppCompatActivity {
}
