/*
 * Checks the Myself tab logged out and logged in, along with the settings screens it opens. Logged
 * out, every row asks for a login and starts nothing. Logged in, the header shows server data and
 * each row opens its own screen. The settings tests cover the mobile-data switch and a language
 * change, which reloads the member levels in the new language. They also cover the about and
 * feature screens, and a logout that the server itself honours.
 */
package com.garveto.jinyong.activity.myself;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.androidquery.callback.BitmapAjaxCallback;
import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.activity.myself.data.BookmarkActivity;
import com.garveto.jinyong.activity.myself.data.FeedBackListActivity;
import com.garveto.jinyong.activity.myself.data.HistoryActivity;
import com.garveto.jinyong.activity.myself.data.MyCommentsActivity;
import com.garveto.jinyong.activity.myself.data.PurchasedBookActivity;
import com.garveto.jinyong.activity.myself.data.TradingRecordActivity;
import com.garveto.jinyong.activity.myself.password.PhoneLoginActivity;
import com.garveto.jinyong.activity.myself.pay.RechargeCenterActivity;
import com.garveto.jinyong.activity.myself.vip.VipSubscriptionActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import static com.garveto.jinyong.AppTesting.*;
import static com.garveto.jinyong.activity.myself.Screens.myselfTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyselfTest {
    /**
     * ROWS and SCREENS are parallel: the row at index i must open the screen at the same index, so
     * they must keep the same length and order.
     */
    private static final int[] ROWS = {R.id.ll_accound_money, R.id.discount_coupon, R.id.vip_center,
            R.id.trading_records, R.id.order_history_book, R.id.mybookmark, R.id.myself_comments, R.id.play_history};
    private static final Class<?>[] SCREENS = {RechargeCenterActivity.class, DiscountCouponActivity.class,
            VipSubscriptionActivity.class, TradingRecordActivity.class, PurchasedBookActivity.class,
            BookmarkActivity.class, MyCommentsActivity.class, HistoryActivity.class};

    @Test
    public void loggedOutTheTabInvitesALoginAndItsRowsAskForOne() throws Exception {
        MainActivity main = myselfTab();
        assertEquals(s(R.string.label_myself_username), text(main, R.id.account_nickname));
        assertEquals(s(R.string.lang_money), text(main, R.id.account_money));
        for (int row : ROWS) {
            click(main, row);
            assertEquals(s(R.string.label_register_or_login), dialog());
            // A row tapped while logged out only raises the login dialog and starts no screen.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // Confirming the last dialog leads to phone login.
        confirm();
        next(main, PhoneLoginActivity.class);
    }

    @Test
    public void loggedInTheTabShowsTheAccountAndItsRowsOpenTheirScreens() throws Exception {
        String name = signUp();
        AppTesting.SERVER.credit(name, 30);
        MainActivity main = myselfTab();
        // After a credit of 30, the money label is the currency prefix joined to 30.
        AppTesting.waitFor(() -> text(main, R.id.account_money).equals(s(R.string.tv_langbi) + 30));
        AppTesting.waitFor(() -> text(main, R.id.account_level).equals("普通会员"));
        assertEquals("新人", text(main, R.id.account_nickname));
        // Clearing the image cache means the editor's head image found below must have been
        // fetched after the account switch.
        BitmapAjaxCallback.clearCache();
        AppTesting.settle();
        // Switching tabs away and back makes the Myself tab reload the new account.
        logIn("editor", "secret02");
        click(main, R.id.radio_discovery);
        click(main, R.id.radio_myself);
        AppTesting.waitFor(() -> text(main, R.id.account_level).equals("白银会员"));
        assertEquals("小编", text(main, R.id.account_nickname));
        AppTesting.waitFor(() -> BitmapAjaxCallback.getMemoryCached(AppTesting.SERVER.url() + "/images/head/editor.png", 300) != null);
        for (int i = 0; i < ROWS.length; i++) {
            click(main, ROWS[i]);
            assertEquals(SCREENS[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The play button inside pfrsv opens the player.
        main.findViewById(R.id.pfrsv).findViewById(R.id.play).performClick();
        assertEquals(PlayerActivity4.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.discount_coupon);
        next(main, DiscountCouponActivity.class);
    }

    @Test
    public void settingsSwitchMobileDataAndChangeTheLanguage() throws Exception {
        MainActivity main = myselfTab();
        click(main, R.id.btn_setting);
        SettingActivity setting = next(main, SettingActivity.class);
        // Logout is hidden while no one is logged in.
        assertEquals(View.GONE, setting.findViewById(R.id.btn_logout).getVisibility());
        assertEquals(s(R.string.label_language_simplified), text(setting, R.id.setting_language_content));
        // Online play starts enabled, and the switch turns it off.
        assertTrue(MyApplication.isOnlinePlay);
        click(setting, R.id.setting_wifi_switch);
        assertEquals(false, MyApplication.isOnlinePlay);
        AppTesting.waitFor(() -> DBHelper.getLevels().size() == 3); //the start's own, in simplified characters
        // Emptying the table after the first load makes the reload after the language change
        // observable.
        DBHelper.clearTable("Level");
        click(setting, R.id.setting_language);
        SelectLanguageActivity language = next(setting, SelectLanguageActivity.class);
        click(language, R.id.language_traditional);
        click(language, R.id.text_menu);
        // The language screen returns the success string's id under the "massage" extra.
        assertEquals(R.string.label_language_success, shadowOf(language).getResultIntent().getIntExtra("massage", 0));
        back(setting, language);
        assertEquals("zht", MyApplication.getLanguage());
        assertEquals(s(R.string.label_language_traditional), text(setting, R.id.setting_language_content));
        AppTesting.waitFor(() -> DBHelper.getLevels().size() == 3);
        assertEquals("普通會員", DBHelper.getLevels().get(0).title);
        // The levels request now carries the new language in its query.
        assertTrue(HttpHelper.levels().getURI().getQuery().contains("lang=zht"));
    }

    @Test
    public void settingsRowsAboutTheTermsAndTheFeatureGuide() throws Exception {
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.tv_app_referral);
        next(setting, ReferalAppActivity.class);
        click(setting, R.id.tv_feedback);
        next(setting, AddFeedbackActivity.class);
        click(setting, R.id.setting_about);
        AboutActivity about = next(setting, AboutActivity.class);
        click(about, R.id.setting_copyright);
        CopyrightActivity terms = next(about, CopyrightActivity.class);
        // The terms text loads asynchronously, so the header is waited for.
        AppTesting.waitFor(() -> text(terms, R.id.copyright_header).equals("用户协议"));
        assertEquals("最终解释权归运营方所有", text(terms, R.id.copyright_footer));
        click(about, R.id.about_features);
        FeaturesActivity features = next(about, FeaturesActivity.class);
        ((ViewPager) features.findViewById(R.id.features_pager)).setCurrentItem(3);
        // The close control is visible only once the pager is at index 3.
        assertEquals(View.VISIBLE, features.findViewById(R.id.features_callback).getVisibility());
        click(features, R.id.features_callback);
        assertTrue(features.isFinishing());
    }

    @Test
    public void logOutFromTheSettings() throws Exception {
        signUp();
        String token = MyApplication.getToken();
        SettingActivity setting = start(SettingActivity.class);
        // Logged in, feedback opens the feedback list; in the earlier logged-out test it opens the
        // add-feedback screen.
        click(setting, R.id.tv_feedback);
        next(setting, FeedBackListActivity.class);
        click(setting, R.id.btn_logout);
        assertEquals(s(R.string.dialog_logout), dialog());
        confirm();
        AppTesting.waitFor(setting::isFinishing);
        assertNull(MyApplication.getAccount());
        // The token saved before logout now gets 401 from the sync endpoint, so logout invalidated
        // it on the server as well as locally.
        HttpURLConnection sync = (HttpURLConnection) new URL(AppTesting.SERVER.url() + "/api/v2/account/sync").openConnection();
        sync.setRequestProperty("Authorization", "Token " + token);
        assertEquals(401, sync.getResponseCode());
    }
}
