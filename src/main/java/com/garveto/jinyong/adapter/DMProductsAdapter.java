/*
 * Shows a two-section product list from one DMProducts set through setData: a header row, the
 * consumable products, a second header row, then the subscription products. mSize caches the
 * consumable count so that getCount, getItem and getView all map a list position to a section the
 * same way. Product rows show a title, a detail and either a bought label or a formatted price.
 * Tapping an unbought row calls RequestActivity.goPayActivity with that product's id, price and
 * detail. The list stays empty until setData runs.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.dao.DMProducts;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.utils.LogUtil;
import com.garveto.jinyong.utils.RequestActivity;

public class DMProductsAdapter extends BaseAdapter {
    /**
     * mSize is the consumable count, set in setData, and is the boundary every position
     * calculation uses.
     */
    private int mType, mSize;
    private Context context;
    private DMProducts data;

    public DMProductsAdapter(Context context) {
        this.context = context;
    }

    /**
     * data must be non-null, since getConsumables is called on it at once. mSize is set before
     * notifyDataSetChanged so the redraw maps positions with the new count.
     */
    public void setData(DMProducts data) {
        this.data = data;
        this.mSize = data.getConsumables().size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The +2 accounts for the two header rows; 3 consumables and 2 subscriptions give 7 rows.
        return data == null ? 0 : data.getConsumables().size() + data.getSubscriptions().size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // With mSize 3: position 0 returns an empty string for the first header, positions 1 to 3
        // return consumables 0 to 2, position 4 returns an empty string for the second header, and
        // position 5 returns subscription 5 - 3 - 2 = 0.
        return position == 0 ? "" : position <= mSize ? data.getConsumables().get(
                position - 1) : position - mSize == 1 ? "" : data.getSubscriptions().get(position - mSize - 2);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Header rows always inflate a fresh view and ignore convertView. These views carry no
        // Holder tag, which is why the product branch checks the tag type before reusing a view.
        if (position == 0) {
            convertView = View.inflate(context, R.layout.product_top_tag, null);
            ((TextView) convertView.findViewById(R.id.tv_tag_title)).setText("购买有声书");
        } else

            if (position - mSize == 1) {
                // The second header sits right after the last consumable, for example at position
                // 4 when mSize is 3.
                convertView = View.inflate(context, R.layout.product_top_tag, null);
                ((TextView) convertView.findViewById(R.id.tv_tag_title)).setText("购买会员包");
            } else {
                Holder holder;
                // a recycled header view carries no Holder, so inflate a fresh product row
                if (convertView == null || !(convertView.getTag() instanceof Holder)) {
                    convertView = View.inflate(context, R.layout.dm_product, null);
                    holder = new Holder();
                    ViewUtils.inject(holder, convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                // These lookups overwrite the injected tv_title and view with views found by the
                // same ids on the current row.
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.view = convertView.findViewById(R.id.view);
                if (position <= mSize) {

                    // This is true only on the last consumable row, for example position 3 when
                    // mSize is 3.
                    if (position - mSize == 0) {
                        holder.view.setVisibility(View.VISIBLE);
                    }

                    final DMProducts.ConsumablesBean consumablesBean = data.getConsumables().get(position - 1);
                    holder.tv_title.setText(consumablesBean.getTitle());
                    holder.dm_describe.setText(consumablesBean.getDetail());
                    if (consumablesBean.isHas_purchased()) {
                        holder.tv_price.setText(context.getString(R.string.has_buy));
                    } else {
                        // The price goes through StringHelper.formatMoney2, and the currency
                        // suffix is appended to the result.
                        holder.tv_price.setText(StringHelper.formatMoney2(consumablesBean.getPrice()) + "元");
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogUtil.e("tag", "点击事件");
                                // The consumable price is passed through an int cast, while the
                                // subscription branch passes its price unchanged.
                                RequestActivity.goPayActivity(context, consumablesBean.getId(), (int) consumablesBean.getPrice(), consumablesBean.getDetail());
                            }
                        });
                    }

                } else {
                    // The index skips the first header, the consumables and the second header;
                    // with mSize 3, position 5 maps to subscription 0.
                    final DMProducts.SubscriptionsBean subscriptionsBean = data.getSubscriptions().get(position - mSize - 2);
                    holder.tv_title.setText(subscriptionsBean.getTitle());
                    holder.dm_describe.setText(subscriptionsBean.getDetail());
                    if (subscriptionsBean.isHas_purchased()) {
                        holder.tv_price.setText(context.getString(R.string.has_buy));
                    } else {
                        holder.tv_price.setText(StringHelper.formatMoney2(subscriptionsBean.getPrice()) + "元");
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogUtil.e("tag", "点击事件");
                                RequestActivity.goPayActivity(context, subscriptionsBean.getId(), subscriptionsBean.getPrice(), subscriptionsBean.getDetail());
                            }
                        });
                    }
                }
            }
        return convertView;
    }

    /**
     * Fields are filled by ViewUtils.inject in getView, which then stores the holder as the row
     * tag.
     */
    public class Holder {
        @ViewInject(R.id.tv_price)
        public TextView tv_price;
        @ViewInject(R.id.tv_title)
        public TextView tv_title;
        @ViewInject(R.id.dm_describe)
        public TextView dm_describe;
        @ViewInject(R.id.view)
        public View view;
    }
}
