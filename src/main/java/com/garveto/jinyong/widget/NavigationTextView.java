/*
 * Shows the navigation string array as vertical text, and when the height cannot fit every entry
 * it samples entries at a fixed step, separated by dot lines. initialize loads the array, measures
 * the font and shows all entries. onSizeChanged then works out how many rows fit in the new height
 * and rebuilds the text and line spacing from that. notifyDataSetChanged reloads the array and
 * repeats that sizing once text and font height exist.
 */
package com.garveto.jinyong.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garveto.jinyong.R;

/**
 * 导航文字条：空间足够时展示全部导航文字，否则按步长抽取部分导航文字，以“·”分隔
 */
public class NavigationTextView extends TextView {
    private int height;//字体高度
    private int ADD;//文字之间的间距；
    private int step;//间隔步数；
    private String[] navigations = null;//导航文字；
    public NavigationTextView(Context context) {
        super(context);
        initialize();
    }

    public NavigationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * 加载导航文字，计算字体高度与间距，并展示全部导航文字
     */
    private void initialize() {
        notifyDataSetChanged();//资源赋值给变量；
        height = getFontHeight(getTextSize());//获取字体高度；
        // During construction getHeight() is 0, so ADD ends up equal to the font height and each
        // row is counted as two font heights.
        ADD = Math.abs(getHeight()/navigations.length - height);
        StringBuffer navigationBuffer = new StringBuffer();
        for(int index = 0; index < navigations.length; index++) {
            String text = navigations[index];
            navigationBuffer.append(text);
        }
        setText(navigationBuffer.toString());//展示文字
        setLineSpacing(getAdd(getHeight(), getCount()), 1.0f);//展示空间间距；
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        System.out.println("NavigationTextView.onSizeChanged");
        // Example: font height 20, ADD 20, h 400 gives 400/40 = 10 rows.
        int column = h/(height+ADD);//控件高度能容纳的行数
        setText(getStringBuffer(column).toString());
        int add = getCount();
        if(column > navigations.length/2) {
            add = getAdd(h, add);
        } else {
            // getCount is the character count of the displayed text, not the number of entries, so
            // the spacing depends on text length.
            add = h / add - (height / 2);
        }
        setLineSpacing(add, 1.0f);
    }

    private int getAdd(int h, int add) {
        return h / add - height;
    }

    public StringBuffer getStringBuffer(int column) {
        StringBuffer navigationBuffer = new StringBuffer();
        // More rows than half the entries: every entry is shown. Otherwise, with 30 entries and 10
        // rows, step is 3 and entries 0, 3, …, 27 are shown, followed by entry 29.
        if (column > navigations.length / 2) {
            for (int index = 0; index < navigations.length; index++) {
                String text = navigations[index];
                navigationBuffer.append(text);
            }
        } else {
            // With zero rows the previous step is kept, the loop does not run, and only the last
            // entry is shown.
            if (column != 0) {
                step = navigations.length / column;
            }
            for (int pos = 0; pos < column; pos++) {
                int index = step * pos;
                if (index >= navigations.length) {
                    index = navigations.length - 1;
                }
                String text = navigations[index];
                navigationBuffer.append(text);
                navigationBuffer.append("\n·\n");
            }
            // The last entry is always appended, so it appears even when the step skips over it.
            navigationBuffer.append(navigations[navigations.length-1]);
        }
        return navigationBuffer;
    }

    public int getCount() {
        return length();//   返回的是字符串的长度
    }

    public String getItem(int positon) {
        // Positions past the end are clamped to the last entry; negative positions are not
        // clamped.
        if(positon >= navigations.length) {
            positon = navigations.length - 1;
        }
        return navigations[positon];
    }

    public void notifyDataSetChanged() {
        navigations = getResources().getStringArray(R.array.navigation);
        // Skipped while the text is empty, and during construction, before the font height is set.
        if(getCount() != 0 && height != 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
    }

    /**
     * 字体高度测量算法
     */
    public int getFontHeight(float ts){
        Paint paint = new Paint();
        paint.setTextSize(ts);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height runs from the font's top to its descent, rounded up, plus 2 pixels.
        return (int) Math.ceil(fm.descent - fm.top)+2;
    }
}
