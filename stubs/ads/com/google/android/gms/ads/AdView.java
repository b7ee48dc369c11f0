/*
 * Stand-in for the ad SDK's banner view; the ad service is not rebuilt and none is reached.
 * loadAd answers later on the main thread: a unit id of the network's form
 * (ca-app-pub-digits/digits) loads, any other fails with the invalid-request code 1.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private String adUnitId;
    private a_2 adListener = new a_2();

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(d_2 adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(a_2 adListener) {
        this.adListener = adListener;
    }

    public void loadAd(c_2 adRequest) {
        final boolean valid = adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    adListener.a();
                } else {
                    adListener.a(1);
                }
            }
        });
    }
}
