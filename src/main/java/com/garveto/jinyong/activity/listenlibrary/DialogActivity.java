/*
 * Opens as a dialog-style window that asks one of two questions, chosen by the "number" extra:
 * whether to buy a section, or whether to play online. It reports the answer by sending one of the
 * four broadcast actions below, then finishes with the dialog animations through exit. The buy
 * path may first run a purchase request, and the callback from getBuyRequestCallBack sends the
 * result and closes. A touch outside the dialog also closes the window.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.NetworkHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil2;
import com.garveto.jinyong.utils.RequestActivity;

public class DialogActivity extends Activity {

    private static final String TAG = DialogActivity.class.getSimpleName();
    /**
     * Broadcast actions that report the dialog's outcome; only PLAY1 carries an extra, the section
     * id.
     */
    public static final String PLAY1 = "com.garveto.jinyong.PLAY1";
    public static final String EXIT1 = "com.garveto.jinyong.EXIT1";
    public static final String CANCLE1 = "com.garveto.jinyong.CANCLE1";
    public static final String BUY1 = "com.garveto.jinyong.BUY1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        // The window fills the screen's width and wraps the content's height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initialize();
    }

    private void initialize() {
        // 1 shows the buy dialog for the "section" extra, and 2 shows the online-play prompt for
        // "sectionId". Any other value, including a missing extra (-1), shows nothing until the
        // screen is touched.
        int number = getIntent().getIntExtra("number", -1);
        if (number == 1) {
            SectionEntity section = (SectionEntity) getIntent().getSerializableExtra("section");
            showBuyDialog(section);
        } else if (number == 2) {
            int sectionId = getIntent().getIntExtra("sectionId", -1);
            showNetDialog(sectionId);
        }

    }

    /**
     * Called after finish so the closing uses the dialog animations.
     */
    private void exit() {
        finish();
        overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes it, and returning true consumes the event.
        // Outside the buy dialog it cancels as the cancel button does.
        if (getIntent().getIntExtra("number", -1) == 1) {
            sendBroadcast(new Intent(CANCLE1));
        }
        exit();
        return true;
    }

    // 显示网络播放 对话框
    private void showNetDialog(final int sectionId) {
        NetworkHelper networkHelper = NetworkHelper.getInstance(this);
        // The prompt appears only when getStatus() returns 0 and MyApplication.isOnlinePlay is
        // set; otherwise the activity stays open with no dialog.
        if (networkHelper.getStatus() == 0 && MyApplication.isOnlinePlay) {
            AlertDialogUtil.showDialog(this, getString(R.string.net_hint), getString(R.string.label_online_play),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(PLAY1);
                            // A missing "sectionId" extra is sent as -1.
                            intent.putExtra("sectionId", sectionId);
                            sendBroadcast(intent);
                            exit();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining sends EXIT1 instead of PLAY1.
                            Intent intent = new Intent();
                            intent.setAction(EXIT1);
                            sendBroadcast(intent);
                            dialog.dismiss();
                            exit();
                        }
                    });
        }
    }

    public void showBuyDialog(final SectionEntity section) {
        if (FlavorUtil.isDM()) {
            // DM sells sections on its product page: either button cancels here, confirm opens it.
            DialogInterface.OnClickListener dm = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The confirm button opens the product page, and both buttons then cancel the
                    // purchase here.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        RequestActivity.goDMProduct(DialogActivity.this);
                    }
                    sendBroadcast(new Intent(CANCLE1));
                    exit();
                }
            };
            AlertDialogUtil.showDialog(this, getString(R.string.prompt),
                    getString(R.string.dialog_buy_section_dm), dm, dm);
            return;
        }
        // 购买
        String message = String.format(getString(R.string.dialog_buy_section),
                section.getPrice());
        String title = getString(R.string.dialog_title);

        // The price is put into the message through the dialog_buy_section format string, so
        // section is read only in this branch and not in the DM branch.
        AlertDialogUtil.showDialog(this, title, message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // BUTTON1 is the older name for the positive button's value.
                        if (which == DialogInterface.BUTTON1) {
                            // Without a token, the register-or-login message is shown and the
                            // purchase is cancelled as the cancel button does.
                            if (MyApplication.getToken() == null) {
                                Toast.makeText(DialogActivity.this,
                                        getString(R.string.label_register_or_login),
                                        Toast.LENGTH_SHORT).show();
                                sendBroadcast(new Intent(CANCLE1));
                                exit();
                            } else {
                                // The activity stays open until the request answers; the callback
                                // sends the result and closes it.
                                HttpHelper.buy2("section", section.getId(), getBuyRequestCallBack());
                            }
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(CANCLE1);
                        sendBroadcast(intent);
                        exit();
                    }
                });
    }

    /**
     * On success, the success toast is always shown and the activity closes, but BUY1 is sent only
     * when PlayerService.mBookId is above 0. On failure, the toast shows the server's msg, or
     * net_go_out when the body cannot be parsed; CANCLE1 is then sent and the activity closes.
     */
    public HttpHelper.Callback getBuyRequestCallBack() {
        return new HttpHelper.Callback() {

            @Override
            public void onSuccess(int statusCode, String result) {
                Log.e(TAG, "购买书籍成功");
                int bookId = PlayerService.mBookId;
                if (bookId > 0) {
                    Intent intent = new Intent();
                    intent.setAction(BUY1);
                    sendBroadcast(intent);
                }
                Toast.makeText(DialogActivity.this,
                        getString(R.string.label_buy_success),
                        Toast.LENGTH_SHORT).show();
                exit();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                FailureRequest failureRequest = new GsonUtil2().parseJson(
                        result, FailureRequest.class);
                Toast.makeText(DialogActivity.this,
                        failureRequest != null ? failureRequest.getMsg() : getString(R.string.net_go_out),
                        Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                intent.setAction(CANCLE1);
                sendBroadcast(intent);
                exit();
            }
        };
    }
}
