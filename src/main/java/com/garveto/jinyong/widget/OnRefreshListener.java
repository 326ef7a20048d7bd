/*
 * Single-method callback interface: implementers put their reaction in onDownPullRefresh, which
 * takes no arguments.
 */
package com.garveto.jinyong.widget;

public interface OnRefreshListener {
    void onDownPullRefresh();
}
