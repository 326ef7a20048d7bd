package com.garveto.jinyong.activity.myself;

import android.content.Intent;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.garveto.jinyong.AppTesting.call;
import static com.garveto.jinyong.AppTesting.click;
import static com.garveto.jinyong.AppTesting.start;
import static com.garveto.jinyong.AppTesting.unique;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the account tests: the Myself tab and the screens it opens, the account's orders, an account signed up by phone. */
public final class Screens {

    /** Starts the main screen and opens the account tab (the screens opened on the way left out). */
    public static MainActivity myselfTab() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.radio_myself);
        AppTesting.waitFor(() -> true);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the feature guide, opened once by the discovery tab
        }
        return main;
    }

    /** Opens the account tab, clicks a view there and answers the screen it starts. */
    public static Intent fromMyself(int viewId) throws Exception {
        MainActivity main = myselfTab();
        click(main, viewId);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The payment orders the server holds for the signed-in account. */
    public static List<Map<String, Object>> orders() {
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> order : AppTesting.SERVER.orders()) {
            if (order.get("account").equals(DBHelper.getAccount().userId)) {
                mine.add(order);
            }
        }
        return mine;
    }

    /** Signs up a new account by phone (zone 86) with the server's code; answers the number. */
    static String phoneAccount(String password) throws Exception {
        final String number = "137" + unique("1000");
        call(cb -> HttpHelper.requestCode(number, "86", "sign_up", cb));
        final String code = AppTesting.SERVER.sentCode("86" + number);
        assertEquals("200", call(cb -> HttpHelper.phoneRegister(number, "86", code, password, "sms", cb))[0]);
        return number;
    }

    private Screens() {
    }
}
