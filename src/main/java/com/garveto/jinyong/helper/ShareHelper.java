/*
 * Opens the ShareSDK one-key share dialog for a message and an image passed in a Bundle, and
 * checks the installed version of one fixed package. share and showShare both read the "massage"
 * and "imagePath" keys and wrap the message in the label_share_model string resource. Each fills
 * an OnekeyShare with the app name and the fixed links, then shows it in list dialog mode with the
 * caller's listener. isValid compares the leading numbers of that package's versionName.
 */
package com.garveto.jinyong.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.garveto.jinyong.R;

import java.util.Arrays;

public class ShareHelper {
    public static final String URL = "http://www.app.example/app/android";
    public static final String YYB = "http://a.app.qq.com/o/simple.jsp?pkgname=com.shanggu.tingshu";


    public static void share(Context context, Bundle bundles, PlatformActionListener callback) {
        ShareSDK.initSDK(context);
        String massage = bundles.getString("massage");
        massage = context.getString(R.string.label_share_model, massage);
        String imagePath = bundles.getString("imagePath");
        OnekeyShare oks = new OnekeyShare();
        /** 标题 **/
        oks.setTitle(context.getString(R.string.app_name));
        /** 链接 **/
        oks.setUrl(YYB);
        oks.setSiteUrl(URL);
        /** 标题的链接 **/
        oks.setTitleUrl(URL);
        /*** 分享消息 **/
        oks.setText(massage);
        /*** 分享图片 ***/
        oks.setImageUrl(imagePath);
        oks.setSite(context.getString(R.string.app_name));

        oks.setSilent(false);

        oks.disableSSOWhenAuthorize();

        // The listener receives the complete, error or cancel result of the share.
        oks.setCallback(callback);

        /** 使分享界面变成分享列表效果 **/
        oks.setDialogMode();
        oks.show(context);

    }


    /**
     * Fuller setup that also registers CustomPlatform and sets connect and read timeouts of 5 and
     * 10 seconds. It passes the image as local path, web URL and file path together, and adds a
     * comment and fixed coordinates.
     */
    private static void showShare(Context context, Bundle bundles, PlatformActionListener callback) {
        ShareSDK.initSDK(context);
        ShareSDK.registerPlatform(CustomPlatform.class);
        ShareSDK.setConnTimeout(5000);
        ShareSDK.setReadTimeout(10000);
        final OnekeyShare oks = new OnekeyShare();
        String massage = bundles.getString("massage");
        massage = context.getString(R.string.label_share_model, massage);

        oks.setTitle(context.getString(R.string.app_name));// 标题

        oks.setTitleUrl(URL);// 标题的链接

        oks.setText(massage);// 分享文本

        String imagePath = bundles.getString("imagePath");
        oks.setImagePath(imagePath);
        oks.setImageUrl(imagePath);//网络图片路径

        oks.setUrl(URL);// 链接

        oks.setFilePath(imagePath);

        oks.setComment(context.getString(R.string.share));// 评论内容
        oks.setSite(URL);
        oks.setSiteUrl(URL);

        oks.setLatitude((float) 23.056082);// 经纬度
        oks.setLongitude((float) 113.385711);
        oks.setSilent(false);

        oks.setShareToTencentWeiboWhenPerformingQQOrQZoneSharing();
        oks.setDialogMode();
        oks.setCallback(callback);
        System.out.println("isValid = " + isValid(context));
        oks.show(context);
    }

    public static boolean isValid(Context context) {
        boolean valid = false;
        PackageInfo pi;
        try {
            // A package that is not installed throws NameNotFoundException, which is caught below,
            // so isValid returns false.
            pi = context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            if (pi == null) return valid;// 未安装手机QQ
        } catch (Throwable t) {
            return valid;
        }

        String ver = pi.versionName;
        // A versionName of "4.7.2" splits into [4, 7, 2]; a part that is not a number, like
        // "0-beta", becomes 0 in the loop below.
        String[] vers = ver.split("\\.");
        int[] verCode = new int[vers.length];

        for (int i = 0; i < verCode.length; i++) {
            try {
                verCode[i] = Integer.parseInt(vers[i]);
            } catch (Throwable t) {
                verCode[i] = 0;
            }
        }
        System.out.println("verCode = " + Arrays.toString(verCode));

        // 手机QQ 4.6 及以上版本才可用
        if (verCode.length > 0 && verCode[0] >= 5 || verCode.length > 1 && verCode[0] >= 4 && verCode[1] >= 6) {
            valid = true;
        }
        return valid;
    }
}
