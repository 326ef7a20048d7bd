/*
 * Feedback form. The title bar's submit button checks that both the feedback and contact fields
 * are filled, then builds an AddFeedbackEntity with the text plus device model, Android release
 * and app version name, and sends it through HttpHelper.addFeedback. The callback from
 * getRequestCallBack closes the screen with a thank-you toast on success. On failure it stays open
 * and shows the server's message, or a generic network message.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.rawentity.AddFeedbackEntity;
import com.garveto.jinyong.utils.GsonUtil2;
import com.garveto.jinyong.utils.LogUtil;

public class AddFeedbackActivity extends BaseActivity {
    @ViewInject(R.id.feedback_edit)
    private EditText feedback_edit;
    @ViewInject(R.id.contact_edit)
    private EditText contact_edit;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void setTitleBar() {
        // Submit is wired into the title bar rather than the layout, through getSubmitListener.
        setTitleText(getString(R.string.title_feedback), R.color.font_0).showBackButton(1).showTextButton(R.string.titlebar_submit, getSubmitListener());
        setTitleBarBackground(R.color.bar);
    }

    private View.OnClickListener getSubmitListener(){
        return new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String feedback = feedback_edit.getText().toString();
                String contact = contact_edit.getText().toString();
                // Feedback is checked before contact, so when both are empty only the feedback
                // toast shows. The test compares against the exact empty string, so text made only
                // of spaces passes.
                if("".equals(feedback)){
                    Toast.makeText(AddFeedbackActivity.this,R.string.dialog_feedback_space,Toast.LENGTH_SHORT).show();
                }else if ("".equals(contact)){
                    Toast.makeText(AddFeedbackActivity.this,R.string.dialog_contact,Toast.LENGTH_SHORT).show();
                }else {
                    AddFeedbackEntity entity = new AddFeedbackEntity();
                    entity.setContact(contact);
                    entity.setContent(feedback);
                    entity.setDevice_model(android.os.Build.MODEL);
                    // For example, a release of 9 gives "Android 9".
                    entity.setOs_version(String.format("Android %s", Build.VERSION.RELEASE));
                    entity.setApp_version(getLocalVersionName(AddFeedbackActivity.this));
                    HttpHelper.addFeedback(entity, getRequestCallBack());
                }
            }
        };
    }
    public String getLocalVersionName(Context ctx) {
        // Stays the empty string if the package lookup fails, so the request still goes out with a
        // blank app version.
        String localVersion = "";
        try {
            // Flags 0 asks only for the basic package info, which already holds versionName.
            PackageInfo packageInfo = ctx.getApplicationContext().getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
            LogUtil.d("TAG", "本软件的版本号。。"+localVersion);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion ;
    }
    public HttpHelper.Callback getRequestCallBack(){
        return new HttpHelper.Callback(){
            @Override
            public void onSuccess(int statusCode, String result) {
                Toast.makeText(AddFeedbackActivity.this,R.string.feedback,Toast.LENGTH_SHORT).show();
                // The screen closes only after a success, so the typed text is kept if sending
                // fails.
                finish();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                // The failure body is parsed as JSON and its message is shown; a body that does not parse
                // gets the generic network message.
                FailureRequest failureRequest = new GsonUtil2().parseJson(result, FailureRequest.class);
                if (failureRequest != null) {
                    Toast.makeText(AddFeedbackActivity.this,failureRequest.getMsg(),Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AddFeedbackActivity.this,R.string.net_go_out,Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}
