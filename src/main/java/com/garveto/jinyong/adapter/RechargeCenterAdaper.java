/*
 * Binds RechargeProductEntity items to item_recharge_center rows through an xUtils-injected Holder
 * cached in the view tag. Each bind reads the product's descriptor, its amount string and its
 * price, which StringHelper.formatMoney turns into text.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.entity.RechargeProductEntity;
import com.garveto.jinyong.helper.StringHelper;

/**
 * Recharge products: descriptor, amount (the coins, or the store's price text once set) and
 * price.
 */
public class RechargeCenterAdaper extends SuperAdapter<RechargeProductEntity> {

    public RechargeCenterAdaper(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Only new rows are inflated and injected; recycled rows reuse the tagged Holder.
            convertView = View.inflate(context, R.layout.item_recharge_center, null);
            holder = new Holder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        RechargeProductEntity product = getItem(position);
        holder.tv_descriptor.setText(product.getDescriptor());
        // Whatever text setAmount last stored is shown as is, since amount is a String.
        holder.tv_amount.setText(product.getAmount());
        // Price formatting lives in StringHelper.formatMoney, so change the display there.
        holder.tv_price.setText(StringHelper.formatMoney(product.getPrice()));
        return convertView;
    }

    public class Holder {
        @ViewInject(R.id.tv_descriptor)
        public TextView tv_descriptor;
        @ViewInject(R.id.tv_amount)
        public TextView tv_amount;
        @ViewInject(R.id.tv_price)
        public TextView tv_price;
    }
}
