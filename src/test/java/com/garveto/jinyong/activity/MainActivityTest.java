/*
 * Drives MainActivity under Robolectric through three behaviours: the bottom tabs switch which of
 * four fragments, found by tag, is visible and what the title says; an account whose VIP has
 * lapsed gets a reminder whose negative button stores "don't remind again"; and Back asks before
 * exiting. The exit test counts SaveProgressEvent by registering the test object itself on the
 * default EventBus. It also turns System.exit into a catchable SecurityException so the JVM keeps
 * running. TABS, TAGS and the titles array are read in parallel, so entry i of each must describe
 * the same tab.
 */
package com.garveto.jinyong.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.eventBusEvent.SaveProgressEvent;
import com.garveto.jinyong.view.AlertView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Same order as TAGS and as R.array.titles: index 2 is the download radio button, the
     * DownloadFragment tag and the third title.
     */
    private static final int[] TABS = {R.id.radio_discovery, R.id.radio_listenlibrary,
            R.id.radio_download, R.id.radio_myself};
    private static final String[] TAGS = {"DiscoveryFragment", "ListenLibraryFragment",
            "DownloadFragment", "MyselfFragment"};

    @Test
    public void eachTabShowsItsFragmentAndTitleAndHidesTheOthers() throws Exception {
        // Guards that Robolectric built the app's own Application class, so the activity runs with
        // MyApplication's setup rather than a plain Application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        final MainActivity activity = start(MainActivity.class);
        String[] titles = activity.getResources().getStringArray(R.array.titles);
        for (int i = 0; i < TABS.length; i++) {
            activity.findViewById(TABS[i]).performClick();
            // The condition holds at once, so this call serves only for whatever waitFor does
            // before checking it.
            AppTesting.waitFor(() -> true);
            for (int j = 0; j < TAGS.length; j++) {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAGS[j]);
                // For tab i only fragment j == i may be visible, with the tag as the failure
                // message. After clicking radio_download (i = 2), DownloadFragment is shown and
                // the other three are hidden. A tag with no fragment added yet throws
                // NullPointerException here.
                assertEquals(TAGS[j], i == j, !fragment.isHidden());
            }
            TextView title = (TextView) activity.findViewById(R.id.text_title);
            assertEquals(titles[i], title.getText().toString());
        }
    }

    @Test
    public void anExpiredVipIsRemindedAndCanBeToldNotToRemindAgain() throws Exception {
        logIn("lapsed", "secret03");
        MainActivity activity = start(MainActivity.class);
        Dialog reminder = shownAlert(activity.getString(R.string.dialog_vip_msg));
        reminder.findViewById(R.id.alert_negative).performClick();
        // The flag defaults to true when absent, so reading false proves the negative button wrote
        // it.
        assertFalse(activity.getSharedPreferences("configuration.xml", Context.MODE_PRIVATE).getBoolean("vipAlert", true));
    }

    /**
     * Set only by the subscriber below, so it becomes true only if a SaveProgressEvent is posted
     * while this test is registered.
     */
    private boolean progressSaved;

    @Subscribe
    public void onSaveProgressEvent(SaveProgressEvent event) {
        progressSaved = true;
    }

    @Test
    public void backAsksBeforeExitingCancelStaysAndOkSavesTheProgressAndExits() throws Exception {
        MainActivity activity = start(MainActivity.class);
        pressBack(activity);
        shownAlert(activity.getString(R.string.label_exit)).findViewById(R.id.alert_negative).performClick();
        assertFalse(activity.isFinishing());
        // Registered only after the first alert was cancelled, so an event can only be credited to
        // the OK path.
        EventBus.getDefault().register(this);
        pressBack(activity);
        // Replaces the JVM's exit with an exception carrying the status. The empty checkPermission
        // lets every other permission check pass, so installing the manager changes nothing else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            shownAlert(activity.getString(R.string.label_exit)).findViewById(R.id.alert_positive).performClick();
            // Reached only if OK returned without calling System.exit.
            fail("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removed in finally so tests that run later in the same JVM exit and check
            // permissions normally.
            System.setSecurityManager(null);
        }
        // The event must already have been posted before System.exit threw, because the exception
        // ends the rest of the click handler.
        assertTrue(progressSaved);
    }

    /** The Back key pressed and let go, as a device sends it. */
    private static void pressBack(Activity activity) {
        // Down and then up, as a device sends them; the main looper is idled afterwards so that
        // the alert posted by the Back handling is actually shown.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alert with this message shown last. */
    private static Dialog shownAlert(String message) {
        // Walks every dialog shown so far and keeps the last match. After Back is pressed a second
        // time, this picks the newer exit alert over the cancelled one.
        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertView && message.equals(((TextView) dialog.findViewById(R.id.alert_message)).getText().toString())) {
                shown = dialog;
            }
        }
        assertNotNull("no dialog says " + message, shown);
        return shown;
    }
}
