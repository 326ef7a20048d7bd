/*
 * Loads the zan animation and starts it on a new TextView made from the given view's context, then
 * logs at error level; isGood is not read.
 */
package com.garveto.jinyong.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.garveto.jinyong.R;

public class GoodPopupWindow {

	public static void show(
			Context context, View view, boolean isGood) {
		TextView textView = new TextView(view.getContext());
		Animation animation= AnimationUtils.loadAnimation(context, R.anim.zan);
		textView.startAnimation(animation);
		Log.e("TAG", "设置东画");
	}
}
