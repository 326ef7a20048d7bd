package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's CustomPlatform: the base of an app-defined platform.
 */
public abstract class CustomPlatform extends Platform {

    protected CustomPlatform(String name) {
        super(name);
    }
}
