package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for ShareSDK's ShareSDK: hands out the platforms, in the order of the app's platform
 * list (SinaWeibo, TencentWeibo, ShortMessage, Wechat, WechatMoments, QZone, Renren, QQ). None of
 * them can share or sign in here (see Platform).
 */
public class ShareSDK {
    private static final Platform[] PLATFORMS = {
            new Platform(SinaWeibo.NAME), new Platform("TencentWeibo"), new Platform(ShortMessage.NAME),
            new Platform(Wechat.NAME), new Platform(WechatMoments.NAME), new Platform(QZone.NAME),
            new Platform("Renren"), new Platform(QQ.NAME)
    };

    public static void initSDK(Context context) {
    }

    public static void registerPlatform(Class<? extends CustomPlatform> platform) {
    }

    public static void setConnTimeout(int timeout) {
    }

    public static void setReadTimeout(int timeout) {
    }

    public static Platform[] getPlatformList() {
        return PLATFORMS.clone();
    }

    public static Platform getPlatform(String name) {
        for (Platform platform : PLATFORMS) {
            if (platform.getName().equals(name)) {
                return platform;
            }
        }
        return null;
    }
}
