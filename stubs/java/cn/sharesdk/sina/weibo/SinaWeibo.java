package cn.sharesdk.sina.weibo;

/**
 * Stand-in for ShareSDK's SinaWeibo platform (Sina Weibo): only its name.
 */
public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
