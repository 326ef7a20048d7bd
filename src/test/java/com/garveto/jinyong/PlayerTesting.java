package com.garveto.jinyong;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garveto.jinyong.service.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import android.animation.ValueAnimator;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for playback: what a device gives the player under Robolectric. Call device() at
 * the start of each test (Robolectric resets all of it between tests).
 */
public final class PlayerTesting {

    /**
     * A device on Wi-Fi whose MediaPlayer reads the server's audio (its length), whose clock moves
     * only when a test moves it (no animation frames run it on), and which runs PlayerService
     * afresh (as in a new process), so that binding to it hands out its binder. Destroy the
     * service at the end of the test.
     */
    public static ServiceController<PlayerService> device() {
        PlayerService.mPlayModle = 0;
        PlayerService.isPlay = false;
        PlayerService.mBookId = -1;
        PlayerService.currentPosition = -1;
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

    private PlayerTesting() {
    }
}
