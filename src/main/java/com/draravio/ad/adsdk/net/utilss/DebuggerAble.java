package com.draravio.ad.adsdk.net.utilss;

/**
 * Receiver of RuntimeContext's debug output.
 */
public interface DebuggerAble {

    void writeDebugMsg(String tag, String msg);

    void writeInfoMsg(String tag, String msg);
}
