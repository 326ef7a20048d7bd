package com.garveto.jinyong.activity.myself.vip;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.PayTesting;
import com.garveto.jinyong.helper.DBHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VipSubscriptionTest {

    @BeforeClass
    public static void server() {
        AppTesting.SERVER.url();
    }

    /** Taps the first plan's button and confirms. */
    private static void buyFirstPlan(ListView list) throws Exception {
        list.getChildAt(0).findViewById(R.id.tv_go_exchange).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
    }

    @Test
    public void plansAreBoughtWithCoinsOnlyWhenTheAccountHasThem() throws Exception {
        String name = PayTesting.signUp();
        Intent intent = PayTesting.fromMyself(R.id.vip_center);
        final VipSubscriptionActivity vip = Robolectric.buildActivity(VipSubscriptionActivity.class, intent).setup().get();
        final ListView list = (ListView) vip.findViewById(R.id.member_benefits_listview);
        AppTesting.waitFor(() -> list.getAdapter().getCount() == 3);
        list.layout(0, 0, 480, 1600);
        assertEquals("月卡", ((TextView) list.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());
        assertEquals(name, ((TextView) vip.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(vip.getString(R.string.no_vip), ((TextView) vip.findViewById(R.id.tv_vip_type)).getText().toString());

        buyFirstPlan(list);
        AppTesting.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("朗币余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        assertEquals("", DBHelper.getAccount().expired_at);

        AppTesting.SERVER.credit(name, 50);
        buyFirstPlan(list);
        final TextView expiry = (TextView) vip.findViewById(R.id.tv_expired_at);
        AppTesting.waitFor(() -> expiry.getVisibility() == View.VISIBLE);
        assertEquals(vip.getString(R.string.toast_vip_success), ShadowToast.getTextOfLatestToast());
        assertEquals(vip.getString(R.string.tv_expired_at) + LocalDate.now().plusDays(30), expiry.getText().toString());
        assertEquals(View.GONE, vip.findViewById(R.id.tv_vip_type).getVisibility());
        assertEquals(20, AppTesting.SERVER.balance(name));
        assertEquals(20, DBHelper.getAccount().balance);
    }
}
