/*
 * Shows a full-screen dropdown popup where the user picks labels from two categories taken from
 * the static category list, each in a multi-select tag layout. Labels from the first category fill
 * the version layout and labels from the second fill the form layout. Selection listeners copy the
 * chosen labels into lables1 and lables2. On confirm, each non-empty selection goes into map under
 * its category header and is passed to the OnSearchListener, and every button click then closes
 * the popup. category must be filled before getPopWindow, because the adapters load it once each
 * time the popup is shown.
 */
package com.garveto.jinyong.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.ebook.TagAdapter;
import com.garveto.jinyong.entity.LabelEntity;
import com.garveto.jinyong.to.CategoriesTo;
import com.garveto.jinyong.widget.lablelayout.FlowTagLayout;
import com.garveto.jinyong.widget.lablelayout.OnTagSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EbookPopWindow {
    /**
     * Static, so every instance reads it; only index 0 and index 1 are used as the two categories.
     */
    public static List<CategoriesTo> category = new ArrayList<>();
    private PopupWindow popupWindow;
    private Context context;
    private FlowTagLayout version_layout, form_layout;
    private TagAdapter<LabelEntity> mVersionTagAdapter;
    private TagAdapter<LabelEntity> mFormTagAdapter;
    /**
     * Emptied, with lables1 and lables2, each time the popup is shown.
     */
    HashMap<String, List<LabelEntity>> map = new HashMap<>();
    /**
     * Labels currently selected in the version layout, rebuilt on every selection change.
     */
    ArrayList<LabelEntity> lables1 = new ArrayList<>();
    /**
     * Labels currently selected in the form layout, rebuilt on every selection change.
     */
    ArrayList<LabelEntity> lables2 = new ArrayList<>();
    /**
     * Static, so a listener set through any instance applies to all instances and outlives them.
     */
    private static OnSearchListener onSearchListener;


    public EbookPopWindow(Context context) {
        this.context = context;
    }

    /**
     * Each call clears the earlier selections and builds a new view and PopupWindow, so nothing
     * carries over from a previous showing.
     */
    public void getPopWindow(View view) {
        lables1.clear();
        lables2.clear();
        map.clear();
        View popupWindow_view = View.inflate(context, R.layout.ebook_directory_popwindow, null);
        findView(popupWindow_view);
        // Passing true makes the popup focusable, so it receives key events such as back.
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAsDropDown(view);
    }

    private void findView(View popupWindow_view) {
        Button directory_pop_btn = popupWindow_view.findViewById(R.id.directory_pop_btn);
        LinearLayout ll_pop_dismiss = popupWindow_view.findViewById(R.id.ll_pop_dismiss);
        version_layout = popupWindow_view.findViewById(R.id.version_layout);
        form_layout = popupWindow_view.findViewById(R.id.form_layout);

        // New adapters are made for each showing; initData fills them only after they are attached
        // to their layouts.
        mVersionTagAdapter = new TagAdapter<>(context);
        mFormTagAdapter = new TagAdapter<>(context);
        version_layout.setAdapter(mVersionTagAdapter);
        form_layout.setAdapter(mFormTagAdapter);
        // 2 = 多选模式
        version_layout.setTagCheckedMode(2);
        form_layout.setTagCheckedMode(2);

        initData();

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
                // The list is rebuilt from scratch each time, so it always matches the current
                // selection; a null or empty selection leaves it empty.
                lables2.clear();
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i : selectedList) {
                        // Each selected index is looked up in the layout's own adapter; the toast
                        // joins the labels' text with colons.
                        sb.append(parent.getAdapter().getItem(i)).append(":");
                        lables2.add((LabelEntity) (parent.getAdapter().getItem(i)));
                    }
                    Toast.makeText(context, "==form=" + sb.toString(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    @NonNull
    private OnTagSelectListener getOnVersionTagSelectListener() {
        return new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // Same as the form listener, but for the version layout and lables1.
                lables1.clear();
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i : selectedList) {
                        sb.append(parent.getAdapter().getItem(i)).append(":");
                        lables1.add((LabelEntity) (parent.getAdapter().getItem(i)));
                    }
                    Toast.makeText(context, "===" + sb.toString(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    private void initData() {
        // Only the first two categories are used: index 0 feeds the version layout and index 1 the
        // form layout, and any more are ignored. With fewer than two, the matching layout stays
        // empty.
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


    /**
     * Writes the static field, replacing any listener set through another instance.
     */
    public void setOnSearchListener(OnSearchListener onSearchListener) {
        EbookPopWindow.onSearchListener = onSearchListener;
    }

    public interface OnSearchListener {
        void onSearch(HashMap<String, List<LabelEntity>> map);
    }

    private class MyOnCliclListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.directory_pop_btn:
                    // Only non-empty selections are added, so the map holds 0, 1 or 2 entries
                    // keyed by category header. A category is read here only when its layout has a
                    // selection, and that requires the category to have supplied labels.
                    if (lables1.size() != 0) {
                        map.put(category.get(0).getHeader(), lables1);
                    }
                    if (lables2.size() != 0) {
                        map.put(category.get(1).getHeader(), lables2);
                    }
                    // The same map object is passed on every confirm and is cleared on the next
                    // getPopWindow.
                    if (onSearchListener != null) {
                        onSearchListener.onSearch(map);
                    }
                    break;
                // The dismiss area adds no action of its own, and both cases fall through to the
                // dismiss below.
                case R.id.ll_pop_dismiss:
                    break;
            }
            popupWindow.dismiss();
        }
    }

}
