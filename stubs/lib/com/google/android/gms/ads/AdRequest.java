// Stand-in for the ad SDK (outside code that no registry serves): it shows nothing paid.
package com.google.android.gms.ads;

/**
 * An ad request. It carries nothing: the stand-in never fetches an ad.
 */
public final class AdRequest {
    /**
     * The SDK's "no fill" error code: the request worked but there was no ad to show.
     */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * Ignores the id, unlike the SDK.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
