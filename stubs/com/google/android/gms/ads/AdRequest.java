// Stand-in for the ads SDK (not served here, and an ad service is not rebuilt): an ad request.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /** Takes a test-device id; with no ad network here, nothing uses it. */
        public Builder addTestDevice(String deviceId) {
            // Drops the id, where the SDK's builder records it.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
