/*
 * Stand-in for the ad SDK's ad request and its builder (shrunk names, kept as MainActivity calls
 * them). Test devices matter only to the ad service, which this stand-in does not reach.
 */
package com.google.android.gms.ads;

public class c_2 {

    public static class a_2 {

        /** Adds a test device. */
        public a_2 b(String deviceId) {
            return this;
        }

        /** Builds the request. */
        public c_2 a() {
            return new c_2();
        }
    }
}
