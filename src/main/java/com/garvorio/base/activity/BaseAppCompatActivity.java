package com.garvorio.base.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity base of the base library and of the app's screens.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
}
