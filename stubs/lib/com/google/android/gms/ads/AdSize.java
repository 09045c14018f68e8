// Stand-in for the ad SDK (outside code that no registry serves): it shows nothing paid.
package com.google.android.gms.ads;

/**
 * The banner size the screens ask for. The stand-in keeps it only as a marker.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
