/*
 * Lets the user pick simplified ("zhs") or traditional ("zht") Chinese. initialize marks the
 * current choice, and taps on either row move the mark and update the pending language field. The
 * title-bar save button applies it, queues a refresh on the application's thread handler and
 * returns RESULT_OK. Nothing is applied until save is pressed, so backing out keeps the old
 * language.
 */
package com.garveto.jinyong.activity.myself;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.HttpHelper;

public class SelectLanguageActivity extends BaseActivity {

	@ViewInject(R.id.language_simplified)
	private TextView language_simplified;// 简体字
	@ViewInject(R.id.language_traditional)
	private TextView language_traditional;// 繁体字
	private String language = null;

	@Override
	public int getContentLayoutId() {

		return R.layout.activity_select_language;
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		// Any stored value other than "zhs", including null, is treated as traditional.
		if ("zhs".equals(MyApplication.getLanguage())) {
			language = "zhs";
			// The third argument is the right-hand drawable, so the check mark appears at the end
			// of the selected row.
			language_simplified.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.language_select, 0);
		} else {
			language = "zht";
			language_traditional.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.language_select, 0);
		}

	}

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_select_language),R.color.font_0).showBackButton(1).showTextButton(R.string.titlebar_save,getSaveListener());

		setTitleBarBackground(R.color.bar);
	}

	private View.OnClickListener getSaveListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the selection held in the language field, which is always "zhs" or "zht"
				// because initialize sets one of them and the row taps only switch between the
				// two.
				application.setLanguage(language);
				//切换语言重新刷新补充信息
				Handler handler = MyApplication.threadHandler;
				handler.sendMessage(handler.obtainMessage(6, HttpHelper.levels()));
				Intent intent = new Intent();
				// The caller receives action 1 and a string resource id under "massage" for its
				// confirmation text.
				intent.putExtra("action", 1);
				intent.putExtra("massage", R.string.label_language_success);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		};
	}

	@OnClick({ R.id.language_simplified, R.id.language_traditional })
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.language_simplified:
                language = "zhs";
				language_simplified.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.language_select, 0);
				// Clearing the other row's drawable keeps exactly one row marked.
				language_traditional.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);

				break;
			case R.id.language_traditional:
                language = "zht";
				language_simplified.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
				language_traditional.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.language_select, 0);
				break;
			default:
				break;
		}
	}

}
