/*
 * Draws a vertical strip of index words, one per equal row, and reports the word under the finger
 * while it is pressed or dragged. onMeasure sets the row height by dividing the measured height
 * minus 20 by the word count. onDraw centres each word's first character in its row and highlights
 * the touched row, and onTouchEvent maps the touch Y to a row. words is a public list that this
 * view only reads; init and onDraw also register a listener on a newly created
 * BookDirectoryFragment that copies new words into it.
 */
package com.garveto.jinyong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.listenlibrary.BookDirectoryFragment;

import java.util.ArrayList;
import java.util.List;

public class IndexView extends View {
    private float mItemWidth, mItemHeight;
    private String[] navigations;
    public List<String> words;
    private Paint paint;
    /**
     * Index of the touched row, or -1 when nothing is pressed; onDraw uses it to choose the
     * highlight colour.
     */
    private int totalIndex = -1;
    /**
     * May be null, in which case touches only move the highlight.
     */
    OnIndexChangedListener onIndexChangedListener;

    /**
     * 回调接口，将变化的触摸索引回调给外部的使用者
     */
    public interface OnIndexChangedListener {
        void onIndexChanged(String word);
    }


    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndexView(Context context) {
        super(context);
        init();
    }

    /**
     * 初始化操作
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.font_2));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(getResources().getDimension(R.dimen.x24));

        words = new ArrayList<>();
        BookDirectoryFragment bookDirectoryFragment = new BookDirectoryFragment();
        // The callback copies into the existing list instead of replacing it, so outside
        // references to words stay valid.
        bookDirectoryFragment.setOnWordsChangedListener(new BookDirectoryFragment.OnWordsChangedListener() {
            @Override
            public void onWordsChanged(List<String> words) {
                IndexView.this.words.clear();
                IndexView.this.words.addAll(words);
            }
        });
    }

    /**
     * 获取测量出来的宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With no words the row sizes keep their earlier values (0 at first), so measuring must
        // run again once words is filled; notifyDataSetChanged requests that.
        if (words.size() != 0) {
            mItemWidth = getMeasuredWidth();
            // Integer division: a measured height of 525 with 10 words gives (525 - 20) / 10 = 50,
            // dropping the 0.5.
            mItemHeight = (getMeasuredHeight() - 20) / words.size();
        }
    }

    /**
     * 绘制的地方
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BookDirectoryFragment bookDirectoryFragment = new BookDirectoryFragment();
        bookDirectoryFragment.setOnWordsChangedListener(new BookDirectoryFragment.OnWordsChangedListener() {
            @Override
            public void onWordsChanged(List<String> words) {
                IndexView.this.words.clear();
                IndexView.this.words.addAll(words);
            }
        });

        for (int i = 0; i < words.size(); i++) {    //遍历绘制字母
            String word = words.get(i);
            if (totalIndex == i) {
                paint.setColor(getResources().getColor(R.color.font_3));
            } else {
                paint.setColor(getResources().getColor(R.color.font_2));
            }
            Rect bounds = new Rect();
            // Only the first character is measured, so every word must be non-empty, and a longer
            // word is centred by its first character.
            paint.getTextBounds(word, 0, 1, bounds);
            float wordWeight = bounds.width();
            float wordHeight = bounds.height();
            float wordX = mItemWidth / 2 - wordWeight / 2;
            // The baseline sits at the row centre plus half the glyph height: row height 50, glyph
            // height 20 and row 2 give 25 + 10 + 100 = 135.
            float wordY = mItemHeight / 2 + wordHeight / 2 + i * mItemHeight;
            canvas.drawText(word, wordX, wordY, paint);
        }
    }

    /**
     * 触摸事件的监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:

                //手指触摸上去了,得到触摸上去的字母的下标
                float startY = event.getY();
                // The cast truncates toward zero, so Y 135 with rows of 50 gives row 2, and a
                // touch just above the top still counts as row 0.
                int index = (int) (startY / mItemHeight);
                // The listener fires only when the row changes, not on every move event; rows
                // outside the list move totalIndex but skip the callback.
                if (index != totalIndex) {
                    totalIndex = index;
                    invalidate();    //会引起屏幕的刷新
                    if (onIndexChangedListener != null) {//防空指针异常
                        if (totalIndex < words.size() && totalIndex >= 0) {
                            onIndexChangedListener.onIndexChanged(words.get(totalIndex));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Resetting to -1 clears the highlight and makes the next press count as a change.
                totalIndex = -1;
                invalidate();
                break;
        }
        // Returning true for every event keeps MOVE and UP events coming after DOWN.
        return true;
    }

    /**
     * 强制刷新数据
     */
    public void notifyDataSetChanged() {
        navigations = getResources().getStringArray(R.array.navigation);//获取字符串数组
        // requestLayout makes onMeasure recompute the row height for the current words, and
        // invalidate redraws them.
        requestLayout();//刷新
        invalidate();
    }

    /**
     * 设置字母索引改变的监听事件
     */
    public void setOnIndexChangedListener(OnIndexChangedListener onIndexChangedListener) {
        // Replaces any earlier listener; passing null stops the callbacks.
        this.onIndexChangedListener = onIndexChangedListener;
    }
}
