/*
 * Updates a like counter TextView after the like request returns, keeping the liked state as a
 * single Boolean tag on the view.
 */
package com.garveto.jinyong.callback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.garveto.jinyong.R;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.GsonUtil2;

public class GoodRequestCallBack2 implements HttpHelper.Callback {

	private Context context;
	private View view = null;
	private int groupPosition;

	public GoodRequestCallBack2(Context context, View view) {
		this.context = context;
		this.view = view;
	}


	@Override
	public void onSuccess(int statusCode, String result) {

		// The text must hold an integer and the tag must be a Boolean.
		int count = Integer.valueOf(((TextView) view).getText().toString());
		Boolean hasGood = (Boolean) view.getTag();
		Drawable navUp;
		// A like needs status 201 while unliked, and an unlike needs 204 while liked. For example,
		// 3 with status 204 and liked becomes 2 with the gray icon. Other combinations leave the
		// count and icon alone.
		if (statusCode == 201 && hasGood == false) {// 点赞
			count++;
			view.setTag(true);
			//设置颜色
			navUp = context.getResources().getDrawable(R.drawable.ic_favor_ora);
			// The bounds must be set, because setCompoundDrawables uses them to size the icon.
			navUp.setBounds(0, 0, navUp.getMinimumWidth(), navUp.getMinimumHeight());
			((TextView) view).setCompoundDrawables(navUp, null, null, null);
		} else if (statusCode == 204 && hasGood == true) { //取消点赞
			count--;
			view.setTag(false);
			//设置为灰色
			navUp = context.getResources().getDrawable(R.drawable.ic_favor_gray);
			navUp.setBounds(0, 0, navUp.getMinimumWidth(), navUp.getMinimumHeight());
			((TextView) view).setCompoundDrawables(navUp, null, null, null);
			
		} 
		Log.e("TAG","view.getTag() == " + view.getTag());
		Animation zanAnimation = AnimationUtils.loadAnimation(context, R.anim.zan);
		view.startAnimation(zanAnimation);
		((TextView) view).setText(String.valueOf(count));
	}

	@Override
	public void onFailure(int statusCode, String result) {
	
		//json解析
		GsonUtil2 gson = new GsonUtil2();
		// A result that does not parse as FailureRequest falls back to the generic network failure
		// text.
		FailureRequest failureRequest = gson.parseJson(result, FailureRequest.class);
		String msg = failureRequest != null ? failureRequest.getMsg() : context.getString(R.string.net_go_out);
		//Toast显示服务端返回的信息
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	
	}

}
