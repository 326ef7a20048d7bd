package com.garveto.jinyong.activity.discovery;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.vending.billing.IPlayerService;
import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.PlayerTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.service.PlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTesting.DeviceMediaPlayer.class)
public class PlayerActivity5Test {
    private ServiceController<PlayerService> controller;
    private IPlayerService service;

    @BeforeClass
    public static void server() {
        AppTesting.SERVER.url();
    }

    @Before
    public void device() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        controller = PlayerTesting.device();
        service = (IPlayerService) controller.get().onBind(null);
    }

    @After
    public void end() {
        controller.destroy();
    }

    private static String text(PlayerActivity5 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheLiveProgrammeFromItsOffset() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity5.class)
                .putExtra("action", "live").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PlayerActivity5 activity = Robolectric.buildActivity(PlayerActivity5.class, intent).setup().get();
        AppTesting.waitFor(() -> service.isPlaying() && ((CheckBox) activity.findViewById(R.id.btn_play)).isChecked());
        System.out.println("LIVE " + text(activity, R.id.tv_play_title) + " " + service.getSeekPosition() + " " + text(activity, R.id.text_title));
    }
}
