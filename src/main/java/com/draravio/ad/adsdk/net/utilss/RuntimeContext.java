/*
 * Holds a process-wide debugger and debug flag in static fields; both write methods forward the
 * tag and message to the debugger only when the flag is set and a debugger is installed.
 */
package com.draravio.ad.adsdk.net.utilss;

public class RuntimeContext {
	public static final String TANWAN_LOG_TAG = "TanwanSDK";
	
	private static DebuggerAble g_debugger;
	private static boolean g_isDebug = false;

	public static void setDebugger(DebuggerAble debugger) {
		g_debugger = debugger;
	}

	public static DebuggerAble getDebugger() {
		return g_debugger;
	}

	public static void setDebug(boolean isDebug) {
		g_isDebug = isDebug;
	}

	public static void writeDebugMsg(String tag, String msg) {
		if (g_isDebug && g_debugger != null) {
			g_debugger.writeDebugMsg(tag, msg);
		}
	}
	public static void writeInfoMsg(String tag, String msg) {
		if (g_isDebug && g_debugger != null) {
			g_debugger.writeInfoMsg(tag, msg);
		}
	}

}
