package com.app.ahlan.LocalizationActivity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's screens.
 */
public class LocalizationActivity extends AppCompatActivity {
}
