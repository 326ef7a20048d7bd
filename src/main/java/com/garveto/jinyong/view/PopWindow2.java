/*
 * Shows a full-screen filter popup with two tag flows, filled from the first two entries of the
 * static category list, and reports the selected labels. findView builds one adapter per flow, and
 * initData loads category 0's labels into version_layout and category 1's into form_layout. Each
 * flow's select listener rebuilds lables1 or lables2 from its full selected-position list. The
 * confirm button puts each non-empty list into map under its category header and passes it to the
 * static search listener, and any handled click dismisses the popup.
 */
package com.garveto.jinyong.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.ebook.TagAdapter;
import com.garveto.jinyong.entity.LabelEntity;
import com.garveto.jinyong.to.CategoriesTo;
import com.garveto.jinyong.utils.LogUtil;
import com.garveto.jinyong.widget.lablelayout.FlowTagLayout;
import com.garveto.jinyong.widget.lablelayout.OnTagSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PopWindow2 {
    /**
     * Static but set through an instance method, so all PopWindow2 instances share the last
     * listener set.
     */
    private static OnSearchListener onSearchListener;
    public static List<CategoriesTo> category = new ArrayList<>();
    /**
     * Log tag used by the form flow's selection logging.
     */
    private String tag = PopWindow2.class.getSimpleName();
    private PopupWindow popupWindow;
    HashMap<String, List<LabelEntity>> map = new HashMap<>();
    ArrayList<LabelEntity> lables1 = new ArrayList<>();
    ArrayList<LabelEntity> lables2 = new ArrayList<>();
    private Context context;
    private FlowTagLayout version_layout, form_layout;
    private TagAdapter<LabelEntity> mVersionTagAdapter;
    private TagAdapter<LabelEntity> mFormTagAdapter;

    public PopWindow2(Context context) {
        this.context = context;
    }

    //显示pop,并获取当前点击的View
    public void getPopWindow(View v) {
        // lables1, lables2 and map are not cleared here, so they keep whatever an earlier showing
        // left in them until a flow's selection changes.
        View popupWindow_view = View.inflate(context, R.layout.pop_window, null);
        findView(popupWindow_view);
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAsDropDown(v);
    }


    private void findView(View popupWindow_view) {
        Button directory_pop_btn = (Button) popupWindow_view.findViewById(R.id.directory_pop_btn);

        LinearLayout ll_pop_dismiss = (LinearLayout) popupWindow_view.findViewById(R.id.ll_pop_dismiss);

        version_layout = (FlowTagLayout) popupWindow_view.findViewById(R.id.version_layout);
        form_layout = (FlowTagLayout) popupWindow_view.findViewById(R.id.form_layout);
        // New adapters are made with each inflated view, one per flow.
        mVersionTagAdapter = new TagAdapter<>(context);
        mFormTagAdapter = new TagAdapter<>(context);

        version_layout.setAdapter(mVersionTagAdapter);
        form_layout.setAdapter(mFormTagAdapter);

        // 多选模式
        version_layout.setTagCheckedMode(2);
        form_layout.setTagCheckedMode(2);

        // Loads the tags before the select listeners are attached below.
        initData();

        //设置对所有控件的点击监听
        directory_pop_btn.setOnClickListener(new MyOnCliclListener());
        ll_pop_dismiss.setOnClickListener(new MyOnCliclListener());

        version_layout.setOnTagSelectListener(getOnVersionTagSelectListener());

        form_layout.setOnTagSelectListener(getOnFormTagSelectListener());

    }

    @NonNull
    private OnTagSelectListener getOnFormTagSelectListener() {
        return new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // Each call replaces lables2 with the adapter items at the positions in
                // selectedList, e.g. positions [0, 2] yield items 0 and 2; a null or empty list
                // leaves it empty.
                lables2.clear();
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    LogUtil.e(tag, "selectedList == " + selectedList.size());
                    for (int i : selectedList) {
                        LogUtil.e(tag, "i == " + i);

                        LogUtil.e(tag, "(LabelEntity) parent.getAdapter().getItem(i) == " + parent.getAdapter().getItem(i));
                        lables2.add((LabelEntity) parent.getAdapter().getItem(i));
                    }
                }
            }
        };

    }

    @NonNull
    private OnTagSelectListener getOnVersionTagSelectListener() {
        return new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // Same rebuild for the first flow: lables1 becomes exactly the adapter items at
                // the given positions, in list order.
                lables1.clear();
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i : selectedList) {
                        lables1.add((LabelEntity) parent.getAdapter().getItem(i));
                    }
                }
            }
        };

    }

    private void initData() {
        // Entries past index 1 are ignored; with fewer than two entries, a flow with no matching
        // entry stays empty.
        for (int i = 0; i < category.size(); i++) {
            CategoriesTo categoriesBean = category.get(i);


            if (i == 0) {
                mVersionTagAdapter.onlyAddAll(categoriesBean.getLabels());
            }
            if (i == 1) {
                mFormTagAdapter.onlyAddAll(categoriesBean.getLabels());
            }

        }

    }

    private class MyOnCliclListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.directory_pop_btn:
                    // A list reaches the map only if non-empty, and map is never cleared, so a
                    // header stored on an earlier confirm stays in it, still pointing at the same
                    // list object.
                    if (lables1.size() != 0) {
                        map.put(category.get(0).getHeader(), lables1);
                    }
                    if (lables2.size() != 0) {
                        map.put(category.get(1).getHeader(), lables2);
                    }
                    if (onSearchListener != null) {
                        onSearchListener.onSearch(map);
                    }
                    break;
                default:
                    break;
            }
            // Both the confirm button and ll_pop_dismiss end here and close the popup.
            popupWindow.dismiss();

        }
    }


    public void setOnSearchListener(OnSearchListener onSearchListener) {
        // Replaces the static listener for every PopWindow2 instance.
        this.onSearchListener = onSearchListener;
    }

    public interface OnSearchListener {
        void onSearch(HashMap<String, List<LabelEntity>> labels);
    }
}
