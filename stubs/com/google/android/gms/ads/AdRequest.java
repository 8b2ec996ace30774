// Stand-in for the Google Mobile Ads SDK's AdRequest: it only gathers the test devices asked for.
package com.google.android.gms.ads;

import android.util.Log;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * This only logs, while the SDK's builder keeps the device.
         */
        public Builder addTestDevice(String deviceId) {
            Log.d("AdRequest", "addTestDevice " + deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
