/*
 * Shows the discount coupon screen: it supplies BaseActivity with its layout and sets a
 * bar-coloured title bar with the coupon title and a back button.
 */
package com.garveto.jinyong.activity.myself;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;

public class DiscountCouponActivity extends BaseActivity {

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_discount_coupon;
	}

	@Override
	public void setTitleBar() {
		setTitleBarBackground(R.color.bar);
		setTitleText(getString(R.string.title_discount), R.color.font_0)
				.showBackButton(1);
	}

}
