package com.garveto.jinyong;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garveto.jinyong.activity.discovery.PlayerActivity5;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.service.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for playback: what a device gives the player under Robolectric. Call device() at
 * the start of each test (Robolectric resets all of it between tests), in a test class configured
 * with @Config(shadows = PlayerTesting.DeviceMediaPlayer.class).
 */
public final class PlayerTesting {

    /**
     * A device on Wi-Fi whose MediaPlayer reads the server's audio (its length), with animations
     * off (their frames would run the clock on), nobody logged in, and the app as a new process
     * has it (the static state that tests in the same JVM share is reset): PlayerService runs
     * afresh, so that binding to it hands out its binder. Destroy the service at the end of the
     * test.
     */
    public static ServiceController<PlayerService> device() {
        PlayerService.mPlayModle = 0;
        PlayerService.isPlay = false;
        PlayerService.mBookId = -1;
        PlayerService.currentPosition = -1;
        PlayerActivity4.mCheckedId = 0;
        PlayerActivity5.mCheckedId = 0;
        ReflectionHelpers.setStaticField(SPUtils.class, "mSp", null);
        DBHelper.clearAccount();
        network(ConnectivityManager.TYPE_WIFI);
        ValueAnimator.setDurationScale(0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (Map.Entry<String, Integer> audio : AppTesting.SERVER.audio().entrySet()) {
                if (DataSource.toDataSource(audio.getKey()).equals(source)) {
                    return new ShadowMediaPlayer.MediaInfo(audio.getValue() * 1000, 0);
                }
            }
            return null;
        });
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.get().onBind(new Intent(app, PlayerService.class)));
        return service;
    }

    /** Connects to a network of the given type (TYPE_WIFI, TYPE_MOBILE), named as a device names it. */
    public static void network(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    /**
     * Signs a fresh account up on the server, credits it the coins and stores the login answer as
     * LoginActivity does. Answers the username.
     */
    public static String logIn(int coins) throws Exception {
        String name = AppTesting.signUp();
        AppTesting.SERVER.credit(name, coins);
        return name;
    }

    /**
     * MediaPlayer as on a device: asked for its duration before it has any audio, it reports an
     * error and answers 0 (Robolectric's shadow throws). Use with @Config(shadows = ...).
     */
    @Implements(MediaPlayer.class)
    public static class DeviceMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected int getDuration() {
            return getMediaInfo() == null ? 0 : super.getDuration();
        }
    }

    private PlayerTesting() {
    }
}
