/*
 * Updates a like counter TextView after the like request returns. The view's tag is a map from
 * group position to liked state, which lets one view track several groups.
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

import java.util.HashMap;
import java.util.Map;

public class GoodRequestCallBack implements HttpHelper.Callback {

	private Context context;
	private View view = null;
	private int groupPosition;
	private final Map<Integer, Boolean> mMap;

	public GoodRequestCallBack(Context context, View view, int groupPosition) {
		this.context = context;
		this.view = view;
		this.groupPosition = groupPosition;
		mMap = new HashMap<Integer, Boolean>();
	}

	@Override
	public void onSuccess(int statusCode, String result) {

		// The text must hold an integer, and the tag must be the map with an entry for
		// groupPosition.
		int count = Integer.valueOf(((TextView) view).getText().toString());
		@SuppressWarnings("unchecked") //@产生警告的标识符将这个注解所包含的地方的警告(warning)关闭
		Map<Integer, Boolean> map = (Map<Integer, Boolean>) view.getTag();
		Boolean hasGood = map.get(groupPosition);
		Drawable navUp;
		// A like needs status 201 on an unliked group, and an unlike needs 204 on a liked one. For
		// example, 7 with status 201 and not liked becomes 8 with the orange icon. Any other
		// combination keeps the count and icon but still animates and rewrites the text.
		if (statusCode == 201 && hasGood == false) {// 点赞
			count++;
			map.put(groupPosition, true);
			view.setTag(map);
			//设置颜色
			navUp = context.getResources().getDrawable(R.drawable.ic_favor_ora);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first.
			navUp.setBounds(0, 0, navUp.getMinimumWidth(), navUp.getMinimumHeight());
			((TextView) view).setCompoundDrawables(navUp, null, null, null);
		} else if (statusCode == 204 && hasGood == true) { //取消点赞
			count--;
			map.put(groupPosition, false);
			view.setTag(map);
			//设置为灰色
			navUp = context.getResources().getDrawable(R.drawable.ic_favor_gray);
			navUp.setBounds(0, 0, navUp.getMinimumWidth(), navUp.getMinimumHeight());
			((TextView) view).setCompoundDrawables(navUp, null, null, null);
			
		} 
		Log.e("TAG","view.getTag() == " + view.getTag());
		// The zan animation plays on every success, whether or not the state changed.
		Animation zanAnimation = AnimationUtils.loadAnimation(context, R.anim.zan);
		view.startAnimation(zanAnimation);
		((TextView) view).setText(String.valueOf(count));
	}

	/**
	 * The message comes from the server's failure JSON as parsed by GsonUtil2.
	 */
	@Override
	public void onFailure(int statusCode, String result) {
	
		//json解析
		GsonUtil2 gson = new GsonUtil2();
		// A result that is not FailureRequest JSON shows the generic network failure text.
		FailureRequest failureRequest = gson.parseJson(result, FailureRequest.class);
		String msg = failureRequest != null ? failureRequest.getMsg() : context.getString(R.string.net_go_out);
		//Toast显示服务端返回的信息
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	
	}

}
