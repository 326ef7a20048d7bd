/*
 * An activity subclass that gives layout id 0 and an empty title bar setup.
 */
package com.garveto.jinyong.activity.ebook;

import com.garveto.jinyong.activity.BaseV2Activity;

public class EBookHomeActivity extends BaseV2Activity {

    @Override public int getContentLayoutId() {
        return 0;
    }

    @Override public void setTitleBar() {

    }
}
