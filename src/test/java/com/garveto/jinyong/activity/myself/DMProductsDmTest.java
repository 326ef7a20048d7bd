/*
 * Drives the DM product purchase under Robolectric, from the product list through the pay-way
 * screen to orders placed by both payment ways. Each step is checked against the AppTesting
 * server. The orders helper reads the server's order list and is polled until the expected orders
 * exist. The test ends by showing that neither WeChat path marks an order paid, so the account
 * balance stays at zero.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Intent;
import android.widget.ListView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.pay.PayWayActivity;
import com.garveto.jinyong.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.garveto.jinyong.AppTesting.*;
import static com.garveto.jinyong.activity.myself.Screens.fromMyself;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DMProductsDmTest {

    /**
     * Counts the server's orders whose "way" matches the argument, and fails at once if any such
     * order is marked paid. Polling it under waitFor therefore both waits for a new order and
     * checks that it is unpaid.
     */
    private static int orders(String way) {
        int count = 0;
        for (Map<String, Object> order : Screens.orders()) {
            if (order.get("way").equals(way)) {
                assertEquals(false, order.get("paid"));
                count++;
            }
        }
        return count;
    }

    @Test
    public void productsShowInTwoSectionsAndATapOrdersThemUnpaid() throws Exception {
        String name = signUp();
        Intent intent = fromMyself(R.id.pay);
        assertEquals(DMProductsActivity.class.getName(), intent.getComponent().getClassName());
        DMProductsActivity products = start(DMProductsActivity.class, intent);
        final ListView list = (ListView) products.findViewById(R.id.recharge_center_listview);
        // Four adapter rows are two section headers and one product under each, as the joined
        // texts below show.
        AppTesting.waitFor(() -> list.getAdapter().getCount() == 4);
        // A ListView creates its child views only in a layout pass, so without this texts and
        // getChildAt would see no rows.
        list.layout(0, 0, 480, 1600);
        String rows = texts(list);
        // Passing rows as the message puts the actual joined texts in the failure report.
        assertTrue(rows, rows.equals("购买有声书|任读卡（7天）|7天内畅听全部章节|6.00元|购买会员包|包月会员|每月自动续费，畅听全部章节|15.00元|"));

        // Child 3 is the second product (header, product, header, product), so it carries
        // productId 32; child 1 is the first product, with productId 31.
        list.getChildAt(3).performClick();
        Intent payWay = next(products);
        assertEquals(PayWayActivity.class.getName(), payWay.getComponent().getClassName());
        assertEquals(32, payWay.getIntExtra("productId", -1));
        assertEquals("每月自动续费，畅听全部章节", payWay.getStringExtra("detail"));
        list.getChildAt(1).performClick();
        payWay = next(products);
        assertEquals(31, payWay.getIntExtra("productId", -1));

        // The pay screen opens from the last intent, the one for product 31, which is why its
        // price is 6.00.
        PayWayActivity pay = start(PayWayActivity.class, payWay);
        assertEquals("6.00元", text(pay, R.id.order_price));
        pay.findViewById(R.id.btn_next).performClick();
        // The first submit uses the pay way already selected, which yields one "dm-alipay" order;
        // tapping ll_wxpay first switches the next order to "dm-weixin".
        AppTesting.waitFor(() -> orders("dm-alipay") == 1);
        pay.findViewById(R.id.ll_wxpay).performClick();
        pay.findViewById(R.id.btn_next).performClick();
        AppTesting.waitFor(() -> orders("dm-weixin") == 1);
        // back from WeChat: the order is checked at the server, which answers unpaid
        resume(pay);
        settle();
        assertFalse(pay.isFinishing());
        // even a success answer from WeChat is checked at the server, which answers unpaid
        start(WXPayEntryActivity.class, new Intent(pay, WXPayEntryActivity.class)
                .putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0));
        settle();
        assertFalse(pay.isFinishing());
        // No dialog is left and the toast reports failure; a balance of 0 confirms that nothing
        // was credited.
        assertEquals("", dialogText());
        assertEquals(pay.getString(R.string.toast_recharge_failure), toast());
        assertEquals(0, AppTesting.SERVER.balance(name));
    }
}
