package cn.sharesdk.tencent.qzone;

/**
 * Stand-in for ShareSDK's QZone platform (QZone): only its name.
 */
public class QZone {
    public static final String NAME = "QZone";
}
