/*
 * Stand-in for the ad SDK's ad size (a shrunk name, kept as MainActivity calls it).
 */
package com.google.android.gms.ads;

public final class d_2 {

    /** The standard banner. */
    public static final d_2 a = new d_2();
}
