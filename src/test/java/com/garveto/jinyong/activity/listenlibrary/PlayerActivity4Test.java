/*
 * Tests the player screen against a PlayerService that each test creates in device and destroys in
 * end. Media runs through the DeviceMediaPlayer shadow, and the service's binder is called
 * in-process to read its playing state, section index and seek position. listen starts
 * PlayerActivity4 the way the book page does and returns once the asked section plays. pick opens
 * the section list and hands its answer back, and asked and prompt take the DialogActivity the
 * service starts on the application. Playback time moves only when the main looper is idled, while
 * AppTesting.waitFor polls until a condition holds.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.IPlayerService;
import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.PlayerTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.activity.myself.data.BookmarkActivity;
import com.garveto.jinyong.eventBusEvent.DianMingPaySuccessEvent;
import com.garveto.jinyong.helper.FileHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.service.PlayerService;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.dao.DownloadInfo;
import com.lzy.okhttpserver.download.dao.DownloadInfoDao;
import com.lzy.okhttpserver.download.dao.DownloadSection;
import com.lzy.okhttpserver.download.dao.DownloadSectionDao;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.ui.widget.DanmakuView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTesting.DeviceMediaPlayer.class)
public class PlayerActivity4Test {
    private ServiceController<PlayerService> controller;
    /**
     * Binder of the service created in device; tests call it in-process for playing state, section
     * index and seek position in ms.
     */
    private IPlayerService service;

    @Before
    public void device() {
        controller = PlayerTesting.device();
        service = (IPlayerService) controller.get().onBind(null);
    }

    @After
    public void end() {
        // Each test gets a fresh service; destroying it here stops whatever the test left playing.
        controller.destroy();
    }

    /** The player as the book page's "listen" opens it. */
    private PlayerActivity4 listen(int bookId, int position, int offset) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity4.class)
                .putExtra("action", "start").putExtra("position", position).putExtra("offset", offset)
                .putExtra("bookid", bookId).putExtra("book_title", "秋水剑录（上）");
        PlayerActivity4 activity = Robolectric.buildActivity(PlayerActivity4.class, intent).setup().get();
        // Returns only once the service plays the asked section, so callers start from a known
        // index.
        AppTesting.waitFor(() -> service.isPlaying() && service.getCurrentPosition() == position);
        return activity;
    }

    private static String text(PlayerActivity4 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void streamsASectionAndItsButtonsDriveIt() throws Exception {
        final PlayerActivity4 activity = listen(1, 0, 0);
        AppTesting.waitFor(() -> text(activity, R.id.tv_play_title).equals("第00章 引子"));
        // Durations are in ms: section 0 lasts 30 s under the media shadow.
        assertEquals(30000, service.getDuration());
        assertFalse(activity.findViewById(R.id.iv_play_prev).isEnabled());

        // The play button toggles: the first click pauses, the second resumes.
        activity.findViewById(R.id.btn_play).performClick();
        AppTesting.waitFor(() -> !service.isPlaying());
        activity.findViewById(R.id.btn_play).performClick();
        AppTesting.waitFor(() -> service.isPlaying());

        // Idling the main looper for 10 s moves the shadowed playback, and with it the seek bar,
        // which counts ms, to at least 10000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        final SeekBar bar = (SeekBar) activity.findViewById(R.id.player_progress);
        AppTesting.waitFor(() -> bar.getProgress() >= 10000);
        // From at least 10000, a 5 s jump forward gives at least 15000; the jump back brings it
        // below 15000 again.
        activity.findViewById(R.id.iv_next_5s).performClick();
        AppTesting.waitFor(() -> service.getSeekPosition() >= 15000 && bar.getProgress() >= 15000);
        activity.findViewById(R.id.iv_pre_5s).performClick();
        AppTesting.waitFor(() -> service.getSeekPosition() < 15000);
        // Calling the listener with fromUser true acts like a drag to 20000 ms, which reaches the
        // service as a seek.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 20000, true);
        AppTesting.waitFor(() -> service.getSeekPosition() >= 20000);

        activity.findViewById(R.id.iv_play_next).performClick();
        AppTesting.waitFor(() -> service.getCurrentPosition() == 1 && service.isPlaying()
                && text(activity, R.id.tv_play_title).equals("第01章 下山"));
        // Next moved playback to section 1, so previous is enabled again and returns to section 0.
        activity.findViewById(R.id.iv_play_prev).performClick();
        AppTesting.waitFor(() -> service.getCurrentPosition() == 0 && service.isPlaying()
                && text(activity, R.id.tv_play_title).equals("第00章 引子"));
    }

    /** Opens the section list from the player, taps a row and hands the list's answer back. */
    private ListViewActivity pick(PlayerActivity4 player, int row) {
        player.findViewById(R.id.tv_play_list).performClick();
        // The section list's answer comes back under request code 2.
        ShadowActivity.IntentForResult opened = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(2, opened.requestCode);
        ListViewActivity list = Robolectric.buildActivity(ListViewActivity.class, opened.intent).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.section_list);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // A row that plays finishes the list with a result, while a locked row opens a dialog and
        // leaves the list open. The result is therefore passed back only in the first case.
        if (list.isFinishing()) {
            shadowOf(player).receiveResult(opened.intent, shadowOf(list).getResultCode(),
                    shadowOf(list).getResultIntent());
        }
        return list;
    }

    @Test
    public void theSectionListPlaysAPickAndALockedOneOnceBoughtToTheEndOfTheBook() throws Exception {
        // The account holds 5, which pays for the section bought below and leaves 0.
        String name = PlayerTesting.logIn(5);
        final PlayerActivity4 activity = listen(1, 0, 0);
        pick(activity, 1);
        AppTesting.waitFor(() -> service.getCurrentPosition() == 1 && service.isPlaying());

        ListViewActivity list = pick(activity, 3);
        // Row 3 is locked, so the list stays open under the purchase dialog.
        assertFalse(list.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        AppTesting.waitFor(() -> AppTesting.SERVER.balance(name) == 0);
        // Waits 1.5 s of wall-clock time, not looper time, before picking row 3 a second time.
        final long reloaded = System.currentTimeMillis() + 1500;
        AppTesting.waitFor(() -> System.currentTimeMillis() > reloaded);
        pick(activity, 3);
        AppTesting.waitFor(() -> service.getCurrentPosition() == 3 && service.isPlaying()
                && text(activity, R.id.tv_play_title).equals("第03章 客栈"));
        // Section 3 is the last of the book, so next is disabled.
        assertFalse(activity.findViewById(R.id.iv_play_next).isEnabled());

        // 41 s on the looper runs past the end of section 3. At the end of the book the player
        // closes with the section_finish toast, and the service stops on that section instead of
        // moving on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        AppTesting.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.section_finish), ShadowToast.getTextOfLatestToast());
        assertEquals(3, service.getCurrentPosition());
        assertFalse(service.isPlaying());
    }

    @Test
    public void theEndOfSectionTimerStopsPlaybackWhenTheSectionEnds() throws Exception {
        final PlayerActivity4 activity = listen(1, 0, 0);
        activity.findViewById(R.id.tv_play_time).performClick();
        TimerActivity cancelled = Robolectric.buildActivity(TimerActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // Cancelling returns RESULT_CANCELED, which is never passed back to the player, so no
        // timer is set.
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        activity.findViewById(R.id.tv_play_time).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, opened.intent).setup().get();
        ((RadioGroup) timer.findViewById(R.id.timer_group)).getChildAt(8).performClick();
        // Clicking child 8 of the radio group finishes the timer at once; its result is then
        // handed to the player by hand.
        assertTrue(timer.isFinishing());
        shadowOf(activity).receiveResult(opened.intent, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
        final TextView countdown = (TextView) activity.findViewById(R.id.tv_play_timing);
        AppTesting.waitFor(() -> countdown.getVisibility() == View.VISIBLE && countdown.getText().toString().startsWith("00:"));

        // 31 s passes the 30 s of section 0, so playback stops where the section ends instead of
        // going on to section 1. The static PlayerActivity4.mCheckedId reads 0 afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AppTesting.waitFor(() -> !service.isPlaying());
        assertEquals(0, service.getCurrentPosition());
        assertEquals(0, PlayerActivity4.mCheckedId);
    }

    @Test
    public void danmakuLoadPerSectionFromTheOpeningOffsetShowHideAndOneIsSent() throws Exception {
        PlayerTesting.logIn(0);
        // Posted before the player opens, so the item is already on the server when the next
        // section's danmaku load.
        AppTesting.send(cb -> HttpHelper.addBookBarrage(102, 2, "下山了", cb));
        // Opens section 0 at offset 5; only "好听" is expected in the view.
        final PlayerActivity4 activity = listen(1, 0, 5);
        final DanmakuView danmaku = (DanmakuView) activity.findViewById(R.id.book_danmu);
        AppTesting.waitFor(() -> danmaku.isPrepared() && texts(danmaku).equals("[好听]"));

        // Each click flips the view's visibility and switches the button's label between start_dan
        // and close_dan.
        activity.findViewById(R.id.tv_danmu).performClick();
        assertFalse(danmaku.isShown());
        assertEquals(activity.getString(R.string.start_dan), text(activity, R.id.tv_danmu));
        activity.findViewById(R.id.tv_danmu).performClick();
        assertTrue(danmaku.isShown());
        assertEquals(activity.getString(R.string.close_dan), text(activity, R.id.tv_danmu));

        activity.findViewById(R.id.tv_play_dan).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_comment).getVisibility());
        ((EditText) activity.findViewById(R.id.et_comment)).setText("一剑光寒");
        activity.findViewById(R.id.btn_commit).performClick();
        // The sent text is in the view right after the click, before the server has it; the server
        // check that follows polls for it.
        assertTrue(texts(danmaku).contains("一剑光寒"));
        AppTesting.waitFor(() -> AppTesting.call("GET", "/api/v2/danmu?section_id=101", null).contains("一剑光寒"));

        activity.findViewById(R.id.iv_play_next).performClick();
        // After next, the view holds only section 1's items, so the earlier ones are not carried
        // over.
        AppTesting.waitFor(() -> service.getCurrentPosition() == 1 && danmaku.isPrepared()
                && texts(danmaku).equals("[下山了]"));
    }

    /**
     * Reads the view's private danmakus field by reflection and formats the item texts with
     * List.toString. A null field gives "[]", and one item "好听" gives "[好听]".
     */
    private static String texts(DanmakuView view) {
        List<String> texts = new ArrayList<String>();
        Danmakus items = ReflectionHelpers.getField(view, "danmakus");
        for (BaseDanmaku item : items == null ? new ArrayList<BaseDanmaku>() : items.getItems()) {
            texts.add(String.valueOf(item.text));
        }
        return texts.toString();
    }

    @Test
    public void aBookmarkAtTheCurrentSecondNeedsALogin() throws Exception {
        final PlayerActivity4 activity = listen(1, 0, 0);
        // Logged out, this click only brings up the login prompt dialog.
        activity.findViewById(R.id.tv_play_tap).performClick();
        assertEquals(activity.getString(R.string.label_register_or_login),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString());

        PlayerTesting.logIn(0);
        // 12 s into section 0, the bookmark is saved with offset 12, in seconds, as the server's
        // list then shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        activity.findViewById(R.id.tv_play_tap).performClick();
        AppTesting.waitFor(() -> activity.getString(R.string.dialog_bookmark_success).equals(ShadowToast.getTextOfLatestToast()));
        String bookmarks = AppTesting.call("GET", "/api/v2/account/bookmarks", null);
        // The response is passed as the assertion message, so a failure prints what the server
        // returned.
        assertTrue(bookmarks, bookmarks.contains("\"offset\":12,") && bookmarks.contains("\"id\":101,"));
    }

    @Test
    public void progressIsSavedAndTheBookPageAndTheTitleBarResumeIt() throws Exception {
        PlayerTesting.logIn(0);
        PlayerActivity4 activity = listen(1, 1, 0);
        // Pausing after 12 s saves offset 12, both in the server's history for book 1 and under
        // FLOAT_PLAY_offset in SPUtils.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        activity.findViewById(R.id.btn_play).performClick();
        AppTesting.waitFor(() -> AppTesting.call("GET", "/api/v2/books/1/history", null).contains("\"offset\":12,"));
        assertEquals(12, SPUtils.getInstance(activity).getInt("FLOAT_PLAY_offset", 0));

        BookDetailsActivity book = Robolectric.buildActivity(BookDetailsActivity.class,
                new Intent().putExtra("bookId", 1).putExtra("title", "秋水剑录（上）")).setup().get();
        final TextView listen = (TextView) book.findViewById(R.id.book_details_tv_audition);
        // The click is sent only once the button has a listener.
        AppTesting.waitFor(() -> shadowOf(listen).getOnClickListener() != null);
        listen.performClick();
        AppTesting.waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        Intent resume = shadowOf(book).getNextStartedActivity();
        // The book page resumes from the saved progress: section 1 at 12 s.
        assertEquals("start", resume.getStringExtra("action"));
        assertEquals(1, resume.getIntExtra("position", -1));
        assertEquals(12, resume.getIntExtra("offset", -1));

        PlayerService.mPlayModle = 0;
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        main.findViewById(R.id.img_play).performClick();
        Intent reopen = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity4.class.getName(), reopen.getComponent().getClassName());
        assertEquals(1, reopen.getIntExtra("position", -1));
        assertEquals(12, reopen.getIntExtra("offset", -1));
        // The reopened player seeks to 12 s, that is 12000 ms, on section 1.
        Robolectric.buildActivity(PlayerActivity4.class, reopen).setup();
        AppTesting.waitFor(() -> service.isPlaying() && service.getCurrentPosition() == 1
                && service.getSeekPosition() >= 12000);

        // Five more seconds of playback, then destroying MainActivity, saves offset 17: the 12 s
        // resumed plus 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        app.destroy();
        AppTesting.waitFor(() -> AppTesting.call("GET", "/api/v2/books/1/history", null).contains("\"offset\":17,"));
    }

    @Test
    public void theNotificationsButtonsDriveThePlayer() throws Exception {
        listen(1, 0, 0);
        Notification shown = shadowOf(controller.get()).getLastForegroundNotification();
        // Inflates the notification's RemoteViews into real views so their buttons can be clicked.
        View bar = shown.contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("秋水剑录（上）", ((TextView) bar.findViewById(R.id.tv_notifi_play_title)).getText().toString());
        assertEquals("引子", ((TextView) bar.findViewById(R.id.tv_notifi_play_content)).getText().toString());

        // On the first section, previous pauses playback with the first-chapter toast and stays on
        // section 0; the stop button toggles playback.
        bar.findViewById(R.id.iv_notifi_play_pre).performClick();
        AppTesting.waitFor(() -> !service.isPlaying());
        assertEquals("已经是第一章", ShadowToast.getTextOfLatestToast());
        assertEquals(0, service.getCurrentPosition());
        bar.findViewById(R.id.iv_notifi_play_stop).performClick();
        AppTesting.waitFor(() -> service.isPlaying());
        bar.findViewById(R.id.iv_notifi_play_next).performClick();
        AppTesting.waitFor(() -> service.getCurrentPosition() == 1 && service.isPlaying());
        bar.findViewById(R.id.iv_notifi_play_stop).performClick();
        AppTesting.waitFor(() -> !service.isPlaying());
        bar.findViewById(R.id.iv_notifi_play_stop).performClick();
        AppTesting.waitFor(() -> service.isPlaying());
        bar.findViewById(R.id.iv_notifi_play_pre).performClick();
        AppTesting.waitFor(() -> service.getCurrentPosition() == 0 && service.isPlaying());
        // Deleting the notification stops playback and removes the foreground notification.
        bar.findViewById(R.id.ll_notifi_play_del).performClick();
        AppTesting.waitFor(() -> !service.isPlaying());
        assertEquals(null, shadowOf(controller.get()).getLastForegroundNotification());
    }

    /** The prompt PlayerService opens (DialogActivity, a new task from the service). */
    private DialogActivity asked() throws Exception {
        // The prompt is started from the service on the application. peek waits without consuming
        // the intent, which the next line takes.
        AppTesting.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(DialogActivity.class, started).setup().get();
    }

    /** The prompt answered yes. */
    private DialogActivity prompt() throws Exception {
        DialogActivity dialog = asked();
        AppTesting.confirm();
        return dialog;
    }

    @Test
    public void aPaidSectionIsRefusedLoggedOutOrLeftUntilBoughtThenPlays() throws Exception {
        final PlayerActivity4 activity = listen(1, 1, 0);
        activity.findViewById(R.id.iv_play_next).performClick();
        // Logged out, confirming the prompt only shows the login toast, and playback stays on
        // section 1.
        prompt();
        assertEquals(activity.getString(R.string.label_register_or_login), ShadowToast.getTextOfLatestToast());
        AppTesting.waitFor(() -> service.getCurrentPosition() == 1);
        activity.findViewById(R.id.iv_play_next).performClick();
        // Touching the prompt instead of answering it also leaves playback on section 1.
        asked().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppTesting.waitFor(() -> service.getCurrentPosition() == 1);

        String name = PlayerTesting.logIn(0);
        activity.findViewById(R.id.iv_play_next).performClick();
        prompt();
        // With a balance of 0, the purchase fails with the insufficient-balance toast, and the
        // player stays paused on section 1.
        AppTesting.waitFor(() -> "朗币余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        AppTesting.waitFor(() -> text(activity, R.id.tv_play_title).equals("第01章 下山"));
        assertEquals(1, service.getCurrentPosition());
        assertFalse(service.isPlaying());

        // After a credit of 5, the same steps buy section 2 for the whole 5 and play it.
        AppTesting.SERVER.credit(name, 5);
        activity.findViewById(R.id.iv_play_next).performClick();
        prompt();
        AppTesting.waitFor(() -> service.getCurrentPosition() == 2 && service.isPlaying()
                && text(activity, R.id.tv_play_title).equals("第02章 渡口"));
        assertEquals(0, AppTesting.SERVER.balance(name));
    }

    @Test
    public void onMobileDataThePlayerAsksFirst() throws Exception {
        // On mobile data the service asks before it streams; playback starts only after the yes.
        PlayerTesting.network(ConnectivityManager.TYPE_MOBILE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity4.class)
                .putExtra("action", "start").putExtra("position", 0).putExtra("bookid", 2);
        Robolectric.buildActivity(PlayerActivity4.class, intent).setup();
        prompt();
        AppTesting.waitFor(() -> service.isPlaying() && service.getCurrentPosition() == 0);
    }

    /** The player as the downloads page opens a downloaded section. */
    private ActivityController<PlayerActivity4> download(int bookId, int position) {
        // Same as listen, but with action download and no offset extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity4.class)
                .putExtra("action", "download").putExtra("position", position).putExtra("bookid", bookId);
        return Robolectric.buildActivity(PlayerActivity4.class, intent).setup();
    }

    @Test
    public void aDownloadedPaidSectionPlaysDecryptedFromItsFileOnceLoggedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The bytes come from a fixed seed, so each run writes the same audio. They are encrypted
        // with FileHelper.encryption into 502.audio, the file the download row points to.
        byte[] audio = new byte[8044];
        new Random(502).nextBytes(audio);
        File plain = new File(app.getCacheDir(), "502.wav");
        File saved = new File(app.getCacheDir(), "502.audio");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            out.write(audio);
        }
        assertTrue(FileHelper.encryption(plain, saved));
        DownloadSection section = new DownloadSection();
        section.setSectionId(502);
        new DownloadSectionDao(app).create(section);
        DownloadInfo info = new DownloadInfo();
        info.setTargetPath(saved.getAbsolutePath());
        // The row is marked FINISH and linked to section 502, so the player finds a completed
        // download for it.
        info.setState(DownloadManager.FINISH);
        info.setDownloadSection(section);
        DownloadInfoDao downloads = new DownloadInfoDao(app);
        downloads.create(info);
        File decrypted = new File(app.getCacheDir(), "temp.mp3");
        // The media shadow plays only sources registered with it. Registering the decrypted path,
        // temp.mp3 in the cache, with a 1000 ms duration and no preparation delay lets the
        // decrypted file play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(decrypted.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        try {
            ActivityController<PlayerActivity4> refused = download(5, 1);
            // Logged out, the player closes with the login_listen toast.
            AppTesting.waitFor(refused.get()::isFinishing);
            assertEquals(app.getString(R.string.login_listen), ShadowToast.getTextOfLatestToast());
            refused.destroy();

            PlayerTesting.logIn(0);
            final PlayerActivity4 activity = download(5, 1).get();
            AppTesting.waitFor(() -> service.isPlaying() && text(activity, R.id.tv_play_title).equals("第01章 收官"));
            // Decryption must restore exactly the bytes that were encrypted.
            assertArrayEquals(audio, Files.readAllBytes(decrypted.toPath()));
        } finally {
            // The download row is deleted even when an assertion above fails.
            downloads.delete(info);
        }
    }

    @Test
    public void moreOpensTheSheetForTheBookAndItsBookmarks() throws Exception {
        PlayerTesting.logIn(0);
        PlayerActivity4 activity = listen(1, 0, 0);
        activity.findViewById(R.id.img_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(1, more.getIntExtra("bookId", 0));
        // The sheet gets the book id and the current section's id; section 0 of book 1 has id 102
        // on the test server.
        assertEquals(102, more.getIntExtra("sectionId", 0));
        MoreActivity sheet = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        sheet.findViewById(R.id.tv_bookmark_list).performClick();
        assertEquals(BookmarkActivity.class.getName(),
                shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPaymentElsewhereRefreshesThePlayersSections() throws Exception {
        PlayerTesting.logIn(5);
        final PlayerActivity4 activity = listen(1, 0, 0);
        // Buys section 104 straight on the server, not through the player, then posts the
        // pay-success event for the player to pick up.
        AppTesting.call("POST", "/api/v2/account/buy", new JSONObject().put("product_type", "section").put("product_id", 104));
        EventBus.getDefault().post(new DianMingPaySuccessEvent(0));
        final long reloaded = System.currentTimeMillis() + 1500;
        AppTesting.waitFor(() -> System.currentTimeMillis() > reloaded);
        // Row 3 now finishes the list, so it plays instead of asking for a purchase.
        assertTrue(pick(activity, 3).isFinishing());
        AppTesting.waitFor(() -> service.getCurrentPosition() == 3 && service.isPlaying());
    }

    @Test
    public void theTitleBarAndTheNotificationReopenTheRunningPlayerWhereItIs() throws Exception {
        listen(1, 1, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_play).performClick();
        Intent reopen = shadowOf(main).getNextStartedActivity();
        // With the service already playing, the title bar's play button reopens the player with
        // action second.
        assertEquals("second", reopen.getStringExtra("action"));
        shadowOf(controller.get()).getLastForegroundNotification().contentIntent.send();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(reopen.getFlags(), tapped.getFlags());
        for (Intent intent : new Intent[]{reopen, tapped}) {
            final PlayerActivity4 activity = Robolectric.buildActivity(PlayerActivity4.class, intent).setup().get();
            final SeekBar bar = (SeekBar) activity.findViewById(R.id.player_progress);
            // Each reopen shows section 1 with progress of at least 8 s, continuing from where
            // playback already is; the service is still playing afterwards.
            AppTesting.waitFor(() -> text(activity, R.id.tv_play_title).equals("第01章 下山") && bar.getProgress() >= 8000);
        }
        assertTrue(service.isPlaying());
    }
}
