/*
 * Both constructors apply the same setup, so instances from XML and from code match. The padding
 * is 25 raw pixels, not density-scaled.
 */
package com.garveto.jinyong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

import com.garveto.jinyong.R;

/**
 * 带左内边距和背景的表格布局
 */
public class TableListLayout extends TableLayout {
	public TableListLayout(Context context) {
		super(context);
		initialize();
	}
	public TableListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	private void initialize() {
		setPadding(25, 0, 0, 0);
		setBackgroundResource(R.drawable.tablelist_bg);
	}
}
