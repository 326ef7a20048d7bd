/*
 * Builds a titled text block whose body can be toggled between a two-line preview and its full
 * height by tapping a label. The three-argument constructor resolves the title, both toggle labels
 * and the body text before inflating the layout. The constructor taking an attribute set does none
 * of this, and detailView stays null unless the layout was inflated.
 */
package com.garveto.jinyong.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.utils.FlavorUtil;

/**
 * 标题加详情内容的视图，点击可展开/收起全文；
 */
public class DescriptorView extends LinearLayout {
	public  TextView detailView = null;
	private String title;
	private String detail;
	public String expand_full_text;
	public String collapse_full_text;
	public DescriptorView(Context context, int titleId, String detail) {
		super(context);
		this.detail = detail;
		this.title = getContext().getString(titleId);
		this.expand_full_text = getContext().getString(R.string.label_expand_full_text);
		this.collapse_full_text = getContext().getString(R.string.label_collapse_full_text);
		inititlize();
	}
	public DescriptorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public DescriptorView(Context context, int titleId) {
		this(context, titleId, "");
	}
	private boolean isFirst = true;
	public void setTitle(String title) {
		this.title = title;
	}
	public void setDetail(String detail) {
		this.detail = detail;
		// The regex matches the literal backslash-r-backslash-n characters, not a real line break,
		// so text stored as "a\r\nb" shows as two lines.
		detailView.setText(this.detail.replaceAll("\\\\r\\\\n", "\n"));
	}
	private void inititlize() {
		View view = View.inflate(getContext(), R.layout.view_descriptor, null);
		TextView detail_title = view.findViewById(R.id.detail_title);
		detail_title.setText(title);
		detailView = view.findViewById(R.id.detail);
		detailView.setText(detail.replaceAll("\\\\r\\\\n", "\n"));
		final TextView details_more = view.findViewById(R.id.details_more);
		if(FlavorUtil.isDM()){
			details_more.setVisibility(View.GONE); //去掉点击详情
		}
		// isFirst is true on the only call, so the toggle label always starts in the selected
		// (arrow) state.
		if(isFirst) {
			details_more.setSelected(isFirst); //控制点击向上还是向下的箭头
			isFirst = false;
		}
		view.findViewById(R.id.details_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The background step is empty; onPostExecute runs later on the main thread, after
				// layout has given detailView a line count.
				new AsyncTask<Void, Void, Void>() {
					private TextView details_more = (TextView) view;
					@Override
					protected Void doInBackground(Void... params) {
						return null;
					}
					@Override
					protected void onPostExecute(Void aVoid) {
						super.onPostExecute(aVoid);
						int lineCount = detailView.getLineCount();
						// The label's text gives the current state: while it reads the expand
						// label the body is collapsed, so it expands now and the label switches to
						// the collapse text.
						boolean isSelected = expand_full_text.equals(this.details_more.getText().toString());
						this.details_more.setSelected(isSelected);
						this.details_more.setText(isSelected ? collapse_full_text: expand_full_text);
						// Bodies of two lines or fewer are never resized; only the label flips.
						if(lineCount > 2) {
							detailView.setLines(isSelected ? lineCount : 2);
						}
					}
				}.execute();
			}
		});
		this.addView(view);
	}
}
