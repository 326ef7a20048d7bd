/*
 * Renders an adapter's items as wrapping rows of child views and tracks a per-position selection.
 * setAdapter registers a DataSetObserver, so each adapter change rebuilds every child through
 * reloadData, which also resets the selection and gives each child a click listener. Taps go to
 * onTagClick, which acts by checked mode, and setChecked keeps the SparseBooleanArray and the
 * child's own state together. onMeasure and onLayout apply the same wrapping rule, so children
 * land where they were measured.
 */
package com.garveto.jinyong.widget.lablelayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the adapter's tag views out in rows, wrapping at the right edge. Checked mode 0 reports
 * taps to the OnTagClickListener; 1 keeps at most one tag selected, 2 any number, and every
 * change reports the selected positions to the OnTagSelectListener. A selected tag view is
 * setSelected (and checked, when Checkable).
 */
public class FlowTagLayout extends ViewGroup {

    /**
     * Modes for setTagCheckedMode; any value other than 0 or 1 behaves like multi.
     */
    public static final int FLOW_TAG_CHECKED_NONE = 0;
    public static final int FLOW_TAG_CHECKED_SINGLE = 1;
    public static final int FLOW_TAG_CHECKED_MULTI = 2;

    private ListAdapter adapter;
    private int tagCheckMode = FLOW_TAG_CHECKED_NONE;
    /**
     * Selection by child position; positions never stored read as false. Cleared on each reload.
     */
    private final SparseBooleanArray checked = new SparseBooleanArray();
    private OnTagClickListener onTagClickListener;
    private OnTagSelectListener onTagSelectListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadData();
        }
    };

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Detaches the observer from the previous adapter so it stops triggering rebuilds, then builds
     * at once. The new adapter must not be null.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        reloadData();
    }

    /**
     * Changing the mode keeps the current selection; only later taps behave differently.
     */
    public void setTagCheckedMode(int tagCheckMode) {
        this.tagCheckMode = tagCheckMode;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    /**
     * Rebuilds the tags from the adapter; the initial selection comes from the adapter when it
     * is an OnInitSelectedPosition.
     */
    private void reloadData() {
        // Existing children and selection are discarded, so a selection survives an adapter change
        // only when the adapter reports it again through OnInitSelectedPosition.
        removeAllViews();
        checked.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Final copy captured by the listener, so each child reports its own position.
            final int position = i;
            // No convertView is passed, so each rebuild asks the adapter for fresh views.
            View child = adapter.getView(i, null, this);
            addView(child);
            if (adapter instanceof OnInitSelectedPosition
                    && ((OnInitSelectedPosition) adapter).isSelectedPosition(i)) {
                setChecked(child, i, true);
            }
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(v, position);
                }
            });
        }
    }

    private void onTagClick(View child, int position) {
        // In mode 0 a tap never changes the selection.
        if (tagCheckMode == FLOW_TAG_CHECKED_NONE) {
            if (onTagClickListener != null) {
                onTagClickListener.onItemClick(this, child, position);
            }
            return;
        }
        // Toggles: a selected tag is switched off, an unselected one on.
        boolean select = !checked.get(position);
        // Single mode clears the others only when switching a tag on, so tapping the selected tag
        // leaves none selected. Example: with 2 selected, tapping 4 leaves only 4; tapping 4 again
        // leaves none.
        if (tagCheckMode == FLOW_TAG_CHECKED_SINGLE && select) {
            for (int i = 0; i < getChildCount(); i++) {
                if (checked.get(i)) {
                    setChecked(getChildAt(i), i, false);
                }
            }
        }
        setChecked(child, position, select);
        // Reports the whole selection in ascending position order after every tap, including when
        // it has become empty.
        if (onTagSelectListener != null) {
            List<Integer> selected = new ArrayList<Integer>();
            for (int i = 0; i < getChildCount(); i++) {
                if (checked.get(i)) {
                    selected.add(i);
                }
            }
            onTagSelectListener.onItemSelect(this, selected);
        }
    }

    /**
     * Keeps the array and the view's selected and checked states in step; every selection change
     * goes through here.
     */
    private void setChecked(View child, int position, boolean select) {
        checked.put(position, select);
        child.setSelected(select);
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(select);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content width allowed per row; an UNSPECIFIED width means no limit, so all tags stay on
        // one row.
        int maxLine = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are measured against the parent's full spec; measureChildWithMargins needs
            // MarginLayoutParams, which the layout-params overrides below guarantee.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Wraps when the child would pass the limit, but never on an empty row, so a tag wider
            // than the row still gets a row to itself. Example with a limit of 100 and widths 40,
            // 40, 40: rows of 80 and 40, width 80, height the sum of both row heights.
            if (lineWidth > 0 && lineWidth + childWidth > maxLine) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // Closes the last row, then adds padding; resolveSize fits the result into the parent's
        // spec.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right content edge in this view's own coordinates, since children are placed relative to
        // it.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same wrap test as in onMeasure; the two must match or the placed rows will not fit
            // the measured height.
            if (x > getPaddingLeft() && x + childWidth > right) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // Margins offset the child inside its slot, whose width includes both margins.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    /**
     * These overrides give every child MarginLayoutParams: from XML attributes, when none are set,
     * and when addView receives other params, which ViewGroup converts because checkLayoutParams
     * returns false. The casts in onMeasure and onLayout depend on this.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
