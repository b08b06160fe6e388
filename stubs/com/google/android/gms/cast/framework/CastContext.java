// Stand-in for the Cast framework's CastContext: builds its options from the app's OptionsProvider.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The shared Cast entry point, one per application. The options come from the OptionsProvider
 * class that the manifest names in the application's meta-data.
 */
public class CastContext {

    static final String OPTIONS_PROVIDER_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sInstance;

    private final Context mContext;
    private final SessionManager mSessionManager;

    private CastContext(Context context, CastOptions options) {
        mContext = context;
        mSessionManager = new SessionManager(options.getReceiverApplicationId());
    }

    /**
     * Throws IllegalStateException when the manifest names no usable OptionsProvider.
     */
    public static CastContext getSharedInstance(Context context) {
        Context application = context.getApplicationContext();
        // Unlike the Cast framework, which keeps one CastContext per process, this stub builds a
        // new one, with a new session manager, whenever a different application context comes in.
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new CastContext(application, loadOptions(application));
        }
        return sInstance;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    private static CastOptions loadOptions(Context context) {
        String providerName = null;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                providerName = metaData.getString(OPTIONS_PROVIDER_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (providerName == null) {
            throw new IllegalStateException("The manifest must name the OptionsProvider in a "
                    + OPTIONS_PROVIDER_KEY + " meta-data");
        }
        try {
            OptionsProvider provider = (OptionsProvider) Class.forName(providerName)
                    .getDeclaredConstructor().newInstance();
            return provider.getCastOptions(context);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot create the OptionsProvider " + providerName, e);
        }
    }
}
