/*
 * Tests the VIP screen's plan purchase with coins. The first attempt, with an empty balance, is
 * refused by the server; after the account is credited, the purchase succeeds and the screen shows
 * the new expiry date. The balance is checked both on the server and in the locally stored
 * account.
 */
package com.garveto.jinyong.activity.myself.vip;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import static com.garveto.jinyong.AppTesting.*;
import static com.garveto.jinyong.activity.myself.Screens.fromMyself;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VipSubscriptionTest {

    /** Taps the first plan's button and confirms. */
    private static void buyFirstPlan(ListView list) throws Exception {
        // Child 0 only exists after the list has been laid out, so callers must lay it out first.
        list.getChildAt(0).findViewById(R.id.tv_go_exchange).performClick();
        confirm();
    }

    @Test
    public void plansAreBoughtWithCoinsOnlyWhenTheAccountHasThem() throws Exception {
        String name = signUp();
        final VipSubscriptionActivity vip = start(VipSubscriptionActivity.class, fromMyself(R.id.vip_center));
        final ListView list = (ListView) vip.findViewById(R.id.member_benefits_listview);
        AppTesting.waitFor(() -> list.getAdapter().getCount() == 3);
        // A manual layout creates the plan rows that getChildAt returns.
        list.layout(0, 0, 480, 1600);
        assertEquals("月卡", text(list.getChildAt(0), R.id.tv_type));
        assertEquals(name, text(vip, R.id.tv_username));
        assertEquals(vip.getString(R.string.no_vip), text(vip, R.id.tv_vip_type));

        buyFirstPlan(list);
        assertEquals("朗币余额不足，请先充值", awaitToast());
        // The refused purchase leaves expired_at as the empty string.
        assertEquals("", DBHelper.getAccount().expired_at);

        // Crediting 50 and ending at 20 shows the monthly plan costs 30 coins.
        AppTesting.SERVER.credit(name, 50);
        buyFirstPlan(list);
        final TextView expiry = (TextView) vip.findViewById(R.id.tv_expired_at);
        AppTesting.waitFor(() -> expiry.getVisibility() == View.VISIBLE);
        assertEquals(vip.getString(R.string.toast_vip_success), toast());
        // The expiry is today plus 30 days, appended to the label.
        assertEquals(vip.getString(R.string.tv_expired_at) + LocalDate.now().plusDays(30), expiry.getText().toString());
        // Once the plan is bought, the "no VIP" label is hidden.
        assertEquals(View.GONE, vip.findViewById(R.id.tv_vip_type).getVisibility());
        assertEquals(20, AppTesting.SERVER.balance(name));
        assertEquals(20, DBHelper.getAccount().balance);
    }
}
