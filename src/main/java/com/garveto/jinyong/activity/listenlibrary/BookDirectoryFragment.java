/*
 * Shows the listen library bookshelf in one of two layouts, chosen by FlavorUtil.isDM(). In the DM
 * flavor, a plain list is filled from the book-bundles request. In the other flavor, a
 * pull-to-refresh expandable list of collections is filled from the bookstore request, filtered by
 * label categories, and paired with a first-character index for jumping to a group. That path runs
 * initialize, getData, BookStoreCallback, getlables and then getSearchData, which rebuilds
 * mCollectionsBeen and mIndexs in place, hands the index to the static listener and refreshes the
 * adapter. mCatrgory carries the active filter map from getlables or a search into getSearchData,
 * which empties it afterwards.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseFragment;
import com.garveto.jinyong.adapter.BookDirectoryAdapter;
import com.garveto.jinyong.adapter.BookDirectoryDMAdapter;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.entity.LabelEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.BookBundleListTo;
import com.garveto.jinyong.to.BookDirectoryBundlesTo;
import com.garveto.jinyong.to.BookDirectoryTo;
import com.garveto.jinyong.to.CategoriesTo;
import com.garveto.jinyong.to.CollectionsTo;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.GsonUtil2;
import com.garveto.jinyong.utils.LogUtil;
import com.garveto.jinyong.view.IndexView;
import com.garveto.jinyong.view.PopWindow2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

//听书馆的书架页面
public class BookDirectoryFragment extends BaseFragment {

    /**
     * Holds the index bar and its letter overlay; initialize hides it in the DM flavor and shows
     * it otherwise.
     */
    @ViewInject(R.id.rl_index_view)
    private RelativeLayout rl_index_view;
    @ViewInject(R.id.book_navigation)
    private IndexView book_navigation;
    private String tag = BookDirectoryFragment.class.getSimpleName();
    @ViewInject(R.id.navigation_text)
    private TextView navigation_text;
    /**
     * Found in initialize through the activity rather than injected, so it can only be used after
     * onActivityCreated; it stays null in the DM flavor.
     */
    private PullToRefreshExpandableListView book_list;
    private BookDirectoryAdapter adapter = null;

    /**
     * Used only in the DM flavor, and null in the other one.
     */
    private BookDirectoryDMAdapter mDMAdapter;
    private ListView book_list_dm;

    /**
     * Posts the delayed hide of the index letter; onIndexChanged removes all of its pending
     * messages before posting again.
     */
    private Handler handler = new Handler();

    /**
     * The list the expandable adapter displays; getSearchData clears and refills this same list,
     * then notifies the adapter.
     */
    private List<CollectionsTo> mCollectionsBeen;

    /**
     * Holds at most one header-to-labels map, which getSearchData reads as element 0 and clears
     * when it ends.
     */
    private List<HashMap<String, List<LabelEntity>>> mCatrgory;

    /**
     * First characters of the shown collection titles, in the same order as the groups.
     */
    private List<String> mIndexs;

    // 索引词变化时的回调接口
    public interface OnWordsChangedListener {
        void onWordsChanged(List<String> mIndexs);
    }

    /**
     * Because it is static, every instance shares one listener, and it stays set after a fragment
     * is gone.
     */
    public static OnWordsChangedListener onWordsChangedListener;

    /**
     * Starts as an empty list so the DM adapter has data before the reply arrives;
     * BookBundlesCallback replaces it with the parsed result.
     */
    private BookBundleListTo mBundles;

    public BookDirectoryFragment() {
        mBundles = new BookBundleListTo();
    }

    @Override
    public int getResource() {
        // The DM flavor gets a layout with a plain list; the other flavor gets the expandable-list
        // layout.
        if (FlavorUtil.isDM()) return R.layout.fragment_listenlibrary_dm;
        return R.layout.fragment_listenlibrary;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because initialize finds the lists through getActivity(), which needs the
        // fragment view attached to the activity.
        initialize();
    }

    public void initialize() {
        if (FlavorUtil.isDM()) {
            book_list_dm = (ListView) getActivity()
                    .findViewById(R.id.book_list_dm);
            // The DM list has no index, so the letter bar is hidden.
            rl_index_view.setVisibility(View.GONE);

            mDMAdapter = new BookDirectoryDMAdapter(getActivity(), mBundles);
            book_list_dm.setAdapter(mDMAdapter);
        } else {
            mCollectionsBeen = new ArrayList<CollectionsTo>();

            book_list = (PullToRefreshExpandableListView) getActivity()
                    .findViewById(R.id.book_list);
            book_list.getRefreshableView().setGroupIndicator(null); // 去掉项目上面的倒三角
            rl_index_view.setVisibility(View.VISIBLE);
            // 设置IndexView的监听器 索引切换监听
            book_navigation.setOnIndexChangedListener(new MyOnIndexChangedListener());

            mCatrgory = new ArrayList<HashMap<String, List<LabelEntity>>>();
            mIndexs = new ArrayList<String>();
            // The adapter keeps the mCollectionsBeen reference, so later in-place edits show up
            // after notifyDataSetChanged.
            adapter = new BookDirectoryAdapter(getActivity(), mCollectionsBeen);
            book_list.getRefreshableView().setAdapter(adapter); // 上面的设置界面并且设置adapter
            // 当一个展开之前另外已经展开的合拢
            book_list.getRefreshableView().setOnGroupExpandListener(
                    new ExpandableListView.OnGroupExpandListener() {

                        @Override
                        public void onGroupExpand(int groupPosition) {
                            // Collapses every other group, so at most one group is open at a time.
                            for (int i = 0; i < adapter.getGroupCount(); i++) {
                                if (groupPosition != i) {
                                    book_list.getRefreshableView().collapseGroup(
                                            i);
                                }
                            }
                        }
                    });
            book_list.setOnRefreshListener(new MyOnRefreshListener());
        }
        // Loads data at once in both flavors; pull-to-refresh calls getData again.
        getData();
    }

    /**
     * Picks the request by flavor; each result comes back through the matching callback class
     * below.
     */
    private void getData() {
        if (!FlavorUtil.isDM()) {
            HttpHelper.getbBookStore(new BookStoreCallback());
        } else {
            HttpHelper.getBookBundles(new BookBundlesCallback());
        }
    }


    /**
     * Builds one map from each category header to its labels; a repeated header keeps the later
     * labels. The map becomes the active filter and the first filtering runs with it. A new
     * PopWindow2 then gets a search listener bound to this directory, so later searches filter the
     * data from this load.
     */
    private void getlables(BookDirectoryTo bookDirectory) {
        HashMap<String, java.util.List<LabelEntity>> lables = new HashMap<String, java.util.List<LabelEntity>>();
        for (int i = 0; i < bookDirectory.getCategories().size(); i++) {
            CategoriesTo categoriesBean = bookDirectory.getCategories().get(i);
            lables.put(categoriesBean.getHeader(), categoriesBean.getLabels());
        }
        mCatrgory.add(lables);
        getSearchData(bookDirectory);
        // 设置PopWindow相关监听
        new PopWindow2(getActivity()).setOnSearchListener(new MyOnSearchListener(bookDirectory));
    }

    /**
     * Replaces the active filter with the map chosen in the pop window and filters again over the
     * directory captured when the listener was created.
     */
    private class MyOnSearchListener implements PopWindow2.OnSearchListener {

        private BookDirectoryTo bookDirectory;

        public MyOnSearchListener(BookDirectoryTo bookDirectory) {
            this.bookDirectory = bookDirectory;
        }

        @Override
        public void onSearch(HashMap<String, List<LabelEntity>> map) {
            LogUtil.e("TAG", "标签集合传递");
            // Clearing first keeps mCatrgory at a single map, since getSearchData reads only
            // element 0.
            mCatrgory.clear();
            mCatrgory.add(map);
            getSearchData(bookDirectory);
        }
    }


    // 根据HashMap中的值来一次次对bookDirectory里面进行分层过滤, 还原为真实的数据源又从数据源筛选, 将符合条件的数据源添加进新的新的列表
    private void getSearchData(BookDirectoryTo bookDirectory) {
        // Needs a map at element 0 of mCatrgory; getlables and onSearch each add one just before
        // calling.
        mCollectionsBeen.clear(); // 初始为0，过滤完毕后添加进Fragment要显示的列表上
        mIndexs.clear();
        // Each collection is filtered on its own into a fresh mBundlesBeen, and a collection with
        // no kept bundles is left out of the display.
        for (int i = 0; i < bookDirectory.getCollections().size(); i++) {
            List<BookDirectoryBundlesTo> mBundlesBeen = new ArrayList<BookDirectoryBundlesTo>();
            List<BookDirectoryBundlesTo> bundles = bookDirectory
                    .getCollections().get(i).getBundles();
            // 只按语言或只按形式筛选
            if (mCatrgory.get(0).size() == 1) {
                if (mCatrgory.get(0).get("语言") != null) {
                    for (int k = 0; k < mCatrgory.get(0).get("语言").size(); k++) {
                        for (int z = 0; z < bundles.size(); z++) {
                            if (mCatrgory.get(0)
                                    .get("语言")
                                    .get(k)
                                    .getName()
                                    .equals(bundles.get(z).getLabelName(0))) { // 标签集合第一条数据的name
                                mBundlesBeen.add(bundles.get(z));
                            }
                        }
                    }
                } else if (mCatrgory.get(0).get("語言") != null) {
                    for (int k = 0; k < mCatrgory.get(0).get("語言").size(); k++) {
                        for (int z = 0; z < bundles.size(); z++) {
                            if (mCatrgory.get(0).get("語言").get(k).getName()
                                    .equals(bundles.get(z).getLabelName(0))) {
                                mBundlesBeen.add(bundles.get(z));
                            }
                        }
                    }
                } else if (mCatrgory.get(0).get("形式") != null) {
                    for (int k = 0; k < mCatrgory.get(0).get("形式").size(); k++) {
                        for (int z = 0; z < bundles.size(); z++) {
                            if (mCatrgory.get(0).get("形式").get(k).getName()
                                    .equals(bundles.get(z).getLabelName(1))) {
                                mBundlesBeen.add(bundles.get(z));
                            }
                        }
                    }
                }
            }

            // 有形式和语言的筛选
            else if (mCatrgory.get(0).size() == 2) {
                // 语言的size
                int languageSize = 0;
                // With two keys, one must be 形式 and the other a language header. A bundle is kept
                // when its first label matches a selected language and its second label matches a
                // selected form; a bundle with fewer labels matches nothing. If neither
                // language header is present, languageSize stays 0 and nothing matches.
                if (mCatrgory.get(0).get("语言") != null) {
                    languageSize = mCatrgory.get(0).get("语言").size();
                } else if (mCatrgory.get(0).get("語言") != null) {
                    languageSize = mCatrgory.get(0).get("語言").size();
                }
                // 形式的size
                int typeSize = mCatrgory.get(0).get("形式").size();
                // Each language-form pair is checked against every bundle. Example: languages [L1]
                // and forms [F1, F2] keep a bundle labelled (L1, F2) and drop one labelled (L2,
                // F1).
                for (int k = 0; k < languageSize; k++) {
                    for (int j = 0; j < typeSize; j++) {
                        for (int z = 0; z < bundles.size(); z++) {
                            if (mCatrgory.get(0).get("语言") != null) {
                                if (mCatrgory.get(0).get("语言").get(k).getName()
                                        .equals(bundles.get(z).getLabelName(0))
                                        && mCatrgory.get(0).get("形式").get(j)
                                        .getName().equals(bundles.get(z).getLabelName(1))) {
                                    mBundlesBeen.add(bundles.get(z));
                                }
                            } else if (mCatrgory.get(0).get("語言") != null) {
                                if (mCatrgory.get(0).get("語言").get(k).getName()
                                        .equals(bundles.get(z).getLabelName(0))
                                        && mCatrgory.get(0).get("形式").get(j)
                                        .getName().equals(bundles.get(z).getLabelName(1))) {
                                    mBundlesBeen.add(bundles.get(z));
                                }
                            }
                        }
                    }
                }
            } else if (mCatrgory.get(0).size() == 0) {
                mCollectionsBeen.clear();
                mCollectionsBeen.addAll(bookDirectory.getCollections());
            }
            // 将最后筛选出来的列表添加进新的准备放入collectionBeen中
            if (mBundlesBeen.size() != 0) {
                // A new collection holding only the kept bundles is shown, so the directory's own
                // collections keep the bundles they were loaded with.
                CollectionsTo collectionsBean = new CollectionsTo();
                collectionsBean.setId(bookDirectory.getCollections().get(i)
                        .getId());
                collectionsBean
                        .setCover(bookDirectory.getCollections().get(i).getCover());
                collectionsBean.setTitle(bookDirectory.getCollections().get(i)
                        .getTitle());
                collectionsBean.setBundles(mBundlesBeen);
                mCollectionsBeen.add(collectionsBean);
                // Index entries follow the group order, which onIndexChanged relies on to turn a
                // letter into a group position.
                mIndexs.add(collectionsBean.getTitle().substring(0, 1));
            }
        }
        // 接口方法传递数值，接口不为空的话
        if (onWordsChangedListener != null) {
            // In the unfiltered case, the index is rebuilt from every collection title, one entry
            // per collection.
            if (mIndexs.size() == 0 // 没选择的时候就是0
                    && mCollectionsBeen.size() != 0) {
                for (int i = 0; i < bookDirectory.getCollections().size(); i++) {
                    String title = bookDirectory.getCollections().get(i)
                            .getTitle(); // 书架的题目
                    mIndexs.add(title.substring(0, 1));
                }
            }
            // The listener receives mIndexs itself, so the contents it holds change on the next
            // filtering.
            onWordsChangedListener.onWordsChanged(mIndexs);
        }

        book_navigation.setVisibility(View.GONE);
        book_navigation.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        // Emptied here, so every later call must be preceded by adding a map.
        mCatrgory.clear();
    }

    /**
     * Sets the shared static listener, which affects all instances.
     */
    public void setOnWordsChangedListener(OnWordsChangedListener listener) {
        BookDirectoryFragment.onWordsChangedListener = listener;
    }


    // 显示分组的首字母
    private void showNavigationView(String key) {
        System.out.println("key = " + key);
        navigation_text.setVisibility(View.VISIBLE);
        navigation_text.setText(key);
    }

    // 隐藏分组的首字母
    private void hideNavigationView() {
        // Fades the letter from opaque to clear over 400 ms, after a 500 ms wait.
        AlphaAnimation animation = new AlphaAnimation(1, 0);

        animation.setDuration(400);
        animation.setStartOffset(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without fillAfter, the view would return at full opacity once the animation
                // ends, so it is removed from view here.
                navigation_text.setVisibility(View.GONE);
            }
        });
        navigation_text.startAnimation(animation);
    }


    @Override
    public void update(Observable observable, Object data) {
        refreshView();

    }

    public void refreshView() {
        // The DM layout hides the index bar, so only the other flavor redraws it.
        if (!FlavorUtil.isDM()) book_navigation.notifyDataSetChanged();
    }


    private class BookStoreCallback implements HttpHelper.Callback {

        @Override
        public void onSuccess(int statusCode, String result) {

            BookDirectoryTo bookDirectory = new GsonUtil().parseJson(result,
                    BookDirectoryTo.class);
            LogUtil.e("tag", "bookDirectory2 == " + bookDirectory.getCollections().size());
            // Replaces the contents of the static PopWindow2.category on every successful load,
            // including pull-to-refresh.
            PopWindow2.category.clear();
            PopWindow2.category.addAll(bookDirectory.getCategories());
            // Replaces the active filter with this load's full label map and redisplays through
            // getSearchData.
            getlables(bookDirectory);
        }

        @Override
        public void onFailure(int statusCode, String result) {
            // The screen may be gone by the time a failure comes back.
            if (!isAdded()) {
                return;
            }
            FailureRequest failureRequest = new GsonUtil2().parseJson(
                    result, FailureRequest.class);
            // When the failure body is not JSON or has no msg, a generic network message is shown.
            if (failureRequest == null || failureRequest.getMsg() == null) {
                Toast.makeText(getActivity(),
                        getString(R.string.test_net), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(getActivity(),
                        failureRequest.getMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class BookBundlesCallback implements HttpHelper.Callback {

        @Override
        public void onSuccess(int statusCode, String result) {
            // The adapter created in initialize keeps its place and gets the new list through
            // setData.
            mBundles = new GsonUtil().parseJson(result, BookBundleListTo.class);
            mDMAdapter.setData(mBundles);
        }

        @Override
        public void onFailure(int statusCode, String result) {
            // The screen may be gone by the time a failure comes back.
            if (!isAdded()) {
                return;
            }
            FailureRequest failureRequest = new GsonUtil2().parseJson(
                    result, FailureRequest.class);
            if (failureRequest == null || failureRequest.getMsg() == null) {
                Toast.makeText(getActivity(),
                        getString(R.string.test_net), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(getActivity(),
                        failureRequest.getMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class MyOnIndexChangedListener implements
            IndexView.OnIndexChangedListener {

        @Override
        public void onIndexChanged(final String word) {

            showNavigationView(word);
            // 2秒内没有新的索引切换就隐藏Navigation
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    hideNavigationView();
                }
            }, 2000);

            // 根据标题的第一个字快速定位
            for (int i = 0; i < mCollectionsBeen.size(); i++) {
                try {
                    if (mCollectionsBeen.size() != 0) {
                        // Both sides go through the same byte round trip before they are compared.
                        String preWord = new String(mCollectionsBeen.get(i)
                                .getTitle().substring(0, 1).getBytes(), "utf-8");
                        String currentWord = new String(word.getBytes(),
                                "utf-8");
                        if (preWord.equals(currentWord)) {
                            book_list.getRefreshableView().setSelectedGroup(i);
                            break;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class MyOnRefreshListener implements
            PullToRefreshBase.OnRefreshListener<ExpandableListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

            // Reloads using the current flavor's request.
            getData();

            // The refresh indicator is stopped after a fixed 1000 ms, whether or not the request
            // has answered.
            book_list.postDelayed(new Runnable() {
                @Override
                public void run() {
                    book_list.onRefreshComplete();
                }
            }, 1000);
        }
    }

}
