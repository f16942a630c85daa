/*
 * Shows in one text view the crash report text passed in the starting intent's "error" extra; it
 * does nothing with the report beyond showing it.
 */
package com.zallelix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zallelix.R;

/**
 * Shows the crash report built by {@link UtilsActivity#doUncaughtException}
 */
public class ShowErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_error);
        ((TextView) findViewById(R.id.textViewError)).setText(getIntent().getStringExtra("error"));
    }
}
