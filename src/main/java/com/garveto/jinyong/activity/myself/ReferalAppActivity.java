/*
 * Shows the activity_referal_app layout as a screen and leaves the title bar setup empty.
 */
package com.garveto.jinyong.activity.myself;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;

public class ReferalAppActivity extends BaseActivity {

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_referal_app;
	}

	@Override
	public void setTitleBar() {
	}

}
