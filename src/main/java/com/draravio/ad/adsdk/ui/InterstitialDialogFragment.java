/*
 * Shows an interstitial image ad in a dialog fragment sized to 90% of the screen's shorter side at
 * 16:9. show() starts a fresh UploadData, builds the ImageView and requests a plan for the
 * position id. On success, initData loads the first material image and attaches the fragment once
 * it is ready. On failure, a random cached image for that position is shown instead. onTimesUp and
 * sDissmiss dismiss the dialog, and onDismiss stops the timer, frees the bitmap and submits the
 * collected upload data.
 */
package com.draravio.ad.adsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.bean.CommomResponse;
import com.draravio.ad.adsdk.bean.UploadData;
import com.draravio.ad.adsdk.callback.RsGsonCallBack;
import com.draravio.ad.adsdk.listener.ImageLoaderListern;
import com.draravio.ad.adsdk.ui.base.BaseScreenDialogFragment;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.DensityUtil;
import com.draravio.ad.adsdk.utils.ImageLoaderUtils;
import com.draravio.ad.adsdk.utils.RsFileUtils;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.draravio.ad.adsdk.utils.RsUtils;
import com.tanwan.httplibs.OkHttpUtils;
import com.tanwan.httplibs.builder.GetBuilder;

import java.io.File;

@SuppressLint("ValidFragment")
public class InterstitialDialogFragment extends BaseScreenDialogFragment {

    private String mJumpUrl;
    private ImageView imgShow;
    private boolean isTimesUp;
    private TextView timecount_text;
    private AdTypeInfoBean mAdInfo;
    private int barColor;
    private int titleColor;
    private int backRes;
    private int imgWidth;
    private FrameLayout xl_fl_main_img;

    /**
     * The colors and back resource are stored and later passed to setImageviewClickEvent; the
     * two-argument form passes 0 as backRes.
     */
    public void setWebTitleBar(int barColor, int titleColor) {
        setWebTitleBar(barColor, titleColor, 0);
    }

    public void setWebTitleBar(int barColor, int titleColor, int backRes) {
        this.barColor = barColor;
        this.titleColor = titleColor;
        this.backRes = backRes;
    }

    public void show(Activity activity, AdTypeInfoBean adTypeInfoBean) {
        mActivity = activity;
        mAdInfo = adTypeInfoBean;
        // Each call replaces uploadData, so its timing and cache flags describe only the latest
        // request.
        uploadData = new UploadData();
        uploadData.setBeginTime(System.currentTimeMillis());
        if (imgShow == null) {
            imgShow = new ImageView(mActivity);
        }
        // The width is 90% of the shorter side: a 1080x1920 portrait screen gives 972, and the
        // height becomes 972*9/16 = 546 by integer division.
        if (DensityUtil.getWidth(mActivity) > DensityUtil.getHeiht(mActivity)) {
            imgWidth = (int) (DensityUtil.getHeiht(mActivity) * 0.9);
        } else {
            imgWidth = (int) (DensityUtil.getWidth(mActivity) * 0.9);
        }
        ViewGroup.LayoutParams banner_lp = new ViewGroup.LayoutParams(imgWidth, imgWidth * 9 / 16);
        imgShow.setLayoutParams(banner_lp);
        GetBuilder builder = OkHttpUtils.get().url("https://api.adplan.example/v1/developer/getPlan?");
        // The request carries the common parameters from RsConfig, a User-Agent header and the
        // position id.
        builder.addParams(RsConfig.getInstance().getCommomParams()).
                addHeader("User-Agent", AppUtils.getUserAgent()).
                addParams("pos_id", mAdInfo.getPosid()).
                build().execute(
                new RsGsonCallBack<CommomResponse>() {
                    @Override
                    public void onResponseError(String msg, int code) {
                        // Fall back to a cached image when the request fails
                        File file = ImageLoaderUtils.getRandomImgFromCacheAndSet(mActivity, imgShow, mAdInfo.getPosid());
                        // With no cached image for the position, nothing is shown and the fragment
                        // is never added.
                        if (file != null) {
                            mJumpUrl = RsFileUtils.getJump(mAdInfo.getPosid(), file.getName());
                            setImageviewClickEvent(imgShow, mJumpUrl, barColor, titleColor, backRes);
                            showCp();
                        }
                    }
                    @Override
                    public void onResponseSucc(CommomResponse response) {
                        initData(response);
                    }
                });
    }

    private void initData(CommomResponse response) {
        // Only the first plan and its first material are used; an empty plan or material list is
        // logged and nothing is shown.
        if (response.getData().getPlan_data().isEmpty()
                || response.getData().getPlan_data().get(0).getMaterial_list().isEmpty()) {
            RsLogUtils.e("the plan data is empty!");
            return;
        }
        String adsType = response.getData().getPlan_data().get(0).getAds_type();
        // Only ads_type 3 or 4 is displayed; any other value, including an empty one, is logged
        // and ignored.
        if (!TextUtils.isEmpty(adsType) && (adsType.equals("3") || adsType.equals("4"))) {
            String uri = response.getData().getPlan_data().get(0).getMaterial_list().get(0).getUrl();
            generateUploadData(response, uploadData);
            mJumpUrl = response.getData().getPlan_data().get(0).getClick_url();
            // The click URL is cached under this position and image URL; the failure path in
            // show() reads one back through RsFileUtils.getJump using a cached file's name.
            RsFileUtils.putJumpToCache(mAdInfo.getPosid(), mJumpUrl, uri);
            // is_cache is 1 when the image was already stored for this position before loading,
            // otherwise 0.
            if (RsFileUtils.imageIsExist(mAdInfo.getPosid(), uri)) {
                uploadData.setIs_cache(1);
            } else {
                uploadData.setIs_cache(0);
            }
            ImageLoaderUtils.display(mActivity, mAdInfo.getPosid(), imgShow, uri,
                    new ImageLoaderListern() {
                        @Override
                        public void onResourceReady() {
                            showCp();
                            // load_success holds the load time in milliseconds as text, or "0"
                            // when loading failed.
                            uploadData.setLoad_success(System.currentTimeMillis() + "");
                        }

                        @Override
                        public void onException() {
                            uploadData.setLoad_success("0");
                        }
                    });
            uploadData.setEndTime(System.currentTimeMillis());
            setImageviewClickEvent(imgShow, mJumpUrl, barColor, titleColor, backRes);
        } else {
            RsLogUtils.e("the ads_type is wrong!");
        }
    }

    @Override
    public void initLayout(View view) {
        // If imgShow is null, for example after onDismiss cleared it, show() runs again to rebuild
        // the view and request a new plan.
        mAdInfo = (AdTypeInfoBean) getArguments().getSerializable("posid");
        if (imgShow == null) {
            show(mActivity, mAdInfo);
        }
        xl_fl_main_img = (FrameLayout) view.findViewById(RsUtils.getRrsourceId(mActivity, "id", "xl_fl_main_img"));
        // Inserting at index 0 draws any children that the layout already defines above the image.
        xl_fl_main_img.addView(imgShow, 0);
        imgShow.setScaleType(ImageView.ScaleType.FIT_XY);
        timecount_text = (TextView) view.findViewById(RsUtils.getRrsourceId(mActivity, "id", "xl_cp_timecount"));
        timecount_text.setTextColor(Color.WHITE);
        setCloseTextClickEvent(timecount_text);
    }

    @Override
    public String getLayoutId() {
        return String.valueOf(RsUtils.getRrsourceId(mActivity, "layout", "rs_cp"));
    }

    @Override
    public void oncreate() {

    }
    @Override
    public void onstart() {
        // This is the same 90%, 16:9 size that show() gives the ImageView, so the image fills the
        // window.
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (dm.widthPixels > dm.heightPixels) {
                int width = (int) (dm.heightPixels * 0.9);
                dialog.getWindow().setLayout(width, width * 9 / 16);
            } else {
                int width = (int) (dm.widthPixels * 0.9);
                dialog.getWindow().setLayout(width, width * 9 / 16);
            }
        }
    }

    @Override
    public void onTimesUp() {
        isTimesUp = true;
        if (getDialog().isShowing()) {
            Log.i("draravio","isShowing");
            dismiss();
        } else {
            Log.i("draravio","isn't Showing");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }

        // The drawable is read before the ImageView is cleared; then its bitmap is recycled if it
        // has not been already, which releases its pixel memory.
        Drawable drawable = imgShow.getDrawable();
        imgShow.setImageBitmap(null);
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // After submitting, imgShow and mActivity are cleared, so the fragment keeps no view or
        // activity once it is dismissed.
        submitData(uploadData, mAdInfo.getPosid());
        imgShow = null;
        mActivity = null;
    }

    @Override
    public void onTimesCount(int currentTime) {
        timecount_text.setText(String.valueOf(currentTime));
    }

    public void showCp() {
        // The add happens only while the fragment is detached, so repeated calls do nothing.
        // commitAllowingStateLoss lets it proceed even after the activity has saved its state.
        if (!isAdded()) {
            FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
            ft.add(this, mActivity.getClass().getSimpleName());
            ft.commitAllowingStateLoss();
        }
    }


    @Override
    protected void sDissmiss() {
        // Unlike onTimesUp, this path sets isClickclose to "1" before dismissing.
        isClickclose = "1";
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A timeCount of 0 on resume dismisses the dialog at once.
        if (timeCount == 0) {
            dismiss();
        }
    }
}
