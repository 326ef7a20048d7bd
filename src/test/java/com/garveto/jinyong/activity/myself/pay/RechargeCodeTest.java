package com.garveto.jinyong.activity.myself.pay;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.ResultScanActivity;
import com.garveto.jinyong.helper.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RechargeCodeTest {

    private static void enter(RechargeCodeActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.recharge_code)).setText(code);
        screen.findViewById(R.id.btn_go_exchange).performClick();
    }

    @Test
    public void shortCodesAreRefusedOnTheSpotAndUnknownOnesByTheServer() throws Exception {
        String name = signUp();
        RechargeCodeActivity screen = start(RechargeCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeCodeActivity.class));
        enter(screen, "ABCDEFGHIJKLMNO");
        assertTrue(dialogText().contains(screen.getString(R.string.dialog_recharge_code)));

        enter(screen, "ABCDEFGHIJKLMNOP");
        assertEquals("兑换码无效", awaitToast());
        assertEquals(0, AppTesting.SERVER.balance(name));
    }

    @Test
    public void aCodeTheServerKnowsCreditsTheAccountOnce() throws Exception {
        String name = signUp();
        AppTesting.SERVER.addRedeemCode("REDEEM-CODE-" + name, 60);
        RechargeCodeActivity screen = start(RechargeCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeCodeActivity.class));
        enter(screen, "REDEEM-CODE-" + name);
        AppTesting.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.dialog_recharge_code_success, 60), toast());
        assertEquals(60, DBHelper.getAccount().balance);

        screen = start(RechargeCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), RechargeCodeActivity.class));
        enter(screen, "REDEEM-CODE-" + name);
        AppTesting.waitFor(() -> "兑换码无效".equals(toast()));
        assertEquals(60, AppTesting.SERVER.balance(name));
    }

    @Test
    public void aScannedLinkFillsTheCodeAndTheServerRefusesAnUnknownOne() throws Exception {
        signUp();
        ResultScanActivity scan = start(ResultScanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResultScanActivity.class)
                        .putExtra("result", "https://api.example/ABCDEFGHIJKLMNOPQ"));
        EditText code = (EditText) scan.findViewById(R.id.et_activity_code);
        assertEquals("ABCDEFGHIJKLMNOPQ", code.getText().toString());
        scan.findViewById(R.id.btn_go_exchange).performClick();
        AppTesting.waitFor(() -> ((TextView) scan.findViewById(R.id.text_alert)).getText().length() > 0);
        assertEquals("兑换码无效", text(scan, R.id.text_alert));

        code.setText("SHORT");
        scan.findViewById(R.id.btn_go_exchange).performClick();
        assertTrue(dialogText().contains(scan.getString(R.string.dialog_recharge_code)));
    }
}
