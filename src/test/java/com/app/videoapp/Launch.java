/*
 * Reads two optional system properties. Banner_Ad_Id is written into the myprefadmob preferences
 * before launch, so the app adds a banner. Banner_Ad_Error is handed to the app's own ad listener
 * as a load failure, and only when that banner is visible.
 */
package com.app.videoapp;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.appfun.morningfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, as Android starts its launcher activity, and prints its screen.
 * Not a test: run it with mvn test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws InterruptedException {
        // -DBanner_Ad_Id=... stores a banner id first, as the app's preferences would hold it.
        String bannerAdId = System.getProperty("Banner_Ad_Id");
        if (bannerAdId != null) {
            // commit() writes synchronously, so the id is stored before setup() creates the
            // activity that reads it.
            RuntimeEnvironment.getApplication().getSharedPreferences("myprefadmob", Context.MODE_PRIVATE)
                    .edit().putString("Banner_Ad_Id", bannerAdId).commit();
        }
        // setup() takes the activity through create, start and resume, so the toolbar, tabs and
        // banner exist when read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            System.out.println("Tab: " + tab.getText() + (tab.isSelected() ? " (selected)" : ""));
        }
        boolean banner = activity.findViewById(R.id.adView).getVisibility() == View.VISIBLE;
        System.out.println("Banner: " + (banner ? "shown" : "none"));
        // No ad service is reached here: -DBanner_Ad_Error=<code> gives the banner that failure, as
        // the ad service would, and waits for its report to reach the server.
        String bannerAdError = System.getProperty("Banner_Ad_Error");
        if (banner && bannerAdError != null) {
            // A value that is not a number makes parseInt throw, which ends the run.
            activity.adView.getAdListener().onAdFailedToLoad(Integer.parseInt(bannerAdError));
            // idle() runs the main-looper tasks queued during the sleep, so anything the report
            // posted back executes before the method returns.
            Thread.sleep(2000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
