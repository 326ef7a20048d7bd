/*
 * Shows a list of purchase transactions, each row giving a product title, a cost string and the
 * transaction time. setData replaces the list and redraws it, and getView reuses recycled rows
 * through a ViewHolder stored in the view's tag.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.to.TransactionLogTo;

import java.util.List;

/**
 * 交易记录适配器
 */

public class TradingRecordAdapter extends BaseAdapter {

    private List<TransactionLogTo> purchases;
    private Context                context;

    public TradingRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Passing null leaves the list empty, because getCount then returns 0.
     */
    public void setData(List<TransactionLogTo> purchases) {
        this.purchases = purchases;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return purchases != null ? purchases.size() : 0;
    }

    @Override
    public TransactionLogTo getItem(int position) {
        return purchases.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the ViewHolder
        // saved in its tag is reused.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_trading_record_view, parent, false);
            holder = new ViewHolder(convertView,position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TransactionLogTo log = purchases.get(position);
        if(null!= log){
            // The title checks run in order and each match overwrites the last, so the priority is
            // subscription, then package with book, then section, then book: a product with both a
            // book and a section shows the section title.
            String book ="";
            if (log.getProduct().getBook() !=null) {
                book =log.getProduct().getBook().getTitle();
            }
            if (log.getProduct().getSection() !=null) {
                book =log.getProduct().getSection().getTitle();
            }
            if (log.getProduct().getPackageX() !=null&&log.getProduct().getBook() !=null) {
                book =log.getProduct().getBook().getTitle();
            }
            if (log.getProduct().getSubscription() !=null) {
                book =log.getProduct().getSubscription().getTitle();
            }
            if(null!= book){
                holder.tv_book.setText(book);
            }
            
            // A zero amount uses its own string resource; any other amount, including a negative
            // one, uses purchased_langbi.
            if(log.getAmount()!=0){
                holder.tv_expenses.setText(String.format(context.getString(R.string.purchased_langbi),
                        log.getAmount()));
            }else{
                holder.tv_expenses.setText(String.format(context.getString(R.string.purchase_zero_langbi),
                        log.getAmount()));
            }
            holder.tv_purchase_time.setText(log.getTransaction_time());
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_book;
        private TextView tv_purchase_time;
        private TextView tv_expenses;

        public ViewHolder(View convertView,int position){
            tv_book=(TextView)convertView.findViewById(R.id.tv_book);
            tv_purchase_time=(TextView)convertView.findViewById(R.id.tv_purchase_time);
            tv_expenses=(TextView)convertView.findViewById(R.id.tv_expenses);
        }
    }

}
