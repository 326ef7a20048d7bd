/*
 * Holds the SDK's process-wide configuration and device identity in one lazily created instance.
 * The app id, key and developer id come either from setters or from the activity's manifest
 * metadata. A permission check then triggers initData, which fills device_id, builds the
 * persistent unique string and sets up the shared ImageLoader. The unique string is written once
 * to shared preferences and to a file on external storage, and is read back from the file with the
 * preference as fallback. getCommomParams assembles request parameters from these fields, so
 * setApplication must have run first; onDestroy drops the held activity.
 */
package com.draravio.ad.adsdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.draravio.ad.adsdk.ui.TextLinkBanner;
import com.draravio.ad.adsdk.ui.base.BannerLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.MD5;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.draravio.ad.adsdk.utils.RsUtils;
import com.draravio.ad.adsdk.utils.SPUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class RsConfig {

    /**
     * Created on the first getInstance call; the rest of the SDK reaches the shared state through
     * it.
     */
    private static RsConfig mInstance;
    public String mKey;
    public Application application;
    private Activity activity;
    public String uniStr;
    /**
     * Request code sent with the combined permission request; onRequestPermissionsResult matches
     * results against it.
     */
    private final int READ_PHONE_STATE_CODE = 99;
    private final int WRITE_EXTERNAL_STORAGE_CODE = 100;


    private int mFinalCount;

    /**
     * -1 marks an id not yet configured; setApplication(Activity) reads manifest metadata only
     * while a field still holds -1 or null.
     */
    public int mAppid = -1;
    public int mDevid = -1;
    public String device_id;

    /**
     * Registry of live banners keyed by ad position id; RsSDK uses it to refuse duplicates and to
     * route pause, resume and removal calls.
     */
    public Map<String, BannerLayout> banners = new HashMap<String, BannerLayout>();
    public Map<String, TextLinkBanner> textLinks = new HashMap<String, TextLinkBanner>();

    private String mSdkVersion = "1.0.0";

    public static RsConfig getInstance() {
        if (mInstance == null) {
            mInstance = new RsConfig();
        }
        return mInstance;
    }

    /**
     * Metadata fills only fields still at their defaults, so values given earlier through
     * setConfigs take precedence over the manifest entries.
     */
    public void setApplication(Activity activity) {
        this.activity = activity;
        application = activity.getApplication();
        if (mAppid == -1)
            mAppid = AppUtils.getIntFromMateData(activity, "RSAPPID");
        if (mKey == null)
            mKey = AppUtils.getStringFromMateData(activity, "RSKEY");
        if (mDevid == -1)
            mDevid = AppUtils.getIntFromMateData(activity, Contans.RSDEVID);

        initCheckSelfPermission();
        RsLogUtils.i("mAppid=" + mAppid);
        // Only whether the key is set is logged, never the key itself.
        RsLogUtils.i("mKey=" + (TextUtils.isEmpty(mKey) ? "" : "***"));
        RsLogUtils.i("mDevid=" + mDevid);
    }

    /**
     * Unlike the one-argument form, this overwrites all three ids unconditionally before running
     * the permission check and data setup.
     */
    public void setApplication(Activity activity, int appid, String key, int devid) {
        this.activity = activity;
        application = activity.getApplication();
        mAppid = appid;
        mKey = key;
        mDevid = devid;
        RsLogUtils.i("mAppid=" + mAppid);
        RsLogUtils.i("mKey=" + (TextUtils.isEmpty(mKey) ? "" : "***"));
        RsLogUtils.i("mDevid=" + mDevid);
        initCheckSelfPermission();
    }

    /**
     * Sets ids only and does not touch the activity or run initData, so it can be called before
     * init.
     */
    public void setConfigs(int appid, String key, int devid) {
        mAppid = appid;
        mKey = key;
        mDevid = devid;
        RsLogUtils.i("mAppid=" + mAppid);
        RsLogUtils.i("mKey=" + (TextUtils.isEmpty(mKey) ? "" : "***"));
        RsLogUtils.i("mDevid=" + mDevid);
    }

    /*
        初始化哪些需要动态申请的权限
         */
    private void initCheckSelfPermission() {
        // All three permissions are requested under one code when either of the first two is
        // missing. The request is asynchronous, so initData still runs at once with whatever is
        // granted now, and it runs again from onRequestPermissionsResult after a grant.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                    READ_PHONE_STATE_CODE);
        }

        initData();

    }

    /**
     * Order matters: setUniStr hashes device_id, so setDevice_id must run first.
     */
    private void initData() {
        setDevice_id();
        setUniStr();

        initImageloader();
    }

    /**
     *
     * 获取设备的device_id
     *
     */
    public void setDevice_id() {
        device_id = RsUtils.getDrviceID(activity);
        RsLogUtils.i("device_id=" + device_id);
    }


    /**
     * 设置唯一序列号
     *
     */
    public void setUniStr() {
        //生成唯一序列号
        generateUniStr();
        //读取唯一序列号
        uniStr = getUniStr();
    }


    /**
     * 生成序列号
     */
    public void generateUniStr() {
        // Each call builds a fresh candidate, an MD5 over the app id, the current time, device_id
        // and two random-derived strings. Whether the candidate is kept depends on what is already
        // stored below.
        Random random = new Random();

        int ran1 = random.nextInt(Integer.MAX_VALUE);
        // ran2 is the millisecond time plus ran1, added as numbers before string conversion; for
        // example, time 5000 and ran1 7 give "5007".
        String ran2 = System.currentTimeMillis() + ran1 + "";
        // mAppid and the millisecond time are summed as numbers before device_id starts string
        // concatenation; for example, appid 3 and time 5000 contribute "5003".
        String unistr = MD5.getMD5(RsConfig.getInstance().mAppid + System.currentTimeMillis()
                + RsConfig.getInstance().device_id + ran2 + ran1);
        RsLogUtils.i("unistr = " + unistr);

        // The preference is written only when empty, so the first stored value survives later
        // calls.
        if (TextUtils.isEmpty((CharSequence)SPUtils.get(activity,"unistr",""))) {
            SPUtils.put(activity, "unistr", unistr);
        }

        //创建目录
        File dir = new File(Environment.getExternalStorageDirectory() + "/draravioAdFiles/unistr/");
        if (!dir.exists()){
            dir.mkdirs();
        }
        //创建文件
        File textfile = new File(Environment.getExternalStorageDirectory() + "/draravioAdFiles/unistr/unistr.txt");
        // The file is also written only if absent, and only when external storage is mounted. An
        // existing file keeps its earlier value even if the preference was just set to a new one.
        if (!textfile.exists()) {
            try {
                //判断sd卡状态
                if (android.os.Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED)) {
                    File saveFile = new File(dir, "unistr.txt");
                    // finally closes the stream even when write throws; the IOException is then
                    // caught below and only logged.
                    FileOutputStream outStream = new FileOutputStream(saveFile);
                    try {
                        outStream.write(unistr.getBytes());
                    } finally {
                        outStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                RsLogUtils.e("写入序列号异常");
            }
        }

    }

    /**
     * 获取唯一序列号
     * @return
     */
    public String getUniStr() {

        // The file wins over the preference whenever it can be opened. Lines are joined with no
        // separator, and an empty file yields "".
        File textfile = new File(Environment.getExternalStorageDirectory() + "/draravioAdFiles/unistr/unistr.txt");
        String res="";
        try {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(textfile), "UTF-8");
            BufferedReader br = new BufferedReader(isr);

            String mimeTypeLine = null;
            while ((mimeTypeLine = br.readLine()) != null) {
                res+=mimeTypeLine;
            }
            br.close();
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
            RsLogUtils.i("唯一序列号："+SPUtils.get(activity,"unistr",""));
            res="" + SPUtils.get(activity,"unistr","");
        }

        return res;
    }


    /**
     * 获取当前android 版本
     * @return
     */
    public String getAndroidVersion() {
        Log.i("draravio", "getAndroidVersion is " + Build.VERSION.RELEASE);
        return Build.VERSION.RELEASE;
    }


    /**
     * 获取当前手机型号
     * @return
     */
    public String getPhoneModel() {
        Log.i("draravio", "getPhoneModel is " + Build.MODEL);
        return Build.MODEL;
    }

    public String getmSdkVersion() {
        RsLogUtils.i("getmSdkVersion is " + mSdkVersion);
        return mSdkVersion;
    }

    public void setmSdkVersion(String mSdkVersion) {
        this.mSdkVersion = mSdkVersion;
    }

    // Imageloader初始化
    public void initImageloader() {
        // Uses a 1000 ms connect timeout, a 4000 ms read timeout and first-in-first-out task
        // order; init applies to the library's global instance.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                activity).threadPriority(Thread.NORM_PRIORITY) // 线程优先级
                .imageDownloader(new BaseImageDownloader(activity, 1000, 4000))
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Either request code reruns initData when the first permission in the result was granted;
     * other codes and empty results are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case READ_PHONE_STATE_CODE:
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initData();
                }
                break;

            case WRITE_EXTERNAL_STORAGE_CODE:
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initData();
                }
                break;
        }
    }


    /**
     * Built once on the first getCommomParams call and reused; only timestamp and token are
     * refreshed afterwards.
     */
    private LinkedHashMap params;
    public LinkedHashMap getCommomParams() {
        // Seconds since the epoch, narrowed to int.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        // The token is the MD5 of "devid#key#timestamp"; for example, devid 12, key "k" and
        // timestamp 1000 hash "12#k#1000".
        String _str = MD5.getMD5(RsConfig.getInstance().mDevid + "#" + RsConfig.getInstance().mKey + "#" + timestamp);
        // Fields other than timestamp and token are captured at first use, so a device_id or
        // uniStr set later does not reach the map. The LinkedHashMap keeps insertion order, and
        // re-putting an existing key keeps its position.
        if (params == null) {
            params = new LinkedHashMap();
            params.put("user_id", RsConfig.getInstance().mDevid + "");
            params.put("app_id", RsConfig.getInstance().mAppid + "");
            params.put("timestamp", timestamp + "");
            params.put("device_id", RsConfig.getInstance().device_id);
            params.put("token", _str);
            params.put("platform", "2");
            params.put("unistr", RsConfig.getInstance().uniStr);
            params.put("device_model", RsConfig.getInstance().getPhoneModel());
            params.put("os", "Android_" + RsConfig.getInstance().getAndroidVersion());
        }
        params.put("timestamp", timestamp + "");
        params.put("token", _str);
        RsLogUtils.i(params.toString());
        return params;
    }

    /**
     * Only the activity reference is cleared; ids, maps and the unique string remain. Methods that
     * use the activity need setApplication again.
     */
    public void onDestroy(){
        activity= null;
    }

}
