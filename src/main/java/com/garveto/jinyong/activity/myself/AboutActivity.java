package com.garveto.jinyong.activity.myself;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.utils.FlavorUtil;

public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.app_name)
    private TextView app_name;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // Only the DM build changes the name; otherwise the layout's text stays.
        if (FlavorUtil.isDM()){
            app_name.setText(R.string.dianming_app_name);
        }
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_about), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @OnClick({R.id.about_features, R.id.setting_copyright})
    public void onClick(View v) {
        // One intent is reused, with its target class set by whichever row was clicked.
        Intent intent = new Intent();
        switch(v.getId()) {
            case R.id.about_features:
                if (!FlavorUtil.isDM()){
                    intent.setClass(this, FeaturesActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.setting_copyright:
                intent.setClass(this, CopyrightActivity.class);
                startActivity(intent);
                break;
        }
    }
}
