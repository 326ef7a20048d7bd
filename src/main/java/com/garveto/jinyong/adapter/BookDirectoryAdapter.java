/*
 * Shows collections of books as an expandable list: each group row is one collection with its
 * cover, title and up to ten label chips, and each child row is one of its bundles with a grid of
 * that bundle's books. The group row gathers label names from every bundle of the collection into
 * a shared scratch list, reduces it with Cancle.getNewList and fills the fixed label views in
 * order. Child rows set a new MyGrideViewAdapter on each bind, passing the bundle's books and the
 * collection title.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.entity.LabelEntity;
import com.garveto.jinyong.other.Cancle;
import com.garveto.jinyong.to.BookDirectoryBundlesTo;
import com.garveto.jinyong.to.CollectionsTo;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.garveto.jinyong.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class BookDirectoryAdapter extends BaseExpandableListAdapter {
	private Context context = null;
	private List<CollectionsTo> books = null;
	private List<LabelEntity> category = null;
	/**
	 * Holder of the group row being bound, shared with setCategory, which writes its labels
	 * through it.
	 */
	private ViewHolder mHolder;
	public BookDirectoryAdapter(Context context, List<CollectionsTo> books) {
		this.context = context;
		this.books = books;
		this.category = new ArrayList<LabelEntity>();
		labels = new ArrayList<String>();
	}
	@Override
	public int getGroupCount() {
		// Both branches return the size, so an empty list simply gives 0 groups.
		return books.size() == 0 ? 0 : books.size();
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// Each bundle of a collection is one child row.
		return books.get(groupPosition).getBundles().size();
	}
	@Override
	public Object getGroup(int groupPosition) {
		return books.get(groupPosition);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return books.get(groupPosition).getBundles().get(childPosition);
	}
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		mHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_book_list, null);
			mHolder = new ViewHolder();
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		CollectionsTo bundlesBean = books.get(groupPosition);
		ImageLoaderUtils.display(context, mHolder.book_coverImage, bundlesBean.getCover());
		mHolder.book_title.setText(bundlesBean.getTitle());
		// Must run after mHolder is assigned above, since setCategory fills that holder's label
		// views.
		setCategory(groupPosition);

		// The arrow image follows the expanded state, so it flips each time the group opens or
		// closes.
		if(isExpanded){
			mHolder.iv_more_book.setBackgroundResource(R.drawable.list_shou);
		}else{
			mHolder.iv_more_book.setBackgroundResource(R.drawable.ic_more_ora);
		}
		return convertView;
	}
	/**
	 * Scratch list reused by every setCategory call; it is cleared first so labels of a previously
	 * bound group never mix in.
	 */
	List<String> labels;

	// shows up to ten distinct label names of all bundles in the group
	private void setCategory(final int groupPosition) {
		labels.clear();
		List<BookDirectoryBundlesTo> bundles2 = books.get(groupPosition).getBundles();
		for (int i = 0; i < bundles2.size(); i++) {
			// Labels are flattened bundle by bundle in order, e.g. bundles labelled [A, B] and [B,
			// C] give A, B, B, C before getNewList.
			for (int j = 0; j < bundles2.get(i).getLabels().size(); j++) {
				String label = bundles2.get(i).getLabels().get(j).getName();
				labels.add(label);
			}
		}
		List<String> list = Cancle.getNewList(labels);

		// All ten views are hidden first because a recycled row may still show the labels of
		// another collection.
		mHolder.tv_language_type1.setVisibility(View.GONE);
		mHolder.tv_language_type2.setVisibility(View.GONE);
		mHolder.tv_language_type3.setVisibility(View.GONE);
		mHolder.tv_language_type4.setVisibility(View.GONE);
		mHolder.tv_language_type5.setVisibility(View.GONE);
		mHolder.tv_language_type6.setVisibility(View.GONE);
		mHolder.tv_language_type7.setVisibility(View.GONE);
		mHolder.tv_language_type8.setVisibility(View.GONE);
		mHolder.tv_language_type9.setVisibility(View.GONE);
		mHolder.tv_language_type10.setVisibility(View.GONE);
		// Entries past the tenth match no case in the switch and are not shown.
		for (int i = 0; i < list.size(); i++) {
			switch (i) {
			case 0:
				mHolder.tv_language_type1.setVisibility(View.VISIBLE);
				mHolder.tv_language_type1.setText(list.get(0));
				break;
			case 1:
				mHolder.tv_language_type2.setVisibility(View.VISIBLE);
				mHolder.tv_language_type2.setText(list.get(1));
				break;
			case 2:
				mHolder.tv_language_type3.setVisibility(View.VISIBLE);
				mHolder.tv_language_type3.setText(list.get(2));
				break;
			case 3:
				mHolder.tv_language_type4.setVisibility(View.VISIBLE);
				mHolder.tv_language_type4.setText(list.get(3));
				break;
			case 4:
				mHolder.tv_language_type5.setVisibility(View.VISIBLE);
				mHolder.tv_language_type5.setText(list.get(4));
				break;
			case 5:
				mHolder.tv_language_type6.setVisibility(View.VISIBLE);
				mHolder.tv_language_type6.setText(list.get(5));
				break;
			case 6:
				mHolder.tv_language_type7.setVisibility(View.VISIBLE);
				mHolder.tv_language_type7.setText(list.get(6));
				break;
			case 7:
				mHolder.tv_language_type8.setVisibility(View.VISIBLE);
				mHolder.tv_language_type8.setText(list.get(7));
				break;
			case 8:
				mHolder.tv_language_type9.setVisibility(View.VISIBLE);
				mHolder.tv_language_type9.setText(list.get(8));
				break;
			case 9:
				mHolder.tv_language_type10.setVisibility(View.VISIBLE);
				mHolder.tv_language_type10.setText(list.get(9));
				break;
			}
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder2 holder2;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.view_book_list_more, null);
			holder2 = new ViewHolder2();
			ViewUtils.inject(holder2, convertView);
			convertView.setTag(holder2);
		}else{
			holder2 = (ViewHolder2) convertView.getTag();
		}

		CollectionsTo bundleBooksBean = books.get(groupPosition);
		// The child row title is the collection's title, the same for every bundle in the group.
		holder2.tv_book_name.setText(bundleBooksBean.getTitle());
		List<LabelEntity> labels2 = bundleBooksBean.getBundles().get(childPosition).getLabels();
		// At most the first two labels are shown, and a bundle with fewer shows only those it has. The
		// two names are joined with no separator, so "A" and "B" show as "AB".
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < labels2.size() && i < 2; i++) {
			form.append(labels2.get(i).getName());
		}
		holder2.tv_book_form.setText(form.toString());
		// A new grid adapter is set on every bind, so a recycled child row shows this bundle's
		// books rather than those of the bundle it held before.
		holder2.gv_book_more.setAdapter(new MyGrideViewAdapter(context, bundleBooksBean.getBundles().get(childPosition).getBooks(), books.get(groupPosition).getTitle()));
		return convertView;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Group row views; the ten label views are filled in order by setCategory.
	 */
	public class ViewHolder {
		@ViewInject(R.id.book_title)
		TextView book_title = null;

		@ViewInject(R.id.tv_language_type1)
		TextView tv_language_type1= null;
		@ViewInject(R.id.tv_language_type2)
		TextView tv_language_type2= null;
		@ViewInject(R.id.tv_language_type3)
		TextView tv_language_type3= null;
		@ViewInject(R.id.tv_language_type4)
		TextView tv_language_type4= null;
		@ViewInject(R.id.tv_language_type5)
		TextView tv_language_type5= null;
		@ViewInject(R.id.tv_language_type6)
		TextView tv_language_type6= null;
		@ViewInject(R.id.tv_language_type7)
		TextView tv_language_type7= null;
		@ViewInject(R.id.tv_language_type8)
		TextView tv_language_type8= null;
		@ViewInject(R.id.tv_language_type9)
		TextView tv_language_type9= null;
		@ViewInject(R.id.tv_language_type10)
		TextView tv_language_type10= null;

		@ViewInject(R.id.book_coverImage)
		ImageView book_coverImage = null;
		@ViewInject(R.id.iv_more_book)
		ImageView iv_more_book = null;
	}

	/**
	 * Child row views: collection title, label text and the grid of books.
	 */
	public class ViewHolder2 {
		@ViewInject(R.id.tv_book_name)
		TextView tv_book_name = null;
		@ViewInject(R.id.tv_book_form)
		TextView tv_book_form = null;
		@ViewInject(R.id.gv_book_more)
		MyGridView gv_book_more = null;
	}
}
