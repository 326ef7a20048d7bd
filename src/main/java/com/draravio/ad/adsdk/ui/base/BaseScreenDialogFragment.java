/*
 * Base for ad dialogs that count down: onCreateView sets a white, untitled window, inflates the
 * layout named by getLayoutId, passes it to initLayout and starts a one-second Timer. The shared
 * task lowers timeCount on the Timer thread and posts onTimesCount with each remaining value, or
 * onTimesUp once it reaches zero, to the UI thread. onPause and onResume freeze and resume the
 * count through a flag the task reads. Click helpers open a link or route close to sDissmiss,
 * submitData reports the ad record, and onDestroy cancels the timer and drops the activity.
 */
package com.draravio.ad.adsdk.ui.base;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.bean.CommomResponse;
import com.draravio.ad.adsdk.bean.UploadData;
import com.draravio.ad.adsdk.ui.activity.RsWebviewActivity;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.draravio.ad.adsdk.utils.RsUtils;
import com.tanwan.httplibs.OkHttpUtils;
import com.tanwan.httplibs.callback.StringCallback;
import okhttp3.Call;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseScreenDialogFragment extends DialogFragment{
    protected Activity mActivity;
    protected Timer timer;
    /**
     * With the 1000 ms delay and period, ticks at 1 s to 5 s report 5, 4, 3, 2, 1 and the sixth
     * tick calls onTimesUp; ticks while paused are skipped, so paused time lengthens the
     * countdown.
     */
    protected int timeCount = 6;
    protected UploadData uploadData;
    protected String isClickclose = "0"; // The default is 0
    private boolean isPause;
    /**
     * One task per fragment: Timer.schedule throws IllegalStateException for a task already
     * scheduled or cancelled, which the catch in startTimeCount logs.
     */
    protected TimerTask task = new TimerTask() {



        public void run() {
            if (!isPause) {
                timeCount--; // decrement by one


                if (timeCount == 0) {
                    // Callbacks go through mActivity, which onAttach(Activity) sets; subclasses
                    // may touch views in them because they run on the UI thread.
                    mActivity.runOnUiThread(new Runnable() {

                        // To update this TextView here, we must use runOnUiThread to place the update inside the UI thread, otherwise the program will surely report an error while running
                        public void run() {

                            onTimesUp();




                        }
                    });
                    // Cancels this task so timeCount never drops below zero; the Timer itself
                    // stays alive until onDestroy.
                    this.cancel();
                } else {

                    mActivity.runOnUiThread(new Runnable() {

                        public void run() {
                            onTimesCount(timeCount);
                        }
                    });
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oncreate();
    }

    public abstract void oncreate();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature has to come before the dialog's content is installed, which happens
        // after this method returns.
        Window w = getDialog().getWindow();
        w.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(RsUtils.getRrsourceId(mActivity,"layout",getLayoutId()), container);
        initLayout(view);
       // The countdown starts when the view is built, not when the dialog becomes visible.
       startTimeCount();
        return view;
    }
    
    public abstract String getLayoutId();
    public abstract void initLayout(View view);

    @Override
    public void onStart() {
        super.onStart();
        onstart();
    }

    public abstract void onstart();
    public abstract void onTimesUp();
    public abstract void onTimesCount(int count);

    /**
     * Does nothing for a null or empty URL; otherwise opens the web page with the given title-bar
     * colours and back icon, then dismisses the dialog.
     */
    protected void setImageviewClickEvent(View view, final String jumpUrl, final int barColor, final int titleColor, final int backRes) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!TextUtils.isEmpty(jumpUrl)) {
                    RsWebviewActivity.startAct(mActivity, jumpUrl, barColor, titleColor, backRes);
                    dismiss();
                }
            }
        });
    }

    /**
     * Closing is left to the subclass through sDissmiss, so it can report or clean up before
     * dismissing.
     */
    protected void setCloseTextClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sDissmiss();
            }
        });
    }

    protected abstract void sDissmiss();

    protected void startTimeCount() {

        // Each call creates a new Timer thread; only the latest one is kept in timer for onDestroy
        // to cancel.
        timer = new Timer();
        try {
            timer.schedule(task, 1000, 1000);// Each one second timed task
        } catch (Exception e) {
            e.printStackTrace();
            RsLogUtils.e(e.getClass().getName() + ":" + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("draravio","onPause");
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("draravio","onResume");
        isPause = false;
    }


    /**
     * Fills the given record from the first plan and that plan's first material and returns the
     * same object; empty lists throw IndexOutOfBoundsException.
     */
    protected UploadData generateUploadData(CommomResponse t, UploadData uploadData) {
        uploadData.setPlan_id(t.getData().getPlan_data().get(0).getPlan_id() + "");
        uploadData.setId(t.getData().getPlan_data().get(0).getMaterial_list().get(0).getId());
        uploadData.setDisplayTime(t.getData().getPlan_data().get(0).getDisplay_time());
        return uploadData;
    }

    /**
     * Sends the same report fields as BaseActivity.submitData except ads_type, using this
     * fragment's isClickclose.
     */
    protected void submitData(final UploadData upData, String posid){
            OkHttpUtils.get().url("https://api.adsdk.example/v1/developer/reportAdData?")
                    .addParams(RsConfig.getInstance().getCommomParams())
                    .addHeader("User-Agent", AppUtils.getUserAgent())
                    .addParams("pos_id", posid)
                    .addParams("plan_id", upData.getPlan_id())
                    .addParams("material_id", upData.getId())
                    .addParams("start_load", "" + upData.getBeginTime())
                    .addParams("report_time", "" + System.currentTimeMillis())
                    .addParams("load_success", upData.getLoad_success())
                    .addParams("display_time", upData.getDisplayTime())
                    .addParams("clickClose", isClickclose)
                    .addParams("is_cache", "" + upData.getIs_cache())
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    RsLogUtils.e(String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(String s, int i) {
                    RsLogUtils.i(s);
                }
            });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer ends its thread; nulling task means startTimeCount cannot be reused
        // after this.
        if (timer !=null){
            timer.cancel();
            timer=null;
        }

        if (task !=null){
            task.cancel();
            task =null;
        }
        mActivity =null;
    }

}
