// Stand-in for Google Mobile Ads (an ad service no registry serves): an ad request and its
// Builder, which names the test devices; the emulator counts as one when DEVICE_ID_EMULATOR is
// added.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private final Set<String> mTestDevices;

    private AdRequest(Set<String> testDevices) {
        mTestDevices = testDevices;
    }

    public boolean isTestDevice(Context context) {
        // Compares the raw ANDROID_ID, whereas the library matches the hashed device id that its
        // log prints.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return mTestDevices.contains(id)
                || (mTestDevices.contains(DEVICE_ID_EMULATOR) && Build.FINGERPRINT.startsWith("generic"));
    }

    public static final class Builder {
        private final Set<String> mTestDevices = new HashSet<String>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashSet<String>(mTestDevices));
        }
    }
}
