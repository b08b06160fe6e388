package com.melberel.repost.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose entry values are numbers, stored as an int, so the keys read with
 * getInt (columns, slideshow seconds, colours) get the type they are read as.
 */
public class IntListPreference extends ListPreference {

    public IntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Entry values must parse as an int; any other string throws NumberFormatException instead of
     * being stored.
     */
    @Override
    protected boolean persistString(String value) {
        return persistInt(Integer.parseInt(value));
    }

    /**
     * A missing key gives the caller's default; otherwise the stored int comes back as text, e.g.
     * 3 as "3".
     */
    @Override
    protected String getPersistedString(String defaultReturnValue) {
        if (!getSharedPreferences().contains(getKey())) {
            return defaultReturnValue;
        }
        return String.valueOf(getPersistedInt(0));
    }
}
