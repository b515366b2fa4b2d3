/*
 * Robolectric tests of the wallpaper viewer opened from the album detail. They cover the start
 * position and the page counter, including across recreation, the download button's fallback from
 * store to browser to toast, and the hiding of the ad banner. viewer() launches the app, taps a
 * grid cell, and builds the viewer from the intent that the main activity started, so each test
 * expects the first album loaded to hold six wallpapers.
 */
package cn.m15.demo.wpalbum.activity;

import static cn.m15.demo.wpalbum.Launcher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.m15.demo.wpalbum.Launcher;

import com.gau.go.launcherex.theme.classic.ThemeOperations;
import com.vivid.launcher.theme.changes.flower.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WpDetailActivityTest {
    private static final String REFERRER = "?id=com.example.wallpaper.roses&referrer=utm_source%3D";

    /** The viewer as a tap on the album detail's second wallpaper opens it. */
    private static ActivityController<WpDetailActivity> viewer() throws Exception {
        Activity main = Launcher.launch().get();
        GridView grid = main.findViewById(R.id.lv_wp_album);
        idleUntil(grid::isShown);
        // With one header row over two columns, position 3 is the second wallpaper (3 - 2 = 1).
        // That is why the viewer starts at item 1 and shows 2 / 6.
        grid.performItemClick(null, 3, 3);
        return Robolectric.buildActivity(WpDetailActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Joins the two counter TextViews into one string so the whole counter, such as 2 / 6, is
     * compared at once.
     */
    private static String counter(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_wp_current_index)).getText().toString()
                + ((TextView) activity.findViewById(R.id.tv_wp_amount)).getText();
    }

    @Test
    public void viewerOpensAtTheTappedWallpaperAndCountsPages() throws Exception {
        ActivityController<WpDetailActivity> controller = viewer().setup();
        ViewPager pager = controller.get().findViewById(R.id.vp_wallpaper);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 6", counter(controller.get()));
        pager.setCurrentItem(3);
        assertEquals("4 / 6", counter(controller.get()));
        Activity recreated = controller.recreate().get();
        assertEquals(3, ((ViewPager) recreated.findViewById(R.id.vp_wallpaper)).getCurrentItem());
        assertEquals("4 / 6", counter(recreated));
    }

    /**
     * Registers a fake activity that handles ACTION_VIEW for the given scheme, so matching intents
     * resolve and startActivity stops throwing ActivityNotFoundException.
     */
    private static void addViewer(ShadowPackageManager packageManager, String packageName, String scheme) {
        ComponentName component = new ComponentName(packageName, packageName + ".View");
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void downloadOpensTheStoreElseTheBrowserElseAToast() throws Exception {
        WpDetailActivity activity = viewer().setup().get();
        // With checkActivities on, startActivity throws ActivityNotFoundException for any intent
        // that resolves nowhere, which drives AppUtil's fallbacks. With nothing registered yet,
        // the first click ends in the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        View download = activity.findViewById(R.id.btn_download);
        download.performClick();
        assertEquals(activity.getString(R.string.wpa_no_google_play_or_browser), ShadowToast.getTextOfLatestToast());

        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        addViewer(packageManager, "com.example.browser", "https");
        download.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("https://play.google.com/store/apps/details" + REFERRER));

        // The store is registered only after the browser, so the middle click proves the browser
        // fallback. Once the store exists, the market intent pinned to its package resolves.
        addViewer(packageManager, "com.android.vending", "market");
        download.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("market://details" + REFERRER));
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void adBannerHidesWhenTheAdFailsAndForPremiumUsers() throws Exception {
        ActivityController<WpDetailActivity> controller = viewer().create();
        View ad = controller.get().findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, ad.getVisibility());
        controller.start().resume().visible();
        // The banner starts visible and is expected to become GONE only after the activity resumes
        // and the ad load fails.
        idleUntil(() -> ad.getVisibility() == View.GONE);

        ThemeOperations.setPremiumUser(true);
        try {
            Activity premium = Robolectric.buildActivity(WpDetailActivity.class,
                    controller.get().getIntent()).create().get();
            assertEquals(View.GONE, premium.findViewById(R.id.ad_view).getVisibility());
        } finally {
            // Reset in finally so the premium flag, set through a static call, does not carry over
            // into later tests.
            ThemeOperations.setPremiumUser(false);
        }
    }
}
