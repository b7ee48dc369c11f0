/*
 * Stand-in for the ad SDK's ad listener (a shrunk name, kept as MainActivity calls it).
 */
package com.google.android.gms.ads;

public class a_2 {

    /** The ad loaded. */
    public void a() {
    }

    /** The ad failed to load. */
    public void a(int errorCode) {
    }
}
