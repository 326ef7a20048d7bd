package com.garveto.jinyong.widget.lablelayout;

import android.view.View;

//**点击事件
public interface OnTagClickListener {

    /**
     * Interface definition for a callback to be invoked
     * when a tag in the flow layout is clicked.
     */
    void onItemClick(FlowTagLayout parent, View view, int position);
}
