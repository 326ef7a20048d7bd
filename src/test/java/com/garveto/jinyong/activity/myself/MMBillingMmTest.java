/*
 * Follows a purchase through the MM billing screen, reached from the last row of the recharge
 * centre. It checks the single product listed, then waits for the billing SDK's delayed setup.
 * Ordering that product is refused, so the screen stays open and the account balance stays at
 * zero.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.pay.RechargeCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.garveto.jinyong.AppTesting.*;
import static com.garveto.jinyong.activity.myself.Screens.fromMyself;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MMBillingMmTest {

    @Test
    public void mmProductsOrderThroughTheBillingSdkWhichAnswersUnpaid() throws Exception {
        String name = signUp();
        RechargeCenterActivity centre = start(RechargeCenterActivity.class, fromMyself(R.id.ll_accound_money));
        ListView centreList = (ListView) centre.findViewById(R.id.recharge_center_listview);
        centreList.layout(0, 0, 480, 1600);
        assertTrue(texts(centreList).contains("移动MM支付"));
        // The MM entry is the last row in the recharge centre list.
        centreList.getChildAt(centreList.getChildCount() - 1).performClick();
        Intent intent = next(centre);
        assertEquals(MMBillingActivity.class.getName(), intent.getComponent().getClassName());

        MMBillingActivity mm = start(MMBillingActivity.class, intent);
        final ListView list = (ListView) mm.findViewById(R.id.recharge_center_listview);
        // Two rows here are one header and one product, as the joined texts show.
        AppTesting.waitFor(() -> list.getAdapter().getCount() == 2);
        list.layout(0, 0, 480, 1600);
        assertEquals("60朗币|话费充值60朗币|￥6.00|", texts(list));
        // the billing SDK is set up half a second after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Row 1 is the product; clicking it before the setup delay has passed would not reach the
        // billing SDK.
        list.performItemClick(list.getChildAt(1), 1, 0);
        // The refusal toast appears at once after the click, and settling shows the screen does
        // not close.
        assertEquals("订购失败", toast());
        settle();
        assertFalse(mm.isFinishing());
        assertEquals(0, AppTesting.SERVER.balance(name));
    }
}
