/*
 * A dialog-styled screen for picking a timer value. Each radio button gets one of the values in
 * types as its view id, and the current choice is restored from the player screen that matches the
 * service's play mode. Picking a button returns that value as the "checkedId" extra with RESULT_OK
 * and closes the screen.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.discovery.PlayerActivity5;
import com.garveto.jinyong.service.PlayerService;

public class TimerActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
    @ViewInject(R.id.timer_group)
    private RadioGroup timer_group;

    /**
     * Timer values used as radio-button ids. types[i] goes to child i*2 of the group, so
     * onCheckedChanged reports these numbers directly.
     */
    public static final int[] types = { 0, 10, 30, 60, 100};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_timer);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
        ViewUtils.inject(this);
        initialize();
    }

    private void initialize() {
        // 初始化定时器设置
        for (int i = 0; i < types.length; i++) {
            // Only even child indexes get ids. For example, i = 2 gives child 4 the id 30, and odd
            // children keep their own ids.
            timer_group.getChildAt(i*2).setId(types[i]);
        }
        // Mode 1 restores the choice from PlayerActivity4 and mode 2 from PlayerActivity5; any
        // other mode leaves nothing checked. This runs before the listener is attached, so
        // restoring the choice does not return a result and close the screen.
        if(PlayerService.mPlayModle == 1){
            timer_group.check(PlayerActivity4.mCheckedId);
        }else if(PlayerService.mPlayModle == 2){
            timer_group.check(PlayerActivity5.mCheckedId);
        }
        // 设置点击定时器的处理函数
        timer_group.setOnCheckedChangeListener(this);
    }

    @OnClick({R.id.timer_cancel_layout, 2131624110})
    public void onClick(View v) {
        exit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.e("player",  "发送消息");
        Intent intent = new Intent();
        intent.putExtra("checkedId", checkedId);

        setResult(Activity.RESULT_OK,intent);

        // Any change closes the screen at once, so one tap both picks and confirms.
        exit();
    }

    public void exit() {
        finish();
        // The same transition used on opening is applied again on close.
        overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
    }
}
