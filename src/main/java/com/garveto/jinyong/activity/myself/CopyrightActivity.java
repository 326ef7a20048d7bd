package com.garveto.jinyong.activity.myself;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyrightActivity extends BaseActivity {
    @ViewInject(R.id.copyright_header)
    private TextView copyright_header;
    @ViewInject(R.id.copyright_content)
    private TextView copyright_content;
    @ViewInject(R.id.copyright_footer)
    private TextView copyright_footer;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_copyright;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_copyright), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // Requested once per initialize, not on every resume.
        HttpHelper.terms(getRequestCallBack());
    }

    public HttpHelper.Callback getRequestCallBack(){
        return new HttpHelper.Callback(){
            @Override
            public void onSuccess(int statusCode, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // optString gives an empty string for a missing key, so a partial reply blanks
                    // that view instead of throwing.
                    copyright_header.setText(object.optString("header"));
                    copyright_content.setText(object.optString("content"));
                    copyright_footer.setText(object.optString("footer"));
                } catch (JSONException e) {
                    // Only a body that is not a JSON object reaches here; like a failed request,
                    // it leaves all three views with their layout text.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {

            }
        };
    }
}
