package master.flame.danmaku.danmaku.loader;

/**
 * Stand-in for DanmakuFlameMaster's IllegalDataException: a loader was given no usable data.
 */
public class IllegalDataException extends Exception {

    public IllegalDataException(String message) {
        super(message);
    }
}
