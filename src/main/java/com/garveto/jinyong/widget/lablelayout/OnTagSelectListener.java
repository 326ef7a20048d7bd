package com.garveto.jinyong.widget.lablelayout;

import java.util.List;

/**
 * selectedList carries the positions of the selected tags.
 */
public interface OnTagSelectListener {

    /**
     * Interface definition for a callback to be invoked
     * when tag selected state changed.
     */
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
