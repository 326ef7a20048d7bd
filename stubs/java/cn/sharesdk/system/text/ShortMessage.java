package cn.sharesdk.system.text;

/**
 * Stand-in for ShareSDK's ShortMessage platform (text message): only its name.
 */
public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
