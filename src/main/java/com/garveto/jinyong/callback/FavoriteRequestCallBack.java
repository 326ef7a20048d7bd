/*
 * Updates a favorite control after the favorite request returns, using the view's Boolean tag as
 * the state before the request.
 */
package com.garveto.jinyong.callback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.widget.FavoriteToast;

public class FavoriteRequestCallBack implements HttpHelper.Callback {

	private Context context = null;
	private View view = null;

	public FavoriteRequestCallBack(Context context,View view){
		this.context = context;
		this.view = view;
	}

	@Override
	public void onSuccess(int statusCode, String result) {
		// Favoriting needs status 201 on an unfavorited view. Any success on a favorited view
		// unfavorites it. For example, a TextView showing 5 becomes 6 after favoriting. An
		// unfavorited view with another status leaves number at 0 and the state unchanged.
		int number = 0;
		boolean hasFavorite = (Boolean) view.getTag();
		if (statusCode == 201 && hasFavorite == false) {//收藏
			number++;
			view.setTag(true);
			FavoriteToast.show(context, true);
		} else if(hasFavorite == true){//取消收藏
			number--;
			view.setTag(false);
			FavoriteToast.show(context, false);
		}

		if (view instanceof TextView) {
			int count = Integer.parseInt(((TextView) view).getText().toString());
			((TextView) view).setText(String.valueOf(number + count));
		}else if (view instanceof ViewGroup){
			// hasFavorite is the old state, so after unfavoriting the first child shows ☆ and
			// otherwise it shows ★.
			TextView child = (TextView) ((ViewGroup) view).getChildAt(0);
			child.setText(hasFavorite ? "☆":"★");
		}
	}

	@Override
	public void onFailure(int statusCode, String result) {
		
	}
}
