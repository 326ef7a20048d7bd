/*
 * Hosts the four main tabs as fragments in one container and switches them from a radio-button
 * menu. initialize adds each fragment under its tag only when the fragment manager does not
 * already hold it, then uses a handler message to click the first menu item. showFragment adjusts
 * the title-bar buttons, hides every fragment, shows the one whose tag the clicked view carries,
 * and makes it the only observer of the application's observable. onResume reloads the labels, may
 * show a VIP-expiry dialog once per process, and re-clicks the checked tab. EventBus registration
 * lasts from onCreate to onDestroy.
 */
package com.garveto.jinyong.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.download.loadTop.CommonUtil2;
import com.download.update.DownloadUpdate;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.discovery.DiscoveryFragment;
import com.garveto.jinyong.activity.download.DownloadBooksFragment;
import com.garveto.jinyong.activity.listenlibrary.BookDirectoryFragment;
import com.garveto.jinyong.activity.myself.MyselfFragment;
import com.garveto.jinyong.activity.myself.vip.VipSubscriptionActivity;
import com.garveto.jinyong.dao.Account;
import com.garveto.jinyong.eventBusEvent.OnDestroyEvent;
import com.garveto.jinyong.eventBusEvent.SaveProgressEvent;
import com.garveto.jinyong.eventBusEvent.ToastEvent;
import com.garveto.jinyong.helper.DeviceHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.view.PopWindow2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseV2Activity {

    private int result1 = 1;
    private int result2 = 1;
    /**
     * Each entry is both a fragment tag and an index into TITLES: getTitleText maps TAGS[i] to
     * TITLES[i], so this order must match R.array.titles.
     */
    private static final String[] TAGS = new String[]{"DiscoveryFragment", "ListenLibraryFragment",
            "DownloadFragment", "MyselfFragment"};
    /**
     * Filled on every onResume from R.array.titles; it is null before the first onResume, so
     * getTitleText needs that to have run before a tag can match.
     */
    public static String[] TITLES = null;
    /**
     * SharedPreferences file that holds the "vipAlert" flag read and written in onResume.
     */
    private static final String CONFIGURATION = "configuration.xml";
    static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE"};
    private PopupWindow popupWindow;
    private RadioButton radio_discovery;
    private RadioButton radio_listenlibrary;
    private RadioButton radio_download;
    private RadioButton radio_myself;
    @ViewInject(R.id.main_menu_layout)
    private RadioGroup main_menu_layout = null;


    /**
     * The no-argument Handler binds to the main thread here, so the first-tab click runs later in
     * the message queue. That lets the add transaction committed in initialize run first.
     */
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //这行代码告诉系统，执行main_menu_layout里面的第一个控件的单击时间
            main_menu_layout.getChildAt(0).performClick();
        }
    };

    private static final int REQUEST_CODE = 0;
    private static boolean alert = true;

    private void loadTop() {
        CommonUtil2.loadAd2(this);
    }

    /**
     * 收听提示
     *
     * @param toastEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToastEvent(ToastEvent toastEvent) {
        Toast.makeText(MainActivity.this, "少侠可以先试听一集哦", Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnDestroyEvent(OnDestroyEvent toastEvent) {
        // Only posts SaveProgressEvent; the activity stays registered and is not finished.
        EventBus.getDefault().post(new SaveProgressEvent(1));
    }

    @Override
    public int getContentLayoutId() {
        return FlavorUtil.isDM() ? R.layout.activity_main_dm : R.layout.activity_main;
    }

    @Override
    public void setTitleBar() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; without it neither onToastEvent nor
        // onOnDestroyEvent would be delivered.
        EventBus.getDefault().register(this);
        /**
         * 检测并安装更新
         */
        DownloadUpdate.downloadUpdate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        showPlayButton(R.drawable.ic_running);


        TITLES = getResources().getStringArray(R.array.titles);
        AQuery aQuery = new AQuery(this);
        aQuery.id(R.id.radio_discovery).text(R.string.label_main_discovery);
        aQuery.id(R.id.radio_listenlibrary).text(R.string.label_main_listen_library);
        aQuery.id(R.id.radio_download).text(R.string.label_main_download);
        aQuery.id(R.id.radio_myself).text(R.string.label_main_myself);

        //检索会员过期时长
        final SharedPreferences sp = getSharedPreferences(CONFIGURATION, Context.MODE_PRIVATE);
        // Defaults to true, so the expiry dialog keeps appearing until the user picks the "don't
        // remind" button once.
        vipAlert = sp.getBoolean("vipAlert", true);
        // Runs only when a token exists, this is the first resume in the process, and expired_at
        // is non-empty.
        if (checkLogin(this) && alert && !MyApplication.getAccount().expired_at.equals("")) {

            // Expired when the converted expiry is earlier than now, e.g. expiry 1000 ms and
            // system time 2000 ms gives 1000 < 2000, so the dialog is shown.
            if (TimeHelper.timeToMillis(MyApplication.getAccount().expired_at) < TimeHelper.getSystemTime()) {     //当前时长大于服务器返回时长   证明已过期
                if (vipAlert) {
                    // The confirm button opens VipSubscriptionActivity; the other button stores
                    // vipAlert=false so later processes skip the dialog.
                    AlertDialogUtil.showDialog2(this, getString(R.string.btn_confirm), getString(R.string.dialog_next_no_alert), getString(R.string.dialog_title), getString(R.string.dialog_vip_msg),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setClass(MainActivity.this, VipSubscriptionActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    //记录是否提示VIP标识到SharedPreferences
                                    SharedPreferences.Editor edit = sp.edit();
                                    edit.putBoolean("vipAlert", false);
                                    // commit writes synchronously on the main thread; its boolean
                                    // result is not checked.
                                    edit.commit();
                                    dialog.dismiss();

                                }
                            }
                    );
                }
            }

        }
        // Cleared whether or not a dialog was shown, so later resumes skip the check.
        alert = false;
        try {
            // Re-clicking the checked button re-runs showFragment for the current tab, restoring
            // title and visibility after resume. Any exception is printed, not thrown, and loadTop
            // is skipped if the click throws.
            aQuery.id(main_menu_layout.getCheckedRadioButtonId()).click();
            loadTop();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The context is not used; logged in means MyApplication.getToken() is non-null.
     */
    public static boolean checkLogin(Context context) {
        return MyApplication.getToken() != null;
    }

    public static String getToken() {
        Account account = MyApplication.getAccount();
        // Returns null when no account is stored.
        return account == null ? null : account.token;
    }

    @Override
    public void initialize(Bundle savedInstanceState) {

        radio_discovery = (RadioButton) findViewById(R.id.radio_discovery);
        radio_listenlibrary = (RadioButton) findViewById(R.id.radio_listenlibrary);
        radio_download = (RadioButton) findViewById(R.id.radio_download);
        radio_myself = (RadioButton) findViewById(R.id.radio_myself);

        // Sets the device UUID on HttpHelper before any tab fragment is created.
        HttpHelper.setDeviceUUID(DeviceHelper.getDeviceUUID(this));
        //添加默认fragment
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // After recreation the fragment manager restores fragments by tag, so looking them up
        // first avoids adding a second copy under the same tag.
        Fragment fragment1 = manager.findFragmentByTag(TAGS[0]);
        if (fragment1 == null) {
            fragment1 = new DiscoveryFragment();
            ft.add(R.id.main_layout, fragment1, TAGS[0]);
        }
        Fragment fragment2 = manager.findFragmentByTag(TAGS[1]);
        if (fragment2 == null) {
            fragment2 = new BookDirectoryFragment();
            ft.add(R.id.main_layout, fragment2, TAGS[1]);
        }
        Fragment fragment3 = manager.findFragmentByTag(TAGS[2]);
        if (fragment3 == null) {
            fragment3 = new DownloadBooksFragment();
            ft.add(R.id.main_layout, fragment3, TAGS[2]);
        }
        Fragment fragment4 = manager.findFragmentByTag(TAGS[3]);
        if (fragment4 == null) {
            fragment4 = new MyselfFragment();
            ft.add(R.id.main_layout, fragment4, TAGS[3]);
        }
        ft.commitAllowingStateLoss();

        // Defers the first-tab click to the handler above.
        hander.sendEmptyMessage(0);
    }

    /**
     * 重置全部菜单文字颜色，并高亮选中项
     */
    private void resetColor(int viewId) {
        //遍历所有的菜单
        for (int i = 0; i < main_menu_layout.getChildCount(); i++) {
            // The cast requires every child of main_menu_layout to be a RadioButton, or a
            // ClassCastException is thrown.
            RadioButton childAt = (RadioButton) main_menu_layout.getChildAt(i);
            childAt.setTextColor(getResources().getColor(R.color.font_3));
        }

        RadioButton radioButton = (RadioButton) findViewById(viewId);
        radioButton.setTextColor(getResources().getColor(R.color.mainColor));
    }


    private boolean vipAlert;

    /**
     * xUtils binds clicks on these four ids to this method; onResume and the handler also reach it
     * through performClick and click.
     */
    @OnClick({R.id.radio_discovery, R.id.radio_listenlibrary, R.id.radio_download, R.id.radio_myself})
    public void showFragment(View view) {


        switch (view.getId()) {
            case R.id.radio_discovery:


                resetColor(R.id.radio_discovery);
                hideMenuButton();
                showErCodeButton();
                findViewById(R.id.rl_title_bg).setVisibility(View.VISIBLE);
                break;
            case R.id.radio_listenlibrary:
                resetColor(R.id.radio_listenlibrary);
                HideErCodeButton();

                // The category menu button is set up only outside the DM flavor.
                if (!FlavorUtil.isDM()) {
                    showMenuButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Ignores the click while the static PopWindow2.category list is still
                            // empty.
                            if (PopWindow2.category.size() == 0) {
                                return;
                            }
                            PopWindow2 popWindow2 = new PopWindow2(MainActivity.this);
                            popWindow2.getPopWindow(v);
                        }
                    });
                }
                findViewById(R.id.rl_title_bg).setVisibility(View.VISIBLE);
                break;
            case R.id.radio_download:
                resetColor(R.id.radio_download);
                HideErCodeButton();
                hideMenuButton();
                findViewById(R.id.rl_title_bg).setVisibility(View.VISIBLE);
                break;
            case R.id.radio_myself:
                // The title-bar background is hidden only on the myself tab and made visible on
                // each other tab.
                findViewById(R.id.rl_title_bg).setVisibility(View.GONE);
                resetColor(R.id.radio_myself);
                HideErCodeButton();
                hideMenuButton();
                break;
            default:
                break;
        }
        // The tag must equal one of TAGS: it selects both the title text and the fragment to show.
        String tag = (String) view.getTag();
        //刷新标题栏文字
        refreshTitleText(tag);
        //隐藏全部Fragment
        hideAllFragment();
        //显示对应的Fragment

        application.observable.deleteObservers();//删除

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        // The cast requires each tab fragment to extend BaseFragment.
        BaseFragment fragment = (BaseFragment) manager.findFragmentByTag(tag);
        // deleteObservers just before means only the visible fragment receives notifications from
        // application.observable.
        application.observable.addObserver(fragment);//添加

        // hideAllFragment committed its own transaction first; both are queued in order, so this
        // show runs last and leaves only the chosen fragment visible.
        ft.show(fragment);
        ft.commitAllowingStateLoss();

    }

    /**
     * 刷新标题栏文字
     *
     * @param tag
     */
    public void refreshTitleText(String tag) {
        setTitleText(getTitleText(tag), 0);
    }

    /**
     * 通过标签获取标题栏文字
     *
     * @return
     */
    public String getTitleText(String tag) {
        String text = "";
        // Linear scan over the four tags; with no match the method returns "".
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(tag)) {
                text = TITLES[i];
                break;
            }
        }
        return text;
    }

    /**
     * 隐藏全部Fragment
     */
    public void hideAllFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        for (String tag : TAGS) {
            // Needs all four fragments to exist, which initialize ensures by adding any missing
            // tag.
            ft.hide(manager.findFragmentByTag(tag));
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        Log.e("MainActivity", "omdestroy ===");
        super.onDestroy();

        // Posted before unregister; unregister only removes this activity as a subscriber, so
        // other subscribers still receive the event.
        EventBus.getDefault().post(new SaveProgressEvent(1));

        EventBus.getDefault().unregister(this);

    }
}
