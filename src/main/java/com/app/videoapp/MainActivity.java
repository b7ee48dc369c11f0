/*
 * Shows a tabbed list of videos with an optional banner ad. onCreate builds the API client, opens
 * the "myprefadmob" preferences, sets up the toolbar and tabs, and creates the banner only when a
 * stored ad unit id is present. setupViewPager picks three or four tabs from whether the
 * gift-cards package is installed and a nonzero RegisterId is stored; onResume runs it again so
 * the choice can change while the activity lives. Each successful banner load stores its time in
 * the same preferences, and each failed load sends its error code to the server. Back press asks
 * for confirmation before closing the task's activities.
 */
package com.app.videoapp;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import retrofit2.Response;

import com.app.videoapp.fragment.AllVideoFragment;
import com.app.videoapp.fragment.NewVideoFragment;
import com.app.videoapp.fragment.TodayCountFragment;
import com.app.videoapp.fragment.WatchedVideoFragment;
import com.appfun.morningfun.R;
import com.google.gson.JsonObject;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity  {


    /**
     * Read once in onCreate; an empty value means no AdView is ever created, so adView stays null.
     */
    String bannerAdId;
    int screenSize;
    SharedPreferences sharedPrefs;
    private Toolbar toolbar;
    ImageView overlayImage ;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Used only by reportError to post banner failure codes.
     */
    private com.app.videoapp.api.ApiService apiService;
    /**
     * Exists only when bannerAdId is nonempty, which is why loadBannerAd is reached only from that
     * branch of onCreate.
     */
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        apiService =
                com.app.videoapp.api.ApiClient.getApiService(getApplicationContext());
        // Banner_Ad_Id, RegisterId and last_banner_timing are all kept in this one preferences
        // file.
        sharedPrefs = getSharedPreferences("myprefadmob", MODE_PRIVATE);
        toolbar  = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        tabLayout =  findViewById(R.id.tabs);
        viewPager =  findViewById(R.id.viewpager);

        // Tabs must be attached to the pager before the TabLayout is linked to it, since
        // setupWithViewPager reads the pager's adapter to create the tab titles.
        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);

        overlayImage = findViewById(R.id.Image_overlayadview);

        // A LinearLayout acts as the ad container; the AdView is added to it as a child below.
        LinearLayout mAdView = findViewById(R.id.adView);

        bannerAdId = sharedPrefs.getString("Banner_Ad_Id", "");
        if (bannerAdId.equals("")) {

            mAdView.setVisibility(View.GONE);
            overlayImage.setVisibility(View.GONE );
        } else {
            mAdView.setVisibility(View.VISIBLE);
            overlayImage.setVisibility(View.VISIBLE );
            // The AdView is built in code because its ad unit id is known only at run time from
            // preferences.
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(bannerAdId);
            mAdView.addView(adView);
            refreshBannerAd();

        }

        overlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        // Tabs that are already set up as wanted are kept, with the tab the user has selected.
        if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount()
                == (isPackageInstalled("com.mmoney.giftcards") && sharedPrefs.getInt("RegisterId", 0) != 0 ? 4 : 3)) {
            return;
        }
        // Masking keeps only the size bits of screenLayout; LARGE gives fixed tabs, while NORMAL
        // and every other size, such as SMALL or XLARGE, give scrollable tabs.
        screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        MainActivity.SectionsPagerAdapter adapter = new MainActivity.SectionsPagerAdapter(getSupportFragmentManager());

        // The "Today Count" tab is shown only when the gift-cards app is installed and a registration id is stored
        if (! isPackageInstalled("com.mmoney.giftcards")) {

            switch (screenSize) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    break;
                default:
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    break;
            }

            adapter.addFragment( new NewVideoFragment(), "New Video");
            adapter.addFragment(new WatchedVideoFragment(), "Watched Video");
            adapter.addFragment(new AllVideoFragment(), "All Video");
            viewPager.setAdapter(adapter);
        } else {

            if ( sharedPrefs.getInt("RegisterId", 0) != 0) {
                switch (screenSize) {
                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                        tabLayout.setTabMode(TabLayout.MODE_FIXED);
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        break;
                    default:
                        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        break;
                }
                adapter.addFragment(new TodayCountFragment(), "Today Count");
                adapter.addFragment( new NewVideoFragment(), "New Video");
                adapter.addFragment(new WatchedVideoFragment(), "Watched Video");
                adapter.addFragment(new AllVideoFragment(), "All Video");
                viewPager.setAdapter(adapter);
                // With Today Count at index 0, this opens the pager on the New Video tab instead.
                viewPager.setCurrentItem(1);
            } else {

                switch (screenSize) {
                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                        tabLayout.setTabMode(TabLayout.MODE_FIXED);
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        break;
                    default:
                        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        break;
                }
                adapter.addFragment( new NewVideoFragment(), "New Video");
                adapter.addFragment(new WatchedVideoFragment(), "Watched Video");
                adapter.addFragment(new AllVideoFragment(), "All Video");
                viewPager.setAdapter(adapter);
            }
        }
    }

    /**
     * Fragments and titles are kept in two lists that addFragment always appends to together, so
     * index i in both describes the same tab; a position beyond the list size throws from getItem.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mTitles = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mTitles.add(title);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override

        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        // The pager finds a tab's fragment again by its id across the adapters that onResume
        // builds, so the id follows the title, not the position.
        @Override
        public long getItemId(int position) {
            return mTitles.get(position).hashCode();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which is the only
     * path that clears found.
     */
    private boolean isPackageInstalled(String apppackage) {
        boolean found = true;

        PackageManager packageManager = getPackageManager();
        try {

            packageManager.getPackageInfo(apppackage, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        return found;
    }



    /**
     * Sends the package name and the ad error code, as a string, to the server; for example code 3
     * is posted as errorCode "3".
     */
    private void reportError(int errorCode) {

        final String errorCd = String.valueOf(errorCode);
        try {
            JSONObject postDataParams = new JSONObject();

            postDataParams.put("AppPackageName", getPackageName());
            postDataParams.put("errorCode", errorCd);

            RequestBody body = null;
            try {
                // The JSON is turned to text, parsed back and turned to text again; if that parse
                // throws, body stays null when passed on.
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(String.valueOf(postDataParams)).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            retrofit2.Call<JsonObject> call = apiService.sendErrorCode(body);
            // enqueue runs the request in the background and returns at once, so the caller is
            // never blocked by the network.
            call.enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {

                    int statusCd=response.code();
                    // Only a 200 reply's body is read; other codes and network failures end
                    // without any further action.
                    if ( statusCd== 200 ) {

                        boolean status = response.body().get("status").getAsBoolean();
                        String message = response.body().get("message").getAsString();
                    }
                }
                @Override
                public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {

                }

            });
        }
        catch (JSONException e) {
            e.printStackTrace();

        }
    }

    private void refreshBannerAd() {
        // The time is stored as a millisecond string; the default "0" marks that no banner has
        // loaded yet.
        long last_timing = Long.valueOf(sharedPrefs.getString("last_banner_timing", "0"));
        // Loads within 100000 ms count as recent; for example, last at 1,000,000 and now 1,050,000
        // gives 50,000, so the flag is true, while 0 or a gap over 100 seconds gives false.
        if((System.currentTimeMillis() - last_timing) > 100000 || last_timing == 0 ) {
            loadBannerAd(false);
        } else {
            loadBannerAd(true);
        }
    }
    public void loadBannerAd(boolean isBannerAdLoaded) {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("").build();
        // A new request is sent each time this runs; the listener below gets the load result.
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                String current_time = Long.toString(System.currentTimeMillis());
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("last_banner_timing", current_time);
                // commit writes synchronously, so the time is on disk before the callback returns
                // and the next refreshBannerAd sees it.
                editor.commit();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Each failed load triggers one network post, so repeated failures send repeated
                // reports.
                reportError(errorCode);
                super.onAdFailedToLoad(errorCode);
            }


        });

    }

    @Override
    public void onBackPressed() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit");
        builder.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused")  DialogInterface dialog, @SuppressWarnings("unused")  int id) {
                        // finishAffinity closes this activity and those below it in the task that
                        // share its affinity, rather than this screen alone.
                        MainActivity.this.finishAffinity();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, @SuppressWarnings("unused")  int id) {
                        // Cancel only closes the dialog and leaves the activity running.
                        dialog.cancel();
                    }
                });
        final android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override

    protected void onResume() {

        // The tabs are checked on every resume. A newly installed gift-cards app or a newly stored
        // RegisterId therefore takes effect when the user returns.
        viewPager = findViewById(R.id.viewpager);
        // setupViewPager compares the adapter's tab count before rebuilding, so resuming with an
        // unchanged state keeps the current tabs and selection.
        setupViewPager(viewPager);
        super.onResume();
    }
}
