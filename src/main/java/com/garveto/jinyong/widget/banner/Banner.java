/*
 * Builds a looping slideshow from image URLs: setImages creates one ImageView per page and one dot
 * per image, installs a pager adapter over those fixed views and starts a timer on a Handler. The
 * timer's Runnable advances the pager; the page-change callbacks keep currentItem, the highlighted
 * dot and the title in step, and once scrolling settles they jump silently from a wrap page to its
 * twin. Attaching to and detaching from a window restart and cancel the timer. setContext affects
 * only images loaded by a later setImages.
 */
package com.garveto.jinyong.widget.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-scrolling image pager with dots and an optional title line. With more than one image it
 * wraps round: an extra page at each end (the last image before the first, the first after the
 * last). Clicks report the image's 1-based position.
 */
public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {

    private final ViewPager viewPager;
    private final LinearLayout bottom;
    private final TextView titleView;
    private final LinearLayout indicator;
    /**
     * Created on the constructing thread's looper; every post and removal of the timer goes
     * through it.
     */
    private final Handler handler = new Handler();
    private Context context;
    private OnBannerClickListener listener;
    private String[] titles;
    /**
     * Milliseconds between automatic turns; read at each reschedule, so a change applies from the
     * next turn.
     */
    private int delayTime = 2000;
    private int style = 1;
    /**
     * Number of images, not pages; when it is above 1 the pager holds count + 2 pages.
     */
    private int count;
    /**
     * Pager index last selected, kept current by onPageSelected; ranges over 0..count+1 when
     * wrapping.
     */
    private int currentItem;

    /**
     * Advances one page with animation and reposts itself. On the trailing wrap page (count + 1)
     * it first jumps without animation to page 1, which shows the same image, so the step lands on
     * page 2 instead of past the end; that jump fires onPageSelected, which sets currentItem to 1
     * before the step reads it.
     */
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (currentItem == count + 1) {
                viewPager.setCurrentItem(1, false);
            }
            viewPager.setCurrentItem(currentItem + 1);
            handler.postDelayed(this, delayTime);
        }
    };

    /**
     * Receives the clicked page view and the image's 1-based position.
     */
    public interface OnBannerClickListener {
        void OnBannerClick(View view, int position);
    }

    public Banner(Context context) {
        this(context, null);
    }

    /**
     * Builds the view tree in code: the pager fills the frame and a bottom bar lies over it,
     * holding the title (which takes the spare width) and the dot row. setBannerStyle runs last so
     * the default style 1 sets the initial visibility.
     */
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.addOnPageChangeListener(this);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int padding = dp(6);
        bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER);
        bottom.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setSingleLine(true);
        bottom.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        indicator = new LinearLayout(context);
        bottom.addView(indicator);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        setBannerStyle(style);
    }

    /**
     * The context the images load with (the view's own when not set).
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * 0: no dots; 1: dots; 5: dots and the title over the image.
     */
    public void setBannerStyle(int style) {
        // Any value other than 0 or 5 behaves like 1. The bar gets a translucent backing only in
        // style 5, behind the white title.
        this.style = style;
        indicator.setVisibility(style == 0 ? GONE : VISIBLE);
        titleView.setVisibility(style == 5 ? VISIBLE : GONE);
        bottom.setBackgroundColor(style == 5 ? 0x44000000 : 0);
    }

    /**
     * Where the dots sit when no title is shown: 5 left, 6 centre, 7 right.
     */
    public void setIndicatorGravity(int gravity) {
        // Any value other than 5 or 7 centres the dots; vertical centring is kept in every case.
        bottom.setGravity((gravity == 5 ? Gravity.LEFT : gravity == 7 ? Gravity.RIGHT
                : Gravity.CENTER_HORIZONTAL) | Gravity.CENTER_VERTICAL);
    }

    /**
     * Refreshes the title at once when images are already set; otherwise the next setImages shows
     * it. Titles are matched to images by index.
     */
    public void setBannerTitle(String[] titles) {
        this.titles = titles;
        if (count > 0) {
            showPosition(realIndex(currentItem));
        }
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all pages, dots and the adapter; the timer is cancelled first so a pending turn
     * cannot act on the old pages. Example with 3 URLs: 5 pages showing images 2, 0, 1, 2, 0 and 3
     * dots, starting on page 1. An empty array gives no pages, no dots and no timer; one URL gives
     * a single page with no wrap and no timer.
     */
    public void setImages(String[] urls) {
        handler.removeCallbacks(autoPlay);
        count = urls.length;
        final List<ImageView> pages = new ArrayList<ImageView>();
        indicator.removeAllViews();
        int pageCount = count > 1 ? count + 2 : count;
        for (int i = 0; i < pageCount; i++) {
            // Final copy captured by the click listener, so each page reports its own image.
            final int index = realIndex(i);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderUtils.display(context != null ? context : getContext(), image, urls[index]);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(v, index + 1);
                    }
                }
            });
            pages.add(image);
        }
        // One dot per image, not per page; each has its own GradientDrawable, which showPosition
        // later recolours.
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicator.addView(dot, params);
        }
        // The pages are built up front and reused: instantiateItem adds the stored view and
        // returns it as the key, destroyItem removes it, so isViewFromObject can compare by
        // identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Page 1 holds the first real image when wrapping; without wrap it is page 0.
        currentItem = count > 1 ? 1 : 0;
        viewPager.setCurrentItem(currentItem, false);
        if (count > 0) {
            // Image 0 is shown first either way, so its dot and title are set here.
            showPosition(0);
        }
        if (count > 1) {
            handler.postDelayed(autoPlay, delayTime);
        }
    }

    /**
     * The image a page shows.
     */
    private int realIndex(int page) {
        // Maps a pager index to an image index. With wrap and count 3: page 0 gives 2, pages 1 to
        // 3 give 0 to 2, page 4 gives 0. Without wrap the page is the image.
        return count > 1 ? (page - 1 + count) % count : page;
    }

    /**
     * Paints the dot at index opaque white and the others dimmed, and shows the matching title, or
     * an empty one when titles are missing or too short.
     */
    private void showPosition(int index) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((GradientDrawable) indicator.getChildAt(i).getBackground())
                    .setColor(i == index ? 0xFFFFFFFF : 0x88FFFFFF);
        }
        titleView.setText(titles != null && index < titles.length ? titles[index] : "");
    }

    /**
     * Converts dp to pixels, truncating; 6 dp at density 2.5 gives 15.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Fires for swipes and for programmatic setCurrentItem moves alike, keeping currentItem
        // right for the timer and the idle jump.
        currentItem = position;
        showPosition(realIndex(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // With one image or none there is no timer to pause and no wrap to fix.
        if (count < 2) {
            return;
        }
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // A touch pauses auto-play; it resumes once the pager settles.
            handler.removeCallbacks(autoPlay);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Off an end page onto the same image in the middle.
            if (currentItem == 0) {
                // Page 0 shows the last image, whose twin is page count; page count + 1 shows the
                // first image, whose twin is page 1. The jump is not animated, so it looks like no
                // move.
                viewPager.setCurrentItem(count, false);
            } else if (currentItem == count + 1) {
                viewPager.setCurrentItem(1, false);
            }
            // Removing before posting keeps one pending turn, so timers never stack.
            handler.removeCallbacks(autoPlay);
            handler.postDelayed(autoPlay, delayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts auto-play when the view returns to a window after a detach cancelled it.
        if (count > 1) {
            handler.removeCallbacks(autoPlay);
            handler.postDelayed(autoPlay, delayTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so the Handler runs no page turns for a detached view.
        handler.removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }
}
