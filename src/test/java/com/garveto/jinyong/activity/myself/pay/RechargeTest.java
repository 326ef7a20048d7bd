/*
 * Tests for the recharge centre. The list of four products is shown, a product row leads to the
 * pay-way screen with that product's extras, and the footer leads either to the recharge-code
 * screen or, when logged out, to login. Logged out, tapping a product row shows the login prompt
 * instead of starting a screen.
 */
package com.garveto.jinyong.activity.myself.pay;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.password.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.garveto.jinyong.AppTesting.*;
import static com.garveto.jinyong.activity.myself.Screens.fromMyself;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Test
    public void rechargeCentreListsProductsAndLeadsToPayWaysAndRechargeCode() throws Exception {
        signUp();
        // The intent sent for the account-money row must lead to the recharge centre, and it is
        // then used to start that screen.
        Intent intent = fromMyself(R.id.ll_accound_money);
        assertEquals(RechargeCenterActivity.class.getName(), intent.getComponent().getClassName());
        final RechargeCenterActivity centre = start(RechargeCenterActivity.class, intent);
        final ListView list = (ListView) centre.findViewById(R.id.recharge_center_listview);
        // The products load asynchronously, so the test waits until the adapter holds all four.
        AppTesting.waitFor(() -> list.getAdapter().getCount() == 4);
        // A manual layout creates the child row views that getChildAt and texts read.
        list.layout(0, 0, 480, 1600);
        String rows = texts(list);
        assertTrue(rows, rows.contains("60朗币|充值6元得60朗币|￥6.00|"));

        // Row 2 is the 30-yuan product, whose id 2 and price 30.0 match what PayWayTest uses.
        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent payWay = next(centre);
        assertEquals(PayWayActivity.class.getName(), payWay.getComponent().getClassName());
        assertEquals(2, payWay.getIntExtra("productId", -1));
        assertEquals(30.0, payWay.getDoubleExtra("price", 0), 0);
        assertEquals("充值30元得300朗币", payWay.getStringExtra("descriptor"));

        // When logged in, the footer reads as the recharge-code label.
        TextView footer = (TextView) centre.findViewById(R.id.recharge_login);
        assertEquals(centre.getString(R.string.label_recharge_code), footer.getText().toString());
        footer.performClick();
        assertEquals(RechargeCodeActivity.class.getName(), next(centre).getComponent().getClassName());
    }

    @Test
    public void loggedOutTheCentreAsksForLoginAndTheFooterRowBuysNothing() throws Exception {
        // No sign-up here, so the centre runs logged out.
        RechargeCenterActivity centre = start(RechargeCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeCenterActivity.class).putExtra("payMethod", 0));
        final ListView list = (ListView) centre.findViewById(R.id.recharge_center_listview);
        AppTesting.waitFor(() -> list.getAdapter().getCount() == 4);
        TextView footer = (TextView) centre.findViewById(R.id.recharge_login);
        assertEquals(centre.getString(R.string.label_login), footer.getText().toString());
        footer.performClick();
        assertEquals(LoginActivity.class.getName(), next(centre).getComponent().getClassName());
        // Logged out, a product tap shows the login prompt and starts no screen.
        list.performItemClick(null, 1, 0);
        assertTrue(dialogText().contains(centre.getString(R.string.label_register_or_login)));
        assertNull(shadowOf(centre).getNextStartedActivity());

        signUp();
        // Even after signing up, position 3 starts no screen.
        list.performItemClick(null, 3, 0);
        assertNull(shadowOf(centre).getNextStartedActivity());
    }
}
