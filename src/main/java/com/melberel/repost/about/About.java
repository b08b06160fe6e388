package com.melberel.repost.about;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.melberel.repost.R;
import com.melberel.repost.util.Constants;

/**
 * Shows the app's name and version, as LauncherActivity read it into Constants.versionName.
 */
public class About extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or findViewById finds no about_text and text is null.
        setContentView(R.layout.activity_about);
        TextView text = findViewById(R.id.about_text);
        text.setText(getString(R.string.about_version, Constants.APP_NAME, Constants.versionName));
    }
}
