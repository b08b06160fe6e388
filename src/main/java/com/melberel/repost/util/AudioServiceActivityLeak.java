package com.melberel.repost.util;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A context wrapper that answers the audio service from the application context. A VideoView keeps
 * the AudioManager it gets from its context, and that AudioManager would otherwise hold on to the
 * activity after it is destroyed.
 */
public class AudioServiceActivityLeak extends ContextWrapper {

    private AudioServiceActivityLeak(Context base) {
        super(base);
    }

    /**
     * For Activity.attachBaseContext.
     */
    public static ContextWrapper preventLeakOf(Context base) {
        return new AudioServiceActivityLeak(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.AUDIO_SERVICE.equals(name)) {
            // The application context lives as long as the process, so this AudioManager holds no
            // activity.
            return getApplicationContext().getSystemService(name);
        }
        // Every other service comes from the wrapped context as usual.
        return super.getSystemService(name);
    }
}
