/*
 * Base screen that subclasses build on: onCreate installs a custom title bar, inflates the
 * subclass layout from getContentLayoutId, and injects annotated views. It then calls setTitleBar
 * and initialize, in that order. The title-bar helpers find views by id and return this, so calls
 * can be chained. Most of them catch and print any exception, so a layout that lacks a view leaves
 * the screen unchanged. An alert banner takes its colour and icon from the kind constants and
 * hides itself when its animation ends. While resumed, the activity is the only observer of the
 * application's shared Observable, and it reports resume and pause to the analytics agent.
 */
package com.garveto.jinyong.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.discovery.PlayerActivity5;
import com.garveto.jinyong.activity.discovery.WorthListeningActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.activity.myself.password.LoginActivity;
import com.garveto.jinyong.activity.myself.password.PhoneLoginActivity;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.eventBusEvent.OnDestroyEvent;
import com.garveto.jinyong.eventBusEvent.ToastEvent;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.utils.Action;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses supply the layout id and set up the title bar, and they override update to react to
 * application-wide notifications.
 */
public abstract class BaseActivity extends FragmentActivity implements Observer {

    /**
     * Alert kinds used as indices into BACKGROUND and ICON. showAlertBlok reduces the kind modulo
     * the array length, so a kind of 5 behaves like CHANGE.
     */
    public final static int CHANGE = 1;
    public final static int VERBOSE = 0;
    public final static int WARN = 2;
    public final static int ERROR = 3;
    /**
     * Banner background colours indexed by alert kind, in the order VERBOSE, CHANGE, WARN, ERROR.
     */
    public final int[] BACKGROUND = {
            0xFF3598DB, 0xFF2DCC70, 0xFFF1C40F, 0xFFE84C3D
    };
    /**
     * Left-hand banner icons by kind. The 0 for VERBOSE sets no drawable, and WARN and ERROR share
     * one icon.
     */
    public final int[] ICON = {
            0, R.drawable.white_checkmark, R.drawable.alert_icon, R.drawable.alert_icon
    };
    /**
     * Typed reference to the application that holds shared state such as the observable. It is
     * null until onCreate runs.
     */
    public MyApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        // requestWindowFeature must run before setContentView, and setFeatureInt only after it, or
        // the custom title bar is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义布局
        setContentView(getContentLayoutId());
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
        // 注解Views
        ViewUtils.inject(this);
        // Runs after injection, so subclasses can use injected fields and the title views already
        // exist. initialize comes last.
        setTitleBar();
        initialize(savedInstanceState);
    }

    public int getNetworkStatus() {
        return ((MyApplication) getApplication()).networkHelper.getStatus();
    }

    /**
     * Copies restored state into the intent extras, so subclasses that override this and call
     * super read fresh and restored values through getIntent(). A failure while merging is
     * ignored, and null skips the merge.
     */
    protected void initialize(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                getIntent().putExtras(savedInstanceState);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Layout inflated as the content area below the custom title bar.
     */
    public abstract int getContentLayoutId();

    /**
     * Called once from onCreate after view injection to set the title text and buttons.
     */
    public abstract void setTitleBar();

    /**
     * Shows the title from a string resource and keeps the layout's text colour.
     */
    public BaseActivity setTitleText(int resource) {
        return setTitleText(getString(resource), 0);
    }

    public BaseActivity setTitleText(String title, int color) {
        try {
            TextView textView = (TextView) findViewById(R.id.text_title);
            textView.setVisibility(View.VISIBLE);
            textView.setText(title);
            // color is a colour resource (R.color.*); 0 keeps the text colour from the layout.
            if (color != 0) {
                textView.setTextColor(getResources().getColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * @param backkind 1为灰色，2为黑色
     */
    public BaseActivity showBackButton(int backkind) {
        // Only 1 and 2 install a button, and each one finishes the activity on click. Any other
        // value leaves the title bar as it is and still returns this.
        if (backkind == 1) {
            return showBackButton(R.drawable.ic_back_gry, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finish();
                }

            });
        } else if (backkind == 2) {
            return showBackButton(R.drawable.ic_back, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finish();
                }

            });
        }
        return this;
    }


    /**
     * 设置标题栏背景颜色
     */
    public void setTitleBarBackground(int icon) {
        // icon is a drawable or colour resource applied as the title bar's background.
        RelativeLayout rl_title_bg = (RelativeLayout) findViewById(R.id.rl_title_bg);
        rl_title_bg.setBackgroundResource(icon);

    }

    public void setTitleBarBackground() {
        RelativeLayout rl_title_bg = (RelativeLayout) findViewById(R.id.rl_title_bg);
    }

    /**
     * 显示二维码按钮
     */
    public BaseActivity showErCodeButton() {
        // Reuses the back-button slot (img_back) with a scan icon that opens
        // WorthListeningActivity, so it replaces any back button shown earlier.
        return showErCodeButton(R.drawable.ic_scan, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), WorthListeningActivity.class));
            }
        });
    }

    /**
     * 隐藏二维码按钮
     */
    public BaseActivity HideErCodeButton() {
        // img_back is also the back button's view, so hiding it removes a back button as well.
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setVisibility(View.GONE);
        return this;
    }

    /**
     * 显示二维码按钮
     */
    public BaseActivity showErCodeButton(int icon_res, View.OnClickListener listener) {
        try {
            ImageView back = (ImageView) findViewById(R.id.img_back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(listener);
            back.setImageResource(icon_res);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Shares img_back with showErCodeButton. Whichever runs last decides the icon and the click
     * action.
     */
    public BaseActivity showBackButton(int icon_res, View.OnClickListener listener) {
        try {
            ImageView back = (ImageView) findViewById(R.id.img_back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(listener);
            back.setImageResource(icon_res);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public BaseActivity showMenuButton(View.OnClickListener listener) {
        try {
            ImageView menu = (ImageView) findViewById(R.id.img_search);
            menu.setVisibility(View.VISIBLE);
            menu.setOnClickListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public BaseActivity showMoreButton(View.OnClickListener listener) {
        try {
            ImageView menu = (ImageView) findViewById(R.id.img_more);
            menu.setVisibility(View.VISIBLE);
            menu.setOnClickListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public BaseActivity showMarksButton(View.OnClickListener listener) {
        try {
            ImageView menu = (ImageView) findViewById(R.id.img_mark);
            menu.setVisibility(View.VISIBLE);
            menu.setOnClickListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public BaseActivity hideMenuButton() {
        try {
            ImageView back = (ImageView) findViewById(R.id.img_search);
            back.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public BaseActivity hidePlayButton() {
        ImageView menu = (ImageView) findViewById(R.id.img_play);
        menu.setVisibility(View.GONE);
        return this;
    }

    /**
     * btn_id is the drawable shown in the play slot. A click either jumps to the player that
     * matches the saved play state or posts a ToastEvent when nothing is playing.
     */
    public BaseActivity showPlayButton(int btn_id) {
        try {
            ImageView menu = (ImageView) findViewById(R.id.img_play);
            menu.setVisibility(View.VISIBLE);
            menu.setImageResource(btn_id);
            // Read once here and captured as final so the click listener can use it.
            final SPUtils spUtils = SPUtils.getInstance(application.getApplicationContext());
            menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The stored FLOAT_IS_PLAY flag decides the path. Without it, the click only
                    // posts ToastEvent(1).
                    if (spUtils.getValues("FLOAT_IS_PLAY", false)) {
                        // 直接调到播放界面
                        Intent intent = null;
                        // PlayerService's static mode picks the screen. Mode 1 reopens
                        // PlayerActivity4 for the current book id with action second, and mode 2
                        // opens PlayerActivity5 with action right. Any other mode rebuilds the
                        // launch from the saved book details.
                        if (PlayerService.mPlayModle == 1) {
                            intent = new Intent(getApplicationContext(), PlayerActivity4.class);
                            intent.putExtra("action", "second");
                            intent.putExtra("bookid", PlayerService.mBookId);
                        } else if (PlayerService.mPlayModle == 2) {
                            intent = new Intent(getApplicationContext(), PlayerActivity5.class);
                            intent.putExtra("action", "right");
                        } else {
                            // Saved JSON of the book, plus a section index and an offset. With the
                            // defaults of 0, the first section plays from its start.
                            String detials = spUtils.getString("FLOAT_PLAY_DETIAL", "");
                            int position = spUtils.getInt("FLOAT_PLAY_POSITION", 0);// 设置章节位置
                            int offset = spUtils.getInt("FLOAT_PLAY_offset", 0);// 设置偏移量
                            if (!"".equals(detials)) {
                                BookDetialTo to = new Gson().fromJson(detials, BookDetialTo.class);
                                // position indexes the saved sections, so position 2 picks the
                                // third section. That section's id decides the action through
                                // Action.getAction.
                                SectionEntity sectionEntity = to.getSections().get(position);
                                int id = to.getId();
                                String action = Action.getAction(getApplicationContext(), sectionEntity.getId());
                                intent = new Intent(getApplicationContext(), PlayerActivity4.class);
                                intent.putExtra("action", action);
                                intent.putExtra("position", position);
                                intent.putExtra("offset", offset);
                                intent.putExtra("bookid", id);
                                intent.putExtra("book_icon", to.getCover());
                                intent.putExtra("book_title", to.getTitle());
                                intent.putExtra("book_totle_size", to.getTotal_file_size());
                            }
                        }
                        // 没有保存的播放信息时不跳转
                        if (intent != null) {
                            // CLEAR_TOP reuses a player already in the back stack by closing the
                            // activities above it, instead of stacking a second copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    } else {
                        EventBus.getDefault().post(new ToastEvent(1));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public BaseActivity showTextButton(int menuTitleResource, View.OnClickListener listener) {
        return showTextButton(getString(menuTitleResource), listener);
    }

    /**
     * Text menu button in the title bar, set from a string.
     */
    public BaseActivity showTextButton(String menuTitle, View.OnClickListener listener) {
        try {
            TextView menu = (TextView) findViewById(R.id.text_menu);
            menu.setText(menuTitle);
            menu.setVisibility(View.VISIBLE);
            menu.setOnClickListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Core banner method: it sets the text, click listener, colour and icon by kind, then
     * animates. For example, kind 3 (ERROR) uses BACKGROUND[3] and ICON[3], while kind 6 wraps to
     * 2 and looks like WARN.
     */
    public void showAlertBlok(String string, int kind, View.OnClickListener onClickListener) {
        try {
            TextView text_alert = (TextView) findViewById(R.id.text_alert);
            text_alert.setText(string);
            text_alert.setVisibility(View.VISIBLE);
            text_alert.setOnClickListener(onClickListener);
            text_alert.setBackgroundColor(BACKGROUND[kind % BACKGROUND.length]);
            text_alert.setCompoundDrawablesWithIntrinsicBounds(ICON[kind % ICON.length],
                    0, 0, 0);
            startAnimation(text_alert);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The overloads below all lead to the String form, with kind defaulting to VERBOSE and the
     * listener to null.
     */
    public void showAlertBlok(int stringResource, int kind, View.OnClickListener onClickListener) {
        showAlertBlok(getString(stringResource), kind, onClickListener);
    }

    public void showAlertBlok(int stringResource, View.OnClickListener onClickListener) {
        showAlertBlok(stringResource, VERBOSE, onClickListener);
    }

    public void showAlertBlok(String string, View.OnClickListener onClickListener) {
        showAlertBlok(string, VERBOSE, onClickListener);
    }

    public void showAlertBlok(int stringResource, int kind) {
        showAlertBlok(getString(stringResource), kind, null);
    }

    public void showAlertBlok(int stringResource) {
        showAlertBlok(stringResource, VERBOSE, null);
    }

    public void showAlertBlok(String string) {
        showAlertBlok(string, VERBOSE, null);
    }

    /**
     * WARN banner whose tap opens LoginActivity with request code 0, the code onActivityResult
     * checks.
     */
    public void showLoginAlertBlok() {
        showAlertBlok(R.string.label_register_or_login, WARN, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class),
                        0);
            }
        });
    }

    /**
     * Dialog version of the login prompt: confirming opens PhoneLoginActivity with request code 0,
     * and the second button gets a null listener.
     */
    public void showLoginAlert() {
        AlertDialogUtil.showDialog(this, getString(R.string.dialog_title),
                getString(R.string.label_register_or_login), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(new Intent(getApplicationContext(),
                                PhoneLoginActivity.class), 0);
                    }
                }, null);
    }

    public void showOffNetAlertBlok() {
        showAlertBlok(R.string.label_off_net, WARN, null);
    }

    public void showFailed2LoadAlertBlok() {
        showAlertBlok(R.string.label_failed_to_load, ERROR, null);
    }

    public void showSubmitAlertBook(int resource) {
        showAlertBlok(resource, CHANGE, null);
    }

    /**
     * Plays R.anim.alert on the view and sets it GONE when the animation ends. Each banner
     * vanishes on its own, and the next showAlertBlok makes it visible again.
     */
    private void startAnimation(final View view) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alert);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(anim);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 0 && data != null) {
            data.getIntExtra("action", 0);
            data.getIntExtra("massage", 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the analytics agent can time each screen.
        MobclickAgent.onResume(this);
        // Removing all observers before adding this one leaves only the resumed activity
        // registered. Notifications reach the screen in front, and earlier screens stop receiving
        // them.
        application.observable.deleteObservers();
        application.observable.addObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Empty by default. Subclasses override it to handle data sent through the application's
     * observable while they are resumed.
     */
    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only MainActivity asks for confirmation on back, and consumes the key.
        if (getClass().equals(MainActivity.class)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                AlertDialogUtil.showDialog(this, getString(R.string.dialog_title),
                        getString(R.string.label_exit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Posted before System.exit, so subscribers that handle it on the
                                // posting thread run before the process ends.
                                EventBus.getDefault().post(new OnDestroyEvent(1));//key:1--->退出应用
                                System.exit(0);
                            }
                        }, null);
                // Returning true consumes the back key, so the activity stays open until the user
                // confirms in the dialog.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent); //must store the new intent unless getIntent() will return the old one
        // Reruns initialize without saved state, so subclass overrides read their extras again
        // from the new intent.
        initialize(null);
    }

}
