/*
 * Runs a full-screen guide of four image pages in a ViewPager, with a RadioGroup of page dots that
 * stays in step with it both ways. Selecting a page checks the matching dot, and the callback
 * button shows only on the last page. The guide closes with a fade, either from that button or
 * when the user drags further while on the last page. The back key is swallowed.
 */
package com.garveto.jinyong.activity.myself;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class FeaturesActivity extends Activity {

	@ViewInject(R.id.features_radio)
	private RadioGroup features_radio;
	@ViewInject(R.id.features_pager)
	private ViewPager features_pager;
	@ViewInject(R.id.features_callback)
	private TextView features_callback;

	/**
	 * One ImageView per entry of images, built once in onCreate and handed out by position by the
	 * adapter, so it must be filled before initialize sets the adapter.
	 */
	private List<View> views;

	/**
	 * Drawables for the guide pages; the array length sets the page count, the number of dots and
	 * which index counts as the last page.
	 */
	private int[] images = { R.drawable.welcome1, R.drawable.welcome2,
			R.drawable.welcome3, R.drawable.welcome4 };

	/**
	 * Drag direction, worked out in onPageScrolled from successive pixel offsets and cleared when
	 * the pager settles.
	 */
	private boolean left = false;
	private boolean right = false;
	/**
	 * True only while the user is dragging (scroll state 1), so settling or code-driven scrolls
	 * never close the guide.
	 */
	private boolean isScrolling = false;
	/**
	 * Previous positionOffsetPixels, compared with the next value to tell the drag direction.
	 */
	private int lastValue = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_features);
		ViewUtils.inject(this);

		views = new ArrayList<View>();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < images.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(layoutParams);
			imageView.setImageResource(images[i]);
			views.add(imageView);
		}

		// Sets the DANMU_SHOW flag to true through SPUtils each time the guide is created.
		SPUtils.getInstance(this).save("DANMU_SHOW", true);

		// Must run after views is filled, because the adapter set in initialize reads from it.
		initialize();
	}

	private void initialize() {
		// The caller may pass a string resource id for the button text; without it label_callback
		// is used.
		int title = getIntent().getIntExtra("title", R.string.label_callback);
		features_callback.setText(title);
		features_callback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called after finish() so the fade replaces the default closing animation.
				FeaturesActivity.this.overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		int padding = (int) getResources().getDimension(
				R.dimen.features_pager_padding);
		for (int i = 0; i < images.length; i++) {
			RadioButton page = new RadioButton(getApplicationContext());
			// Each dot's id equals its page index (0 to 3), so the checked-change listener can
			// pass checkedId straight to setCurrentItem.
			page.setId(i);
			page.setPadding(padding, 0, padding, 0);
			page.setButtonDrawable(R.drawable.features_page);
			features_radio.addView(page);
		}

		features_radio
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						features_pager.setCurrentItem(checkedId);
					}
				});

		features_pager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

					// The following two methods are used to judge whether to
					// close the guide page.
					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						super.onPageScrolled(position, positionOffset,
								positionOffsetPixels);
						// Track the scroll direction while the user drags.
						if (isScrolling) {
							// Compares with the last offset, e.g. 120 then 80 sets right, and 80
							// then 120 sets left.
							if (lastValue > positionOffsetPixels) {
								// It's up to right
								right = true;
								left = false;
							} else if (lastValue < positionOffsetPixels) {
								// It's down to left
								right = false;
								left = true;
							} else if (lastValue == positionOffsetPixels) {
								// It's rest
								left = right = false;
							}
						}
						// Stored on every callback, even when not dragging, so the next drag
						// compares against the latest offset.
						lastValue = positionOffsetPixels;

						// Dragging past the last page closes the guide.
						if (isScrolling && positionOffsetPixels == 0
								&& position == (images.length - 1)) {
							// On the last page (position 3) there is no next page, so a drag
							// further that way leaves the offset at 0; this case, while dragging,
							// is taken as a swipe past the end and closes the guide.
							FeaturesActivity.this.finish();
							FeaturesActivity.this.overridePendingTransition(
									android.R.anim.fade_in,
									android.R.anim.fade_out);
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						super.onPageScrollStateChanged(state);
						// The state is set to 1 when it start to slide. This
						// means it had been scrolling. (The slide may be not
						// finish yet.)
						if (state == 1) {
							// ViewPager reports 1 while dragging; idle (0) and settling (2) both
							// clear the flag.
							isScrolling = true;
						} else {
							isScrolling = false;
						}
						// The page is settling; no direction.
						if (state == 2) {
							left = right = false;
						}
					}

					@Override
					public void onPageSelected(int position) {
						// Keeps the dots in step after a swipe; when the dot already matches, as
						// after a dot tap, RadioGroup does not fire its listener again.
						features_radio.check(position);
						// For example, with four images only position 3 shows the button.
						if (position == (images.length - 1)) {
							features_callback.setVisibility(View.VISIBLE);
						} else {
							features_callback.setVisibility(View.GONE);
						}
					}
				});

		features_pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return images.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The key object for each page is the view itself, so an identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(views.get(position), 0);
				// Returns the same view that was added, which matches the identity check in
				// isViewFromObject.
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView((View) object);
			}
		});

		// Checking dot 0 fires the checked-change listener and moves the pager to page 0.
		features_radio.check(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so it cannot close the guide; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
