/*
 * Hosts phone and email password-recovery fragments in a ViewPager, with a radio group kept in
 * step in both directions. Under FlavorUtil.isDM only the phone page is added and the radio group
 * is hidden. The "way" intent extra picks the starting page: 1 selects the phone page and any
 * other value selects page 1.
 */
package com.garveto.jinyong.activity.myself.password;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.utils.FlavorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 忘记密码
 * 
 * 
 */
public class ForgetPasswordActivity extends BaseActivity {

	private PhoneFindPwdFragment phoneFragment;
	@ViewInject(R.id.rg_forget_pwd)
	private RadioGroup rg_forget_pwd;
	@ViewInject(R.id.vp_find_pwd)
	private ViewPager vp_find_pwd;// 用于存储fragment

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_forget_password;
	}

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_forget_password), R.color.font_0).showBackButton(1);
		setTitleBarBackground(R.color.bar);
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		rg_forget_pwd.setOnCheckedChangeListener(new MyOnCheckedChangeListener());// 单选监听
		vp_find_pwd.addOnPageChangeListener(new MyOnPageChangeListener());
		List<Fragment> list = new ArrayList<Fragment>();
		phoneFragment = new PhoneFindPwdFragment();
		EmaiFindPwdFragment emailFragment = new EmaiFindPwdFragment();
		// The adapter keeps this list by reference, so the fragments added below are seen because
		// they are added before setAdapter runs.
		FindPwsFragmentAdapter pagerAdapter = new FindPwsFragmentAdapter(getSupportFragmentManager(), list);
		list.add(phoneFragment);
		if (FlavorUtil.isDM()) {
			rg_forget_pwd.setVisibility(View.GONE);
		} else {
			list.add(emailFragment);
		}
		vp_find_pwd.setAdapter(pagerAdapter);
		// A missing "way" extra defaults to 1, the phone page.
		int i = getIntent().getIntExtra("way", 1);
		if (i == 1) {
			rg_forget_pwd.check(R.id.rb_phone_find);
			vp_find_pwd.setCurrentItem(0);
		} else {
			rg_forget_pwd.check(R.id.rb_email_find);
			vp_find_pwd.setCurrentItem(1);
		}
	}

	private class FindPwsFragmentAdapter extends FragmentPagerAdapter {
		List<Fragment> list;

		public FindPwsFragmentAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			// Returns the list size; an empty list gives 0 either way.
			return list.size() == 0 ? 0 : list.size();
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Checking a button triggers MyOnCheckedChangeListener, which sets the same page
			// again; the echo ends there because that page is already current.
			if (position == 0) {
				rg_forget_pwd.check(R.id.rb_phone_find);
			} else if (position == 1) {
				rg_forget_pwd.check(R.id.rb_email_find);
			}
		}
	}

	private class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any other checked id leaves the pager unchanged.
			if (checkedId == R.id.rb_phone_find) {
				vp_find_pwd.setCurrentItem(0);
			} else if (checkedId == R.id.rb_email_find) {
				vp_find_pwd.setCurrentItem(1);
			}
		}
	}
}
