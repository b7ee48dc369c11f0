/*
 * Checks MainActivity under Robolectric: the title, the tab mode by screen size, which tabs
 * appear, the banner and its error report, and the exit dialog. Today Count is added ahead of the
 * video tabs only when the package com.mmoney.giftcards is installed and a nonzero RegisterId is
 * in the myprefadmob preferences. Even then the pager opens on index 1. Robolectric gives each
 * test method a fresh application, so preferences and packages set in one test do not reach
 * another.
 */
package com.app.videoapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.appfun.morningfun.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the expected tabs() output: titles in tab order, each paired with the fragment that
     * the pager shows for it.
     */
    private static final String VIDEO_TABS =
            "New Video=NewVideoFragment, Watched Video=WatchedVideoFragment, All Video=AllVideoFragment";
    /**
     * Expected when both conditions hold and Today Count comes first.
     */
    private static final String ALL_TABS = "Today Count=TodayCountFragment, " + VIDEO_TABS;

    /**
     * This is the same application the activity runs in, so preferences written here are the ones
     * MainActivity sees.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("myprefadmob", Context.MODE_PRIVATE);

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A PackageInfo with only its name set is enough for the app to see that package as installed.
     */
    private void installGiftCards() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.mmoney.giftcards";
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Selects each tab in turn: its title with the fragment that the pager then shows. */
    private static String tabs(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Selecting every tab in order leaves the last one selected afterwards;
            // registerIdStoredInBackgroundShowsOnResume relies on that.
            tabs.getTabAt(i).select();
            // Lets the pager's scroll to the tab finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // One entry is added per fragment marked visible. A tab with no visible fragment
            // therefore drops out of the string, and one with two visible fragments appears twice,
            // so either case fails the comparison.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment.getUserVisibleHint()) {
                    shown.add(tabs.getTabAt(i).getText() + "=" + fragment.getClass().getSimpleName());
                }
            }
        }
        return String.join(", ", shown);
    }

    private static int currentTab(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
    }

    @Test
    public void launchShowsScrollableVideoTabs() {
        MainActivity activity = launch();
        assertEquals("Video App", activity.getSupportActionBar().getTitle());
        // Default screen qualifiers give scrollable tabs; largeScreenFixesTheTabs covers the fixed
        // branch.
        assertEquals(TabLayout.MODE_SCROLLABLE, ((TabLayout) activity.findViewById(R.id.tabs)).getTabMode());
        assertEquals(VIDEO_TABS, tabs(activity));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenFixesTheTabs() {
        assertEquals(TabLayout.MODE_FIXED, ((TabLayout) launch().findViewById(R.id.tabs)).getTabMode());
    }

    @Test
    public void todayCountComesFirstWithGiftCardsAppAndRegisterId() {
        // RegisterId alone, with no gift-cards package, still gives only the three video tabs.
        prefs.edit().putInt("RegisterId", 7).commit();
        assertEquals(VIDEO_TABS, tabs(launch()));

        // The package is installed afterwards and a second activity is launched; the first one is
        // not reused.
        installGiftCards();
        MainActivity activity = launch();
        // This is checked before tabs() moves the selection: the pager opens on New Video, index
        // 1, not on Today Count.
        assertEquals(1, currentTab(activity));
        assertEquals(ALL_TABS, tabs(activity));
    }

    @Test
    public void registerIdStoredInBackgroundShowsOnResume() {
        installGiftCards();
        // A RegisterId of 0 counts as unset, so Today Count stays hidden even with the package
        // installed.
        prefs.edit().putInt("RegisterId", 0).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(VIDEO_TABS, tabs(controller.get()));
        // A resume with nothing changed keeps the tab that tabs() left selected, All Video.
        assertEquals(2, currentTab(controller.pause().stop().restart().start().resume().get()));

        // The id is stored while the same activity is stopped; the following restart, start and
        // resume must rebuild the tabs without a new activity.
        controller.pause().stop();
        prefs.edit().putInt("RegisterId", 7).commit();
        MainActivity activity = controller.restart().start().resume().get();
        // After the rebuild the pager is back on index 1, not on the All Video tab left selected
        // before the pause.
        assertEquals(1, currentTab(activity));
        assertEquals(ALL_TABS, tabs(activity));
    }

    /** Launches with a stored banner id and gives the AdView that the app added. */
    private AdView launchWithBanner() {
        // The stored id reaches the AdView as its ad unit id.
        prefs.edit().putString("Banner_Ad_Id", "ca-app-pub-1234/5678").commit();
        MainActivity activity = launch();
        LinearLayout container = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Image_overlayadview).getVisibility());
        // This assumes the app's AdView is the container's first child; any other child makes the
        // cast throw.
        return (AdView) container.getChildAt(0);
    }

    @Test
    public void bannerShowsOnlyWithStoredIdAndRecordsItsLoadTime() {
        // The first launch has no stored id.
        MainActivity activity = launch();
        LinearLayout container = activity.findViewById(R.id.adView);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.Image_overlayadview).getVisibility());
        assertEquals(0, container.getChildCount());

        AdView adView = launchWithBanner();
        assertEquals("ca-app-pub-1234/5678", adView.getAdUnitId());
        // The load was started at launch, before any listener callback.
        assertTrue(adView.isLoading());
        // No ad service is reached here: the test gives the SDK's answer to the app's listener.
        long before = System.currentTimeMillis();
        adView.getAdListener().onAdLoaded();
        // last_banner_timing holds epoch milliseconds as a string. Requiring at least the time
        // taken just before the callback shows that onAdLoaded wrote it, not the launch.
        assertTrue(Long.parseLong(prefs.getString("last_banner_timing", "0")) >= before);
    }

    @Test
    public void failedBannerPostsItsErrorCode() throws Exception {
        MockWebServer server = new MockWebServer();
        // A JSON reply with status and message, for the app's call to parse.
        server.enqueue(new MockResponse().setBody("{\"status\":true,\"message\":\"recorded\"}"));
        // The server takes base_url's port and binds to this machine, so the request arrives only
        // when base_url names a local host.
        server.start(HttpUrl.get(context.getString(R.string.base_url)).port());
        try {
            // ERROR_CODE_NO_FILL is 3, which the report carries as the string "3".
            launchWithBanner().getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            // takeRequest gives null after 10 seconds without a request, and the test then fails
            // on that null.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("/sendErrorCode", request.getPath());
            JSONObject report = new JSONObject(request.getBody().readUtf8());
            // The report carries the app's package name, which differs from the Java package
            // com.app.videoapp.
            assertEquals("com.appfun.morningfun", report.getString("AppPackageName"));
            assertEquals("3", report.getString("errorCode"));
        } finally {
            // Shutting down in finally frees the fixed port for later tests, even after a failed
            // assertion.
            server.shutdown();
        }
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity activity = launch();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(dialog).getTitle());
        assertEquals("Do you really want to exit?", shadowOf(dialog).getMessage());
        // Because it is not cancelable, back or a touch outside cannot dismiss it; only its
        // buttons can.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle() lets the dismissal run before it is checked; the negative button only closes the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // A second back press shows a new dialog, so it is fetched again; its positive button
        // finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
