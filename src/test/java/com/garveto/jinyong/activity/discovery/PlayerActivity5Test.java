/*
 * Tests PlayerActivity5 in live mode against PlayerService and the test server. device() gives
 * each test a fresh service and keeps its binder as IPlayerService, so the test can query playing
 * state and seek position directly. live() opens the player as a live programme's cell does and
 * waits until the service plays and the play checkbox is checked. end() dereferences player, so
 * every test must call live() before it finishes.
 */
package com.garveto.jinyong.activity.discovery;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.vending.billing.IPlayerService;
import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.PlayerTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.listenlibrary.MoreActivity;
import com.garveto.jinyong.activity.listenlibrary.TimerActivity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.service.PlayerService;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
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
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.ui.widget.DanmakuView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTesting.DeviceMediaPlayer.class)
public class PlayerActivity5Test {
    private ServiceController<PlayerService> controller;
    private IPlayerService service;
    private ActivityController<PlayerActivity5> player;

    @Before
    public void device() {
        controller = PlayerTesting.device();
        // The cast holds because onBind hands back the service's binder object itself, which
        // implements the AIDL interface.
        service = (IPlayerService) controller.get().onBind(null);
    }

    @After
    public void end() {
        // Takes the activity down in lifecycle order before the service it is bound to is
        // destroyed.
        player.pause().stop().destroy();
        controller.destroy();
    }

    private static String text(PlayerActivity5 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The live player as a live programme's cell opens it. */
    private PlayerActivity5 live() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity5.class)
                .putExtra("action", "live").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        player = Robolectric.buildActivity(PlayerActivity5.class, intent).setup();
        final PlayerActivity5 activity = player.get();
        AppTesting.waitFor(() -> service.isPlaying() && ((CheckBox) activity.findViewById(R.id.btn_play)).isChecked());
        return activity;
    }

    /** The programme's schedule entry on at the time, or null. */
    private static JSONObject on(JSONObject programme, long at) throws Exception {
        // Parses start and end in TimeHelper's format with a fixed US locale. The interval is
        // start-inclusive and end-exclusive, so at exactly an end time the next entry matches.
        // Null when no entry is on.
        SimpleDateFormat time = new SimpleDateFormat(TimeHelper.TIME_FORMAT, Locale.US);
        JSONArray schedules = programme.getJSONArray("schedules");
        for (int i = 0; i < schedules.length(); i++) {
            JSONObject schedule = schedules.getJSONObject(i);
            if (time.parse(schedule.getString("start")).getTime() <= at
                    && at < time.parse(schedule.getString("end")).getTime()) {
                return schedule;
            }
        }
        return null;
    }

    @Test
    public void playsTheLiveProgrammeFromItsOffsetAndItsButtonsDriveIt() throws Exception {
        JSONObject programme = new JSONObject(AppTesting.call("GET", "/api/v2/today/current_program", null));
        long now = System.currentTimeMillis();
        JSONObject schedule = on(programme, now);
        long end = new SimpleDateFormat(TimeHelper.TIME_FORMAT, Locale.US).parse(schedule.getString("end")).getTime();
        // If the current entry ends within 3 s, the player might open on the next one. The test
        // sleeps until 500 ms past the end and refetches: with 1200 ms left it sleeps 1700 ms.
        if (end - now < 3000) {
            Thread.sleep(end - now + 500);
            programme = new JSONObject(AppTesting.call("GET", "/api/v2/today/current_program", null));
            now = System.currentTimeMillis();
            schedule = on(programme, now);
        }
        long start = new SimpleDateFormat(TimeHelper.TIME_FORMAT, Locale.US).parse(schedule.getString("start")).getTime();
        final PlayerActivity5 activity = live();
        long then = System.currentTimeMillis();
        JSONObject section = schedule.getJSONObject("section");
        // Chapter numbers are zero-padded to two digits: number 7 with title T reads "第07章 T".
        assertEquals(String.format("第%02d章 %s", section.getInt("number"), section.getString("title")),
                text(activity, R.id.tv_play_title));
        int offset = service.getSeekPosition();
        // The seek position must fall between the time elapsed at fetch minus 2 s and the time
        // elapsed at opening plus 2 s. With start 60000 ms before now and the player opened 500 ms
        // later, that is from 58000 to 62500.
        assertTrue(offset + " from " + (now - start), offset > now - start - 2000 && offset < then - start + 2000);
        assertEquals(programme.getJSONObject("book").getString("title"), text(activity, R.id.text_title));

        // The first click unchecks at once and stops the service soon after; the second click must
        // restart both.
        activity.findViewById(R.id.btn_play).performClick();
        assertFalse(((CheckBox) activity.findViewById(R.id.btn_play)).isChecked());
        AppTesting.waitFor(() -> !service.isPlaying());
        activity.findViewById(R.id.btn_play).performClick();
        AppTesting.waitFor(() -> service.isPlaying() && ((CheckBox) activity.findViewById(R.id.btn_play)).isChecked());

        activity.findViewById(R.id.tv_play_time).performClick();
        // The player is paused while the timer activity covers it and resumed after its result is
        // delivered, as on a device. The third option's result must then show a countdown
        // beginning "09:".
        player.pause();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, opened.intent).setup().get();
        ((RadioGroup) timer.findViewById(R.id.timer_group)).getChildAt(2).performClick();
        shadowOf(activity).receiveResult(opened.intent, shadowOf(timer).getResultCode(), shadowOf(timer).getResultIntent());
        player.resume();
        final TextView countdown = (TextView) activity.findViewById(R.id.tv_play_timing);
        AppTesting.waitFor(() -> countdown.getVisibility() == View.VISIBLE && countdown.getText().toString().startsWith("09:"));

        activity.findViewById(R.id.img_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        // More is opened with tag 2 and the live book's id from the same programme JSON.
        assertEquals(2, more.getIntExtra("tag", 0));
        assertEquals(programme.getJSONObject("book").getInt("id"), more.getIntExtra("bookId", 0));
    }

    @Test
    public void liveDanmakuArriveAndGoOutOverTheSocketAlsoAfterAPauseUntilHidden() throws Exception {
        final List<String> heard = new CopyOnWriteArrayList<String>();
        // A second socket client on LIVEURL acts as another listener. Its messages go into a
        // CopyOnWriteArrayList because the socket thread adds while the test thread reads.
        WebSocketClient listener = new WebSocketClient(new URI(HttpHelper.LIVEURL), new Draft_17()) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                heard.add(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception e) {
            }
        };
        // Blocks until the handshake completes or fails, so the test never sends on a closed
        // socket.
        assertTrue(listener.connectBlocking());
        try {
            final PlayerActivity5 activity = live();
            final DanmakuView danmaku = (DanmakuView) activity.findViewById(R.id.book_danmu);
            AppTesting.waitFor(danmaku::isPrepared);
            // Pausing and resuming makes the player reopen its socket, so the checks below cover
            // delivery after a pause.
            player.pause().resume();
            // The server counts the reopened socket a moment after its handshake: say it again until heard.
            final long[] again = {0};
            AppTesting.waitFor(() -> {
                if (texts(danmaku).contains("大侠来了")) {
                    return true;
                }
                if (System.currentTimeMillis() > again[0]) {
                    listener.send("大侠来了");
                    again[0] = System.currentTimeMillis() + 500;
                }
                return false;
            });

            activity.findViewById(R.id.tv_play_dan).performClick();
            ((EditText) activity.findViewById(R.id.et_comment)).setText("好");
            activity.findViewById(R.id.btn_commit).performClick();
            // A sent comment must reach both the other listener and the player's own danmaku view.
            AppTesting.waitFor(() -> heard.contains("好") && texts(danmaku).contains("好"));

            // Hiding danmaku switches the label to start_dan. A message sent afterwards must still
            // be absent after a one-second wait.
            activity.findViewById(R.id.tv_danmu).performClick();
            assertFalse(danmaku.isShown());
            assertEquals(activity.getString(R.string.start_dan), text(activity, R.id.tv_danmu));
            listener.send("没人听见");
            final long quiet = System.currentTimeMillis() + 1000;
            AppTesting.waitFor(() -> System.currentTimeMillis() > quiet);
            assertFalse(texts(danmaku).contains("没人听见"));
        } finally {
            // Closed in finally so the socket does not outlive a failing test.
            listener.closeBlocking();
        }
    }

    private static String texts(DanmakuView view) {
        List<String> texts = new ArrayList<String>();
        // Reads the view's private danmakus field; before any item is added it is null, which
        // yields "[]".
        Danmakus items = ReflectionHelpers.getField(view, "danmakus");
        for (BaseDanmaku item : items == null ? new ArrayList<BaseDanmaku>() : items.getItems()) {
            texts.add(String.valueOf(item.text));
        }
        return texts.toString();
    }
}
