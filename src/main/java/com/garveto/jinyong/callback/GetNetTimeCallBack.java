/*
 * Contract for receiving a time value as a long.
 */
package com.garveto.jinyong.callback;

public interface GetNetTimeCallBack{
	public void setTime(long time);
}
