/*
 * Fetches an image ad plan for a position id from the ad server and gets its image, either by
 * downloading it or from the on-disk cache keyed by position id and image URL. It hands the
 * listener a Shujia made from the bitmap, title, jump URL, description and meta, then reports the
 * load result to the server. getImg starts the flow, and its network callback picks one of three
 * sources: a download, the cached copy, or a random cached image as fallback. Each image path ends
 * in submitPendingData after the listener is called. The fields posid, load_success and
 * pendingUploadData are shared by all callbacks, so overlapping getImg calls on one instance share
 * them too.
 */
package com.draravio.ad.adsdk.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.bean.AdTypeInfoBean;
import com.draravio.ad.adsdk.bean.BitmapTypeBean;
import com.draravio.ad.adsdk.bean.CommomResponse;
import com.draravio.ad.adsdk.bean.Shujia;
import com.draravio.ad.adsdk.bean.UploadData;
import com.draravio.ad.adsdk.callback.RsGsonCallBack;
import com.draravio.ad.adsdk.listener.OnShujiaLisener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.JsonUtils;
import com.draravio.ad.adsdk.utils.RsFileAsyncUtil;
import com.draravio.ad.adsdk.utils.RsFileUtils;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.tanwan.httplibs.OkHttpUtils;
import com.tanwan.httplibs.callback.StringCallback;
import okhttp3.Call;

import java.util.Map;

public class ShujiaControler {

    /**
     * Value sent as load_success: "0" when no image was delivered, otherwise the current time in
     * milliseconds when an image became available. It is written by the load and cache callbacks
     * and read when the report is built.
     */
    private String load_success;
    /**
     * Position id of the latest getImg call. It keys every cache read and write and is sent with
     * the report.
     */
    private String posid;
    /**
     * Report waiting for the image outcome. It is set only after a plan of type 11 or 12 is parsed
     * and cleared by submitPendingData, so it is sent at most once.
     */
    private UploadData pendingUploadData;

    /**
     * Returns at once; the listener is called later from the request and image callbacks. The
     * begin time is taken before the request, so start_load covers the network round trip.
     */
    public void getImg(final AdTypeInfoBean adInfo, final OnShujiaLisener sjcallback) {
        posid = adInfo.getPosid();

        final UploadData uploadData = new UploadData();
        uploadData.setBeginTime(System.currentTimeMillis());

        OkHttpUtils.get()
                .url("https://api.adserver.example/v1/developer/getPlan?")
                .addHeader("User-Agent", AppUtils.getUserAgent())
                .addParams(RsConfig.getInstance().getCommomParams())
                .addParams("pos_id", adInfo.getPosid())
                .build()
                .execute(new RsGsonCallBack<CommomResponse>() {

                    @Override
                    public void onResponseSucc(CommomResponse response) {
                        // Null data or an empty plan or material list throws inside this block; it is
                        // logged and the listener gets a random cached image as on a failed request.
                        try {
                            //只处理ads_type为11或12的广告
                            String ads_type = response.getData().getPlan_data().get(0).getAds_type();
                            // Any other type, including null or empty, is only logged: neither the
                            // listener nor the report is triggered.
                            if (!TextUtils.isEmpty(ads_type) && (ads_type.equals("11") || ads_type.equals("12"))) {
                                // Only the first plan and its first material are read; every field
                                // shown comes from them.
                                String img_url = response.getData().getPlan_data().get(0).getMaterial_list().get(0).getUrl();
                                final String description_title = response.getData().getPlan_data().get(0).getMaterial_list().get(0).getTitle();
                                final String description_url = response.getData().getPlan_data().get(0).getClick_url();
                                final String description = response.getData().getPlan_data().get(0).getMaterial_list().get(0).getDescription();
                                Map<String, Object> meta = response.getData().getPlan_data().get(0).getMaterial_list().get(0).getMeta();
                                final String metaString = JsonUtils.toJson(meta);

                                // The report is held until the image load finishes and is sent from
                                // the completion callback with the final load_success.
                                pendingUploadData = generateUploadData(response, uploadData);

                                // A miss downloads the image and marks is_cache 0; a hit reuses
                                // the stored image and marks 1.
                                if (!RsFileUtils.imageIsExist(posid, img_url)) {
                                    getNetworkImg(img_url, description_title, description_url, description, metaString, sjcallback);
                                    // The flag is set after the load starts, but pendingUploadData
                                    // refers to this same object, so the value still reaches the
                                    // report.
                                    uploadData.setIs_cache(0);
                                } else {
                                    // On a hit only meta is rewritten, so the server's current
                                    // meta replaces the stored one while title, jump URL and
                                    // description are read back as cached.
                                    RsFileUtils.putMetaToCache(posid, metaString, img_url);
                                    getImgFromCacheAndSet(img_url, sjcallback);
                                    uploadData.setIs_cache(1);
                                }
                            } else {
                                RsLogUtils.e("the ads_type is wrong!");
                            }
                        } catch (Exception e) {
                            RsLogUtils.e(e.getMessage());
                            e.printStackTrace();
                            getRandomImgFromCacheAndSet(sjcallback);
                        }
                    }

                    @Override
                    public void onResponseError(String err, int errcode) {
                        // pendingUploadData is not set on this path, so this request queues no
                        // report. The listener still gets a random cached image or a failure.
                        uploadData.setIs_cache(1);
                        load_success = "0";
                        getRandomImgFromCacheAndSet(sjcallback);
                    }
                });

    }


    /**
     * Loads the image through Universal Image Loader with no target view. On success the image is
     * cached and delivered. Failure or cancel falls back to a random cached image, and that lookup
     * then overwrites the "0" written here.
     */
    private void getNetworkImg(final String img_url, final String description_title ,final String description_url, final String description, final String meta, final OnShujiaLisener sjcallback) {
        ImageLoader.getInstance().loadImage(img_url, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                load_success = "0";
                getRandomImgFromCacheAndSet(sjcallback);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // Success is recorded as the current time in milliseconds rather than as a flag.
                load_success = "" + System.currentTimeMillis();
                setImageWhenLoadingComplete(img_url, description_title, description_url, description, bitmap, meta, sjcallback);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                load_success = "0";
                getRandomImgFromCacheAndSet(sjcallback);
            }
        });
    }

    /**
     * 写bitmap对象进sd卡
     * @param img_url
     * @param description_title
     * @param description_url
     * @param description
     * @param bitmap
     * @param metaString
     * @param sjcallback
     */
    private void setImageWhenLoadingComplete(final String img_url, final String description_title, final String description_url, final String description, final Bitmap bitmap, final String metaString, final OnShujiaLisener sjcallback) {

        // Writes image, title, jump URL, description and meta to the cache, then delivers the
        // bitmap already in memory with code 1, where the cache path in callbackImg uses 2. The
        // Shujia gets the title in its third argument, where cached results pass the image name.
        RsFileAsyncUtil<BitmapTypeBean> fileutil = new RsFileAsyncUtil<BitmapTypeBean>() {

            @Override
            public void onsPostExecute(BitmapTypeBean t) {
                Shujia shujia = new Shujia(description_title, description_url, description_title,bitmap, description, metaString);
                sjcallback.onShujiaSuccess(shujia, 1);
                submitPendingData();
            }

            @Override
            public BitmapTypeBean onsBackGround() {
                RsFileUtils.putImageToCache(posid, bitmap,img_url);
                RsFileUtils.putTitleToCache(posid, description_title,img_url);
                RsFileUtils.putJumpToCache(posid,description_url,img_url);
                RsFileUtils.putDescriptionToCache(posid,description,img_url);
                RsFileUtils.putMetaToCache(posid, metaString,img_url);
                // The result is not used; onsPostExecute builds the Shujia from the captured
                // values.
                return null;
            }
        };
        fileutil.executeFile();
    }



    /**
     * 回调图片
     *
     * @param imgUrl 如果指定url则获取指定图片, 否则随机获取
     * @param sjcallback
     */
    private void callbackImg(final String imgUrl, final boolean isRandomImg, final OnShujiaLisener sjcallback) {

        // Reads a cached bitmap, the one for imgUrl or a random one for posid, fills in its stored
        // title, jump URL, description and meta, and reports success with code 2 or failure with
        // code 3.
        RsFileAsyncUtil<BitmapTypeBean> fileutil = new RsFileAsyncUtil<BitmapTypeBean>() {
            @Override
            public void onsPostExecute(BitmapTypeBean bitmapTypeBean) {

                super.onsPostExecute(bitmapTypeBean);
                if (bitmapTypeBean != null && bitmapTypeBean.getBitmap() != null) {
                    // load_success is rewritten in both branches, replacing any "0" set before the
                    // fallback, so the report reflects whether a cached image was delivered.
                    load_success = "" + System.currentTimeMillis();
                    Shujia sj = new Shujia(bitmapTypeBean.getTitle(),bitmapTypeBean.getJumpurl(), bitmapTypeBean.getImgName(),bitmapTypeBean.getBitmap(), bitmapTypeBean.getDes(), bitmapTypeBean.getMeta());
                    sjcallback.onShujiaSuccess(sj, 2);
                } else {
                    load_success = "0";
                    sjcallback.onShujiaFail(3);
                }
                // Called in both branches so a queued report is not left behind; with nothing
                // queued it does nothing.
                submitPendingData();
            }

            @Override
            public BitmapTypeBean onsBackGround() {
                BitmapTypeBean bitmap;
                if (isRandomImg) {
                    //get图片在这里被调用
                    bitmap = RsFileUtils.getDiskRandomBitmap(posid);
                } else {
                    bitmap = RsFileUtils.getDiskBitmap(posid, imgUrl);

                }
                // Metadata lookups use the stored image name, so a random pick still gets its own
                // title and links.
                if (bitmap != null && bitmap.getBitmap() != null) {
                    String jumpurl = RsFileUtils.getJump(posid, bitmap.getImgName());
                    String title = RsFileUtils.getTitle(posid,bitmap.getImgName());
                    String des = RsFileUtils.getDescription(posid, bitmap.getImgName());
                    String meta = RsFileUtils.getMeta(posid, bitmap.getImgName());
                    bitmap.setTitle(title);
                    bitmap.setDes(des);
                    bitmap.setJumpurl(jumpurl);
                    bitmap.setMeta(meta);
                }
                return bitmap;
            }
        };
        fileutil.executeFile();
    }

    /**
     * 从缓存中读取随机图片
     *
     * @param sjcallback
     */
    private void getRandomImgFromCacheAndSet(final OnShujiaLisener sjcallback) {
        callbackImg(null, true, sjcallback);
    }


    /**
     * 从缓存中读取图片
     *
     * @param url
     */
    private void getImgFromCacheAndSet(final String url, final OnShujiaLisener sjcallback) {
        callbackImg(url, false, sjcallback);
    }

    /**
     * Takes and clears the field before sending, so a second caller finds null and sends nothing.
     */
    private void submitPendingData() {
        UploadData data = pendingUploadData;
        pendingUploadData = null;
        if (data != null) {
            submitData(data);
        }
    }

    /**
     * 数据上传准备方法
     *
     * @param response
     */
    public UploadData generateUploadData(CommomResponse response, UploadData uploadData) {

        uploadData.setPlan_id("" + response.getData().getPlan_data().get(0).getPlan_id());
        uploadData.setId(response.getData().getPlan_data().get(0).getMaterial_list().get(0).getId());
        uploadData.setDisplayTime(response.getData().getPlan_data().get(0).getDisplay_time());
        uploadData.setAds_type(response.getData().getPlan_data().get(0).getAds_type());
        return uploadData;
    }


    /**
     * 数据上传方法
     *
     * @param upData
     */
    private void submitData(final UploadData upData) {
        // The end time is stamped when the report is built, once the image load has finished.
        upData.setEndTime(System.currentTimeMillis());
        // Sends one GET with the report fields and the common parameters. load_success is read
        // from the field at send time, and the reply or error is only logged.
        OkHttpUtils.get()
                .url("https://api.adserver.example/v1/developer/reportAdData?")
                .addParams("pos_id", posid)
                .addHeader("User-Agent", AppUtils.getUserAgent())
                .addParams("plan_id", upData.getPlan_id())
                .addParams(RsConfig.getInstance().getCommomParams())
                .addParams("material_id", upData.getId())
                .addParams("start_load", "" + upData.getBeginTime())
                .addParams("report_time", "" + System.currentTimeMillis())
                .addParams("load_success", load_success)
                .addParams("display_time", upData.getDisplayTime())
                .addParams("clickClose", "0")
                .addParams("is_cache", "" + upData.getIs_cache())
                .addParams("ads_type",upData.getAds_type())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        RsLogUtils.e(String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RsLogUtils.i(response);
                    }
                });

    }


}
