package com.garveto.jinyong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that can be pulled past its ends and springs back. It carries two empty header
 * rows, so its callers find their data at position - 2.
 */
public class ScrollBackListView extends ListView {

    private int maxOverScroll;

    public ScrollBackListView(Context context) {
        super(context);
        init();
    }

    public ScrollBackListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maxOverScroll = (int) (60 * getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        setHeaderDividersEnabled(false);
        addHeaderView(new View(getContext()), null, false);
        addHeaderView(new View(getContext()), null, false);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                   int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScroll, isTouchEvent);
    }
}
