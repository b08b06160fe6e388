/*
 * Supplies the Cast framework's options: the receiver application id comes from CAST_ID, and no
 * additional session providers are offered.
 */
package com.melberel.repost.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
  private final String CAST_ID = "YOUR_CAST_APP_ID";
  @Override public CastOptions getCastOptions(Context context) {
    return new CastOptions.Builder().setReceiverApplicationId(CAST_ID)
        .build();
  }

  @Override public List<SessionProvider> getAdditionalSessionProviders(Context context) {
    // Returns null, not an empty list, for additional session providers.
    return null;
  }
}
