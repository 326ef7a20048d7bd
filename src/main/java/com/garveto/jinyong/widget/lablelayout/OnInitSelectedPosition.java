package com.garveto.jinyong.widget.lablelayout;

/**
 * Lets the data source choose which tags start selected.
 */
public interface OnInitSelectedPosition{
    /**
     * Returns whether the item at the given position
     * is initially selected.
     */
    boolean isSelectedPosition(int position);
}
