/*
 * Shows a full-screen filter popup of up to nine checkboxes and reports which labels were checked:
 * up to five boxes for the first entry of the static category list and up to four for the second.
 * getPopWindow clears the picks and inflates a fresh layout, then findView wires the boxes and
 * setOption labels them from category. The check listener then adds or removes labels in lables1
 * or lables2 as boxes toggle. The confirm button packs the non-empty lists into map under each
 * category's header and hands it to the search listener, and any handled click dismisses the
 * popup. category and the search listener are static, so every instance shares them, and category
 * must be filled before the popup is shown.
 */
package com.garveto.jinyong.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garveto.jinyong.R;
import com.garveto.jinyong.entity.LabelEntity;
import com.garveto.jinyong.to.CategoriesTo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PopWindow {
    /**
     * Static but assigned through setOnSearchListener on an instance, so the last listener set on
     * any PopWindow is the one every instance calls.
     */
    private static OnSearchListener onSearchListener;
    /**
     * Only the first two entries are used: entry 0 feeds the rb_search_1_* boxes and entry 1 the
     * rb_search_2_* boxes.
     */
    public static List<CategoriesTo> category = new ArrayList<>();
    /**
     * Boxes 1_1 to 1_5 stand for labels 0 to 4 of category 0, and 2_1 to 2_4 for labels 0 to 3 of
     * category 1; each box that is shown carries its label's id as its tag.
     */
    private CheckBox rb_search_1_1, rb_search_1_2, rb_search_1_3, rb_search_1_4, rb_search_1_5,
            rb_search_2_1, rb_search_2_2, rb_search_2_3, rb_search_2_4;
    private PopupWindow popupWindow;
    /**
     * Emptied with lables1 and lables2 each time the popup is shown, so it holds only this
     * showing's picks. Its values are the same list objects as lables1 and lables2.
     */
    HashMap<String, List<LabelEntity>> map = new HashMap<>();
    /**
     * Labels picked from category 0, in the order their boxes were checked; lables2 does the same
     * for category 1.
     */
    ArrayList<LabelEntity> lables1 = new ArrayList<>();
    ArrayList<LabelEntity> lables2 = new ArrayList<>();
    private Context context;

    public PopWindow(Context context) {
        this.context = context;
    }

    //显示pop,并获取当前点击的View
    public void getPopWindow(View v) {
        // A new view is inflated on each call, so box check states start from the layout and
        // lables1, lables2 and map are emptied to match.
        lables1.clear();
        lables2.clear();
        map.clear();
        View popupWindow_view = View.inflate(context, R.layout.directory_pop, null);
        findView(popupWindow_view);
        // Full-screen and focusable (last argument true); it is closed from code only through the
        // confirm button or ll_pop_dismiss.
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The window is kept in popupWindow so the click listener can dismiss this showing.
        popupWindow.showAsDropDown(v);

    }

    private void findView(View popupWindow_view) {
        Button directory_pop_btn = (Button) popupWindow_view.findViewById(R.id.directory_pop_btn);

        LinearLayout ll_pop_dismiss = (LinearLayout) popupWindow_view.findViewById(R.id.ll_pop_dismiss);

        //获取pop上的标签选项
        rb_search_1_1 = (CheckBox) popupWindow_view.findViewById(R.id.rb_search_1_1);
        rb_search_1_2 = (CheckBox) popupWindow_view.findViewById(R.id.rb_search_1_2);
        rb_search_1_3 = (CheckBox) popupWindow_view.findViewById(R.id.rb_search_1_3);
        rb_search_1_4 = (CheckBox) popupWindow_view.findViewById(R.id.rb_search_1_4);
        rb_search_1_5 = (CheckBox) popupWindow_view.findViewById(R.id.rb_search_1_5);

        rb_search_2_1 = (CheckBox) popupWindow_view.findViewById(R.id.rb_search_2_1);
        rb_search_2_2 = (CheckBox) popupWindow_view.findViewById(R.id.rb_search_2_2);
        rb_search_2_3 = (CheckBox) popupWindow_view.findViewById(R.id.rb_search_2_3);
        rb_search_2_4 = (CheckBox) popupWindow_view.findViewById(R.id.rb_search_2_4);

        // Boxes are labelled and tagged before the listeners below are attached; the unchecking
        // path relies on each tag holding a label id.
        setOption();
        setChecked();
        //设置对所有控件的点击监听
        directory_pop_btn.setOnClickListener(new MyOnCliclListener());
        ll_pop_dismiss.setOnClickListener(new MyOnCliclListener());

        // Each box gets its own listener object, and all of them write into the shared lables1 and
        // lables2.
        rb_search_1_1.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        rb_search_1_2.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        rb_search_1_3.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        rb_search_1_4.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        rb_search_1_5.setOnCheckedChangeListener(new MyOnCheckedChangeListener());

        rb_search_2_1.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        rb_search_2_2.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        rb_search_2_3.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        rb_search_2_4.setOnCheckedChangeListener(new MyOnCheckedChangeListener());

    }

    private void setChecked() {
        for (int i = 0; i < category.size(); i++) {
            CategoriesTo categoriesBean = category.get(i);
            for (int j = 0; j < categoriesBean.getLabels().size(); j++) {
                LabelEntity labelsBean = categoriesBean.getLabels().get(j);
                String labelName = labelsBean.getName();
            }

        }

    }

    //设置选项对应条目并且显示对应条目
    private void setOption() {
        // A box is made visible and labelled only when a label exists for it. Labels past the
        // fifth of category 0, labels past the fourth of category 1, and all categories after the
        // second are not shown. For example, a category 0 with three labels makes boxes 1_1 to 1_3
        // visible.
        for (int i = 0; i < category.size(); i++) {
            CategoriesTo categoriesBean = category.get(i);

            for (int j = 0; j < categoriesBean.getLabels().size(); j++) {
                LabelEntity labelsBean = categoriesBean.getLabels().get(j);
                if (i == 0) {
                    switch (j) {
                        case 0:
                            rb_search_1_1.setVisibility(View.VISIBLE);
                            rb_search_1_1.setText(labelsBean.getName());
                            // The tag holds the label id boxed as an Integer; onCheckedChanged
                            // casts it back to int to find the label to remove when the box is
                            // unchecked.
                            rb_search_1_1.setTag(labelsBean.getId());
                            break;
                        case 1:
                            rb_search_1_2.setVisibility(View.VISIBLE);
                            rb_search_1_2.setText(labelsBean.getName());
                            rb_search_1_2.setTag(labelsBean.getId());
                            break;
                        case 2:
                            rb_search_1_3.setVisibility(View.VISIBLE);
                            rb_search_1_3.setText(labelsBean.getName());
                            rb_search_1_3.setTag(labelsBean.getId());
                            break;
                        case 3:
                            rb_search_1_4.setVisibility(View.VISIBLE);
                            rb_search_1_4.setText(labelsBean.getName());
                            rb_search_1_4.setTag(labelsBean.getId());
                            break;
                        case 4:
                            rb_search_1_5.setVisibility(View.VISIBLE);
                            rb_search_1_5.setText(labelsBean.getName());
                            rb_search_1_5.setTag(labelsBean.getId());
                            break;
                    }
                } else if (i == 1) {
                    switch (j) {
                        case 0:
                            rb_search_2_1.setVisibility(View.VISIBLE);
                            rb_search_2_1.setText(labelsBean.getName());
                            rb_search_2_1.setTag(labelsBean.getId());
                            break;
                        case 1:
                            rb_search_2_2.setVisibility(View.VISIBLE);
                            rb_search_2_2.setText(labelsBean.getName());
                            rb_search_2_2.setTag(labelsBean.getId());
                            break;
                        case 2:
                            rb_search_2_3.setVisibility(View.VISIBLE);
                            rb_search_2_3.setText(labelsBean.getName());
                            rb_search_2_3.setTag(labelsBean.getId());
                            break;
                        case 3:
                            rb_search_2_4.setVisibility(View.VISIBLE);
                            rb_search_2_4.setText(labelsBean.getName());
                            rb_search_2_4.setTag(labelsBean.getId());
                            break;
                    }
                }
            }
        }

    }

    private class MyOnCliclListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the confirm button reports. A list is stored under its category header only
                // when non-empty, so a category with no pick is absent from the map rather than
                // mapped to an empty list.
                case R.id.directory_pop_btn:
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
            // Reached for both the confirm button and ll_pop_dismiss, so either one closes the
            // popup.
            popupWindow.dismiss();

        }
    }

    class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String labelName = buttonView.getText().toString();
            LabelEntity cateLable = null;
            if (isChecked) {
                // Maps the box to the label at the same position setOption used for it, e.g.
                // rb_search_2_3 to label 2 of category 1.
                switch (buttonView.getId()) {
                    case R.id.rb_search_1_1:
                        cateLable = category.get(0).getLabels().get(0);
                        break;
                    case R.id.rb_search_1_2:
                        cateLable = category.get(0).getLabels().get(1);
                        break;
                    case R.id.rb_search_1_3:
                        cateLable = category.get(0).getLabels().get(2);
                        break;
                    case R.id.rb_search_1_4:
                        cateLable = category.get(0).getLabels().get(3);
                        break;
                    case R.id.rb_search_1_5:
                        cateLable = category.get(0).getLabels().get(4);
                        break;
                    case R.id.rb_search_2_1:
                        cateLable = category.get(1).getLabels().get(0);
                        break;
                    case R.id.rb_search_2_2:
                        cateLable = category.get(1).getLabels().get(1);
                        break;
                    case R.id.rb_search_2_3:
                        cateLable = category.get(1).getLabels().get(2);
                        break;
                    case R.id.rb_search_2_4:
                        cateLable = category.get(1).getLabels().get(3);
                        break;
                }
                // A second switch picks the list: first-row boxes go to lables1, second-row boxes
                // to lables2.
                switch (buttonView.getId()) {
                    case R.id.rb_search_1_1:
                    case R.id.rb_search_1_2:
                    case R.id.rb_search_1_3:
                    case R.id.rb_search_1_4:
                    case R.id.rb_search_1_5:
                        lables1.add(cateLable);
                        break;
                    case R.id.rb_search_2_1:
                    case R.id.rb_search_2_2:
                    case R.id.rb_search_2_3:
                    case R.id.rb_search_2_4:
                        lables2.add(cateLable);
                        break;
                }
            } else {
                // Unchecking matches by the label id in the tag rather than by box, and scans both
                // lists, so every entry with that id is removed from either.
                int tag = (int) buttonView.getTag();
                for (int i = 0; i < lables1.size(); i++) {
                    LabelEntity labelEntity = lables1.get(i);
                    int id = labelEntity.getId();
                    if (tag == id) {
                        lables1.remove(i);
                        // Steps back after a removal so the element shifted into index i is
                        // checked too; e.g. removing index 0 of ids [3, 3] leaves [3], which the
                        // next pass also removes.
                        i--;
                        Log.e("TAG", "lables1.size() == " + lables1.size());
                    }
                }
                for (int i = 0; i < lables2.size(); i++) {
                    LabelEntity labelEntity = lables2.get(i);
                    int id = labelEntity.getId();
                    if (tag == id) {
                        lables2.remove(i);
                        i--;
                        Log.e("TAG", "lables2.size() == " + lables2.size());
                    }
                }
            }

        }

    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        // Writes the static field, so it replaces the listener for every PopWindow instance.
        this.onSearchListener = onSearchListener;
    }

    public interface OnSearchListener {
        /**
         * Keys are category headers; a key is present only when at least one of that category's
         * labels was checked.
         */
        void onSearch(HashMap<String, List<LabelEntity>> labels);
    }
}
