// Stand-in for the Cast framework's CastOptions: holds the receiver app id sessions launch.
package com.google.android.gms.cast.framework;

/**
 * Holds only the receiver app id, unlike the framework's CastOptions, which carries many more
 * settings.
 */
public class CastOptions {

    private final String mReceiverApplicationId;

    private CastOptions(String receiverApplicationId) {
        mReceiverApplicationId = receiverApplicationId;
    }

    public String getReceiverApplicationId() {
        return mReceiverApplicationId;
    }

    public static class Builder {

        private String mReceiverApplicationId;

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            mReceiverApplicationId = receiverApplicationId;
            return this;
        }

        public CastOptions build() {
            return new CastOptions(mReceiverApplicationId);
        }
    }
}
