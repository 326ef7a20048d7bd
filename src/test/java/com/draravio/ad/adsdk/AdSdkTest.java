/*
 * Drives the ad SDK on Robolectric screens and checks what it draws and the reports the
 * replacement server records. Before each test, reportsSoFar notes how many reports the server
 * already holds and the start time. reports() then looks only past that count, for one position,
 * and only at ads loaded since that time; report() waits for the first of them. host() gives a
 * plain activity with the SDK initialised, settle() lets pending requests finish before a test
 * asserts that nothing was sent, and release() removes the banners afterwards.
 */
package com.draravio.ad.adsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravio.ad.adsdk.bean.Shujia;
import com.draravio.ad.adsdk.listener.OnShujiaLisener;
import com.draravio.ad.adsdk.service.DownLoadService;
import com.draravio.ad.adsdk.ui.InterstitialDialogFragment;
import com.draravio.ad.adsdk.ui.activity.RsSplashActivity;
import com.draravio.ad.adsdk.ui.activity.RsWebviewActivity;
import com.draravio.ad.adsdk.utils.RsFileUtils;
import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad SDK started as the main screen starts it, its ads against the replacement server's
 * getPlan/reportAdData, and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    /**
     * A position id the tests expect the server to have no plan for. One test gives it a plan and
     * clears it with null in a finally block.
     */
    private static final String NONE = "10099";
    private int reports;
    private long began;

    @Before
    public void reportsSoFar() {
        // Reports that earlier tests caused are already in the server's list, so reports() starts
        // its slice at this index.
        reports = AppTesting.SERVER.adReports().size();
        began = System.currentTimeMillis();
    }

    @After
    public void release() {
        // Runs after every test, even a failing one, for the three positions the banner and
        // text-link tests fill.
        RsSDK.getInstance().removeBanner(new String[]{"10002", "10003", "10006"});
    }

    @Test
    public void mainScreenShowsTheDialogAdAndReportsItsClose() throws Exception {
        MainActivity main = start(MainActivity.class);
        // The fragment is added and shown only after the SDK's work reaches the main looper.
        // dialog() searches the fragment manager again on each pass, so the first check guards the
        // second.
        AppTesting.waitFor(() -> dialog(main) != null && dialog(main).getDialog().isShowing());
        View view = dialog(main).getDialog().getWindow().getDecorView();
        FrameLayout frame = view.findViewById(id("xl_fl_main_img"));
        assertNotNull(((ImageView) frame.getChildAt(0)).getDrawable());
        // Clicking the countdown closes the ad, and the report for position 10004 then carries
        // clickClose 1.
        view.findViewById(id("xl_cp_timecount")).performClick();
        Map<String, String> report = report("10004");
        assertEquals("504", report.get("plan_id"));
        assertEquals("5041", report.get("material_id"));
        assertEquals("1", report.get("clickClose"));
        // load_success is parsed as a long and must be above zero.
        assertTrue(Long.parseLong(report.get("load_success")) > 0);
        // kept for offline: the ad's click address under its image's name
        assertEquals(AppTesting.SERVER.url() + "/pages/ad-dialog.html", RsFileUtils.getJump("10004", "dialog.png"));
    }

    @Test
    public void dialogShowsNothingWithoutAPlanOrItsImageOrForAnotherAdType() throws Exception {
        Activity host = host();
        RsSDK.getInstance().showInterstitialView(host, NONE);
        // 10001 is the splash position (ads_type 5 in the splash test), so the dialog call shows
        // nothing for it.
        RsSDK.getInstance().showInterstitialView(host, "10001");
        settle();
        assertNull(dialog(host));
        // This plan has an empty material_list, so there is no image and still no dialog. The
        // finally block removes the plan even if the call throws.
        AppTesting.SERVER.setAdPlan(NONE, "{\"plan_id\":\"509\",\"ads_type\":\"3\",\"display_time\":\"5\",\"material_list\":[]}");
        try {
            RsSDK.getInstance().showInterstitialView(host, NONE);
            settle();
        } finally {
            AppTesting.SERVER.setAdPlan(NONE, null);
        }
        assertNull(dialog(host));
        assertTrue(reports(NONE).isEmpty() && reports("10001").isEmpty());
    }

    @Test
    public void splashOpensWhenTheAppComesBackCountsDownAndReports() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing, stopping and restarting the main screen stands for the app going to the
        // background and coming back. The splash screen is built from the intent that this start
        // produced.
        main.pause().stop().restart();
        Intent intent = started(RsSplashActivity.class, false);
        ActivityController<RsSplashActivity> splash = Robolectric.buildActivity(RsSplashActivity.class, intent).setup();
        ImageView image = splash.get().findViewById(id("xl_kp_main_img"));
        TextView count = splash.get().findViewById(id("xl_kp_timecount"));
        // A single digit from 1 to 5 shows that the countdown is running over a loaded image.
        AppTesting.waitFor(() -> image.getDrawable() != null && count.getText().toString().matches("[1-5]"));
        splash.get().findViewById(id("ll_close")).performClick();
        // The CLOSE extra must be 1. The -1 default would show that no result was set.
        assertEquals(1, shadowOf(splash.get()).getResultIntent().getIntExtra(RsSplashActivity.CLOSE, -1));
        splash.pause().stop().destroy();
        assertEquals("5", report("10001").get("ads_type"));
        // The next round's images are fetched ahead into the position's cache.
        Robolectric.buildService(DownLoadService.class, started(DownLoadService.class, true)).create().startCommand(0, 1);
        AppTesting.waitFor(() -> RsFileUtils.imageIsExist("10001", "/images/ad/splash-next.png"));
    }

    @Test
    public void splashWithoutAPlanCountsDownOverNothingAndReportsNothing() throws Exception {
        RsSplashActivity.startAct(NONE, host());
        ActivityController<RsSplashActivity> splash = Robolectric.buildActivity(RsSplashActivity.class,
                started(RsSplashActivity.class, false)).setup();
        TextView count = splash.get().findViewById(id("xl_kp_timecount"));
        AppTesting.waitFor(() -> count.getText().length() > 0);
        // Without a plan no image is set, but the countdown text still appears.
        assertNull(((ImageView) splash.get().findViewById(id("xl_kp_main_img"))).getDrawable());
        splash.get().findViewById(id("xl_kp_timecount")).performClick();
        splash.pause().stop().destroy();
        // Lets any report the close might send reach the server before asserting that there is
        // none.
        settle();
        assertTrue(reports(NONE).isEmpty());
    }

    @Test
    public void bannersShowTheirPlansAndAClickOpensTheWebPage() throws Exception {
        Activity host = host();
        FrameLayout banner = new FrameLayout(host);
        FrameLayout strip = new FrameLayout(host);
        FrameLayout shelfType = new FrameLayout(host);
        host.setContentView(banner);
        host.addContentView(strip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        host.addContentView(shelfType, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 10002 and 10006 go through showAdBanner and 10003 through showInterstitialAds. 10006 is
        // the text-link position (ads_type 13), so the last test line asserts that the banner call
        // sends no report for it.
        RsSDK.getInstance().showAdBanner(host, "10002", banner);
        RsSDK.getInstance().showInterstitialAds(host, "10003", strip);
        RsSDK.getInstance().showAdBanner(host, "10006", shelfType);
        assertEquals("1", report("10002").get("ads_type"));
        assertEquals("9", report("10003").get("ads_type"));
        // The first ImageView found depth-first in the banner container is the ad image.
        ImageView page = find(banner, ImageView.class);
        AppTesting.waitFor(() -> page.getDrawable() != null);
        page.performClick();
        Intent web = started(RsWebviewActivity.class, false);
        String url = AppTesting.SERVER.url() + "/pages/ad-banner.html";
        assertEquals(url, web.getStringExtra(RsWebviewActivity.URL));
        RsWebviewActivity page2 = start(RsWebviewActivity.class, web);
        // The web screen, started from the intent the click produced, must load the same address
        // it was handed.
        assertEquals(url, shadowOf(find(page2.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());
        settle();
        assertTrue(reports("10006").isEmpty());
    }

    @Test
    public void textLinkShowsItsDescriptionAndReports() throws Exception {
        Activity host = host();
        FrameLayout layout = new FrameLayout(host);
        host.setContentView(layout);
        // Text colour black and text size 14 are passed through. The position's description
        // becomes the link's text.
        RsSDK.getInstance().showAdTextLink(host, "10006", layout, Color.BLACK, 14);
        assertEquals("13", report("10006").get("ads_type"));
        assertEquals("新书《孤峰棋局》开播", find(layout, TextView.class).getText().toString());
    }

    @Test
    public void bookshelfAdComesFromTheNetworkThenTheCacheAndFailsWithoutAPlan() throws Exception {
        Activity host = host();
        List<Integer> got = new ArrayList<>();
        // Successes record their source and failures their negated code, so one list holds the
        // order of both kinds of answer.
        OnShujiaLisener listener = new OnShujiaLisener() {
            @Override
            public void onShujiaSuccess(Shujia shujia, int from) {
                got.add(from);
            }

            @Override
            public void onShujiaFail(int code) {
                got.add(-code);
            }
        };
        RsSDK.getInstance().showAdShujia(host, "10005", listener);
        AppTesting.waitFor(() -> got.size() == 1);
        RsSDK.getInstance().showAdShujia(host, "10005", listener);
        AppTesting.waitFor(() -> got.size() == 2);
        RsSDK.getInstance().showAdShujia(host, NONE, listener);
        AppTesting.waitFor(() -> got.size() == 3);
        // First from the network (1), then from the cache (2), then failure code 3 for the
        // position without a plan, stored as -3.
        assertEquals("[1, 2, -3]", got.toString());
        settle();
        List<Map<String, String>> sent = reports("10005");
        assertEquals("11", sent.get(0).get("ads_type"));
        assertEquals("0", sent.get(0).get("is_cache"));
        // The second report, for the cached answer, is marked is_cache 1, against 0 for the
        // network one.
        assertEquals("1", sent.get(1).get("is_cache"));
    }

    @Test
    public void mainScreenOffersAnUpdateOnlyForANewerVersion() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the looper for 1.5 seconds so the version check can answer. With the server's
        // version 1, which the finally block restores, no dialog appears.
        long until = System.currentTimeMillis() + 1500;
        AppTesting.waitFor(() -> System.currentTimeMillis() > until);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AppTesting.SERVER.setLatestVersion(2, "2.0");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            AppTesting.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(offer).getMessage().toString().contains("2.0"));
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A condition that is already true runs the main looper just once, so the click's
            // effects are delivered.
            AppTesting.waitFor(() -> true);
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(AppTesting.SERVER.url() + "/pages/update.html", view.getDataString());
        } finally {
            AppTesting.SERVER.setLatestVersion(1, "1.0");
        }
    }

    private static Activity host() {
        Activity host = start(Activity.class);
        // Each test's host initialises the SDK again; fresh() has set the SDK back before the
        // test.
        RsSDK.getInstance().init(host, "0");
        return host;
    }

    private static InterstitialDialogFragment dialog(Activity activity) {
        // Answers the first InterstitialDialogFragment attached to the activity, or null if there
        // is none.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof InterstitialDialogFragment) {
                return (InterstitialDialogFragment) fragment;
            }
        }
        return null;
    }

    private static int id(String name) {
        // getIdentifier answers 0 for an unknown name, and findViewById(0) then finds nothing.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The latest activity (or service) started of the given class. */
    private static Intent started(Class<?> type, boolean service) {
        Intent found = null;
        // getNext removes each intent as it reads it, so the loop empties the whole queue. Later
        // calls see only starts made after this one.
        for (Intent next; (next = service ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Keeps the first match in start order and goes on draining the rest.
            if (found == null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                found = next;
            }
        }
        // Fails with the class name as the message when nothing matching was started.
        assertNotNull(type.getName(), found);
        return found;
    }

    /** The first report of the position sent since the test began of an ad loaded since, once it has arrived. */
    private Map<String, String> report(String posId) throws Exception {
        AppTesting.waitFor(() -> !reports(posId).isEmpty());
        return reports(posId).get(0);
    }

    private List<Map<String, String>> reports(String posId) {
        List<Map<String, String>> all = AppTesting.SERVER.adReports();
        List<Map<String, String>> sent = new ArrayList<>();
        // Only the reports added since reportsSoFar ran are checked.
        for (Map<String, String> report : all.subList(reports, all.size())) {
            // an earlier test's dialog ad may still count down and report its close
            if (posId.equals(report.get("pos_id")) && Long.parseLong(report.get("start_load")) >= began) {
                sent.add(report);
            }
        }
        return sent;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Checks the view itself first, then each child depth-first, and answers the first match
        // or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
