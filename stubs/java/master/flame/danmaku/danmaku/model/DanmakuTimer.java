package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's DanmakuTimer: only named by DrawHandler.Callback.updateTimer,
 * which the stand-in view never calls.
 */
public class DanmakuTimer {
}
