/*
 * Tests for the payment-method screen: choosing Alipay or WeChat, placing orders on the server,
 * showing the server's refusal, and handling the results delivered to WeChat's entry screen.
 * Orders are read back through Screens.orders and the balance through SERVER.balance. Together
 * they check that placing an order credits nothing and that the method last paid with becomes the
 * preselected one.
 */
package com.garveto.jinyong.activity.myself.pay;

import android.content.Intent;
import android.widget.CheckBox;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.garveto.jinyong.AppTesting.*;
import static com.garveto.jinyong.activity.myself.Screens.orders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayWayTest {

    /**
     * Product 2 is one the server accepts, so orders are placed; product 99 is refused with
     * "商品不存在". Price and descriptor only feed the screen's labels, which show "30.0元" for 30.0.
     */
    static Intent payWay(int productId) {
        return new Intent(RuntimeEnvironment.getApplication(), PayWayActivity.class)
                .putExtra("productId", productId).putExtra("price", 30.0).putExtra("descriptor", "充值30元得300朗币");
    }

    @Test
    public void alipayAndWechatOrderAtTheServerAndStayUnpaid() throws Exception {
        String name = signUp();
        PayWayActivity pay = start(PayWayActivity.class, payWay(2));
        assertEquals("充值30元得300朗币", text(pay, R.id.order_detail));
        assertEquals("30.0元", text(pay, R.id.order_price));
        // With no earlier payment, Alipay is preselected.
        assertTrue(((CheckBox) pay.findViewById(R.id.ck_alipay)).isChecked());

        pay.findViewById(R.id.btn_next).performClick();
        AppTesting.waitFor(() -> orders().size() == 1);
        settle();
        assertEquals("alipay", orders().get(0).get("way"));
        assertEquals("", dialogText());

        // Tapping the WeChat row unchecks Alipay, so exactly one method is chosen when the second
        // order goes out.
        pay.findViewById(R.id.ll_wxpay).performClick();
        assertFalse(((CheckBox) pay.findViewById(R.id.ck_alipay)).isChecked());
        pay.findViewById(R.id.btn_next).performClick();
        AppTesting.waitFor(() -> orders().size() == 2);
        settle();
        assertEquals("weixin", orders().get(1).get("way"));
        assertEquals("", dialogText());
        assertFalse(pay.isFinishing());
        // Neither order is paid and the balance stays 0: placing an order alone never credits the
        // account.
        for (Map<String, Object> order : orders()) {
            assertEquals(false, order.get("paid"));
        }
        assertEquals(0, AppTesting.SERVER.balance(name));
    }

    @Test
    public void anOrderTheServerRefusesShowsItsMessageForEitherWay() throws Exception {
        signUp();
        PayWayActivity pay = start(PayWayActivity.class, payWay(99));
        pay.findViewById(R.id.btn_next).performClick();
        assertEquals("商品不存在", awaitToast());
        pay.findViewById(R.id.ll_wxpay).performClick();
        pay.findViewById(R.id.btn_next).performClick();
        // Both refusals carry the same text, so the test waits on the toast count reaching 2
        // rather than on the text itself.
        AppTesting.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("商品不存在", toast());
        assertEquals("", dialogText());
        // A refused order leaves no record on the server.
        assertTrue(orders().isEmpty());
    }

    /**
     * Builds the intent WXPayEntryActivity receives with a payment result. In the test below, -2
     * gives "取消充值", -1 gives "充值失败", -3 leaves the entry screen open, and 0 closes both screens.
     */
    static Intent wechatAnswer(int errCode) {
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", errCode);
    }

    @Test
    public void wechatAnswersCancelFailAndSucceedAsTheEntryScreenSays() throws Exception {
        signUp();
        PayWayActivity pay = start(PayWayActivity.class, payWay(2));
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, wechatAnswer(-2));
        assertEquals("取消充值", toast());
        assertTrue(entry.isFinishing());
        entry = start(WXPayEntryActivity.class, wechatAnswer(-1));
        assertEquals("充值失败", toast());
        assertTrue(entry.isFinishing());
        entry = start(WXPayEntryActivity.class, wechatAnswer(-3));
        // Code -3 matches none of the handled cases, so the entry screen stays open and the pay
        // screen is untouched.
        assertFalse(entry.isFinishing());
        assertFalse(pay.isFinishing());

        entry = start(WXPayEntryActivity.class, wechatAnswer(0));
        assertTrue(entry.isFinishing());
        assertTrue(pay.isFinishing());
        // the way paid last is the one offered next time
        pay = start(PayWayActivity.class, payWay(2));
        // After the WeChat success, a new pay screen preselects WeChat instead of Alipay.
        assertTrue(((CheckBox) pay.findViewById(R.id.ck_wx)).isChecked());
        assertFalse(((CheckBox) pay.findViewById(R.id.ck_alipay)).isChecked());
    }
}
