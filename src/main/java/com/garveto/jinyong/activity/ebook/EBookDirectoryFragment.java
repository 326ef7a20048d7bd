/*
 * Loads the book store directory over HTTP and shows its collections in a pull-to-refresh
 * expandable list, filtered by category labels. A successful load copies the categories into the
 * shared PopWindow.category list. It then builds a filter map from every category header to its
 * labels and runs getSearchData. That method rebuilds the adapter's list from the collections
 * whose bundles match the filter. mCatrgory carries the filter map into getSearchData and is
 * cleared when filtering ends. A PopWindow search listener later swaps in a user-chosen map and
 * filters the same loaded directory again without a new request.
 */
package com.garveto.jinyong.activity.ebook;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseFragment;
import com.garveto.jinyong.adapter.BookDirectoryAdapter;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.entity.LabelEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.BookBundleListTo;
import com.garveto.jinyong.to.BookDirectoryBundlesTo;
import com.garveto.jinyong.to.BookDirectoryTo;
import com.garveto.jinyong.to.CategoriesTo;
import com.garveto.jinyong.to.CollectionsTo;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.GsonUtil2;
import com.garveto.jinyong.view.PopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

public class EBookDirectoryFragment extends BaseFragment {
    private String tag = EBookDirectoryFragment.class.getSimpleName();


    private PullToRefreshExpandableListView book_list;

    //============ 数据和适配器==============
    private BookDirectoryAdapter adapter = null;
    /**
     * Backing list handed to the adapter in initialize; getSearchData rewrites it in place (clear,
     * then add), so the adapter keeps the same reference.
     */
    private List<CollectionsTo> mCollectionsBeen;
    /**
     * First character of each shown collection's title, rebuilt alongside mCollectionsBeen.
     */
    private List<String> mIndexs;

    /**
     * Holds the filter map (header to selected labels) for one getSearchData pass. getlables or
     * onSearch put it at index 0, and getSearchData clears it at the end, so get(0) is the filter
     * for the current pass.
     */
    private List<HashMap<String, List<LabelEntity>>> mCatrgory;


    private Handler handler = new Handler();

    private BookBundleListTo mBundles = new BookBundleListTo();


    @Override public int getResource() {
        return R.layout.fragment_ebook_directory;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here because initialize finds the list through getActivity().findViewById, which
        // needs the activity's view tree.
        initialize();
    }


    public void initialize() {
        mCollectionsBeen = new ArrayList<>();
        book_list = (PullToRefreshExpandableListView) getActivity().findViewById(R.id.book_list);
        // Null removes the default expand/collapse arrow from the group rows.
        book_list.getRefreshableView().setGroupIndicator(null);

        mCatrgory = new ArrayList<HashMap<String, List<LabelEntity>>>();
        mIndexs = new ArrayList<String>();

        //设置adapter
        adapter = new BookDirectoryAdapter(getActivity(), mCollectionsBeen);
        book_list.getRefreshableView().setAdapter(adapter);

        //设置监听 一个打开 其余关闭
        book_list.getRefreshableView().setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override public void onGroupExpand(int groupPosition) {
                // Collapses every other group, so at most one group stays expanded.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        book_list.getRefreshableView().collapseGroup(i);
                    }
                }
            }
        });

        book_list.setOnRefreshListener(new MyOnRefreshListener());

        getData();

    }

    private void getData() {
        // The response arrives in BookStoreCallback, which parses it and calls getlables.
        HttpHelper.getbBookStore(new BookStoreCallback());
    }

    //拿到标签数据
    private void getlables(BookDirectoryTo bookDirectory) {
        // Maps each category header to its full label list, so the first load's filter selects
        // every label of every category.
        final HashMap<String, List<LabelEntity>> lables = new HashMap<>();
        for (int i = 0; i < bookDirectory.getCategories().size(); i++) {
            CategoriesTo categoriesBean = bookDirectory.getCategories().get(i);
            lables.put(categoriesBean.getHeader(), categoriesBean.getLabels());
        }
        mCatrgory.add(lables);
        getSearchData(bookDirectory);

        // The listener captures this bookDirectory, so later searches filter the already loaded
        // data instead of requesting it again.
        PopWindow pop = new PopWindow(getActivity());
        pop.setOnSearchListener(new MyOnSearchListener(bookDirectory));
    }


    /**
     * 得到数据
     *
     * @param bookDirectory
     */
    private void getSearchData(BookDirectoryTo bookDirectory) {
        // Cleared first so repeated filtering replaces the list instead of appending to it.
        mCollectionsBeen.clear();
        mIndexs.clear();
        for (int i = 0; i < bookDirectory.getCollections().size(); i++) {
            // Bundles of collection i that pass the filter.
            List<BookDirectoryBundlesTo> mBundlesBeen = new ArrayList<>();
            List<BookDirectoryBundlesTo> bundles = bookDirectory.getCollections().get(i).getBundles();
            //只筛选两个中的一种的时候
            if (mCatrgory.get(0).size() == 1) {
                if (mCatrgory.get(0).get("语言") != null) {
                    for (int k = 0; k < mCatrgory.get(0).get("语言").size(); k++) {
                        for (int z = 0; z < bundles.size(); z++) {
                            if (mCatrgory.get(0).get("语言").get(k).getName().equals(bundles.get(z).getLabelName(0))) {
                                mBundlesBeen.add(bundles.get(z));
                            }
                        }
                    }

                } else if (mCatrgory.get(0).get("語言") != null) {
                    for (int k = 0; k < mCatrgory.get(0).get("語言").size(); k++) {
                        for (int z = 0; z < bundles.size(); z++) {
                            if (mCatrgory.get(0).get("語言").get(k).getName().equals(bundles.get(z).getLabelName(0))) {
                                mBundlesBeen.add(bundles.get(z));
                            }
                        }
                    }

                } else if (mCatrgory.get(0).get("形式") != null) {
                    for (int k = 0; k < mCatrgory.get(0).get("形式").size(); k++) {
                        for (int z = 0; z < bundles.size(); z++) {
                            if (mCatrgory.get(0).get("形式").get(k).getName().equals(bundles.get(z).getLabelName(1))) {
                                mBundlesBeen.add(bundles.get(z));
                            }
                        }
                    }

                }
                ////同时满两种
            } else if (mCatrgory.get(0).size() == 2) {
                int languageSize = 0;

                if (mCatrgory.get(0).get("语言") != null) {
                    languageSize = mCatrgory.get(0).get("语言").size();
                } else if (mCatrgory.get(0).get("語言") != null) {
                    languageSize = mCatrgory.get(0).get("語言").size();
                }

                int typeSize = mCatrgory.get(0).get("形式").size();
                for (int k = 0; k < languageSize; k++) {
                    for (int j = 0; j < typeSize; j++) {
                        for (int z = 0; z < bundles.size(); z++) {

                            if (mCatrgory.get(0).get("语言") != null) {
                                if (mCatrgory.get(0).get("语言").get(k).getName().equals(bundles.get(z).getLabelName(0)) && mCatrgory.get(0).get
                                        ("形式").get(j).getName().equals(bundles.get(z).getLabelName(1))) {
                                    mBundlesBeen.add(bundles.get(z));
                                }
                            } else if (mCatrgory.get(0).get("語言") != null) {
                                if (mCatrgory.get(0).get("語言").get(k).getName().equals(bundles.get(z).getLabelName(0)) && mCatrgory.get(0).get
                                        ("形式").get(j).getName().equals(bundles.get(z).getLabelName(1))) {
                                    mBundlesBeen.add(bundles.get(z));
                                }
                            }
                        }
                    }
                }
                ////同时都不满
            } else if (mCatrgory.get(0).size() == 0) {
                mCollectionsBeen.clear();
                mCollectionsBeen.addAll(bookDirectory.getCollections());
            }

            // Collections with no matching bundle are left out of the list.
            if (mBundlesBeen.size() != 0) {

                // A new object holds the filtered bundles, so the loaded bookDirectory keeps its
                // full bundle lists for later filters.
                CollectionsTo collectionsBean = new CollectionsTo();
                collectionsBean.setId(bookDirectory.getCollections().get(i).getId());
                collectionsBean.setCover(bookDirectory.getCollections().get(i).getCover());
                collectionsBean.setTitle(bookDirectory.getCollections().get(i).getTitle());
                collectionsBean.setBundles(mBundlesBeen);


                mCollectionsBeen.add(collectionsBean);

                // Takes the first character of the title as this collection's index entry.
                mIndexs.add(collectionsBean.getTitle().substring(0, 1));
            }
        }
        adapter.notifyDataSetChanged();
        // Empties the filter so the next getlables add lands at index 0.
        mCatrgory.clear();
    }


    @Override public void update(Observable observable, Object data) {
        refreshView();
    }

    public void refreshView() {

    }

    private class BookStoreCallback implements HttpHelper.Callback {

        @Override public void onSuccess(int statusCode, String result) {
            final BookDirectoryTo bookDirectory = new GsonUtil().parseJson(result, BookDirectoryTo.class);
            // Replaces the contents of the shared PopWindow.category list on every successful
            // load, including each refresh.
            PopWindow.category.clear();
            // Categories are shared through the PopWindow class's static list, not passed to an
            // instance.
            PopWindow.category.addAll(bookDirectory.getCategories());
            getlables(bookDirectory);
        }

        @Override public void onFailure(int statusCode, String result) {
            FailureRequest failureRequest = new GsonUtil2().parseJson(result, FailureRequest.class);
            // A non-JSON or message-less failure body falls back to the generic network string.
            if (failureRequest == null || failureRequest.getMsg() == null) {
                Toast.makeText(getActivity(), getString(R.string.test_net), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), failureRequest.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class MyOnSearchListener implements PopWindow.OnSearchListener {
        private BookDirectoryTo bookDirectory;

        public MyOnSearchListener(BookDirectoryTo bookDirectory) {
            this.bookDirectory = bookDirectory;
        }

        /**
         * Replaces the filter with the user's map and filters the directory captured at creation,
         * without a network call.
         */
        @Override public void onSearch(HashMap<String, List<LabelEntity>> map) {
            Log.e("TAG", "标签集合传递");
            mCatrgory.clear();
            mCatrgory.add(map);
            getSearchData(bookDirectory);
        }
    }


    private class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener<ExpandableListView> {

        @Override public void onRefresh(final PullToRefreshBase<ExpandableListView> refreshView) {
            getData();
            // Hides the refresh indicator after a fixed 1000 ms, whether or not the request has
            // finished.
            book_list.postDelayed(new Runnable() {
                @Override public void run() {
                    book_list.onRefreshComplete();
                }
            }, 1000);
        }
    }

}
