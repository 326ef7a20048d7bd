package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformDb: a platform's stored account data. No account is ever signed
 * in here, so every key is empty.
 */
public class PlatformDb {

    public String get(String key) {
        return "";
    }
}
