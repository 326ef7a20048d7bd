/*
 * Shows recharge records in a list using the trading-record row layout. setData swaps in a new
 * list and notifies the view, and getCount treats a null list as empty. getView reuses rows
 * through a ViewHolder kept in each row's tag and fills in the channel, the formatted amount and
 * the recharge time.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.entity.RechargeEntity;

import java.util.List;

public class RechargeAdapter extends BaseAdapter {

	private Context context;
	private List<RechargeEntity> purchases;

	public RechargeAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list reference; notifyDataSetChanged makes the attached list redraw from
	 * it.
	 */
	public void setData(List<RechargeEntity> purchases){
		this.purchases = purchases;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return purchases != null ? purchases.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return purchases.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder in the tag, so findViewById runs only when
		// a row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_trading_record_view, parent, false);
			holder = new ViewHolder(convertView, position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		final RechargeEntity section = purchases.get(position);

		holder.tv_book.setText(section.getChannel());
		// A non-zero amount uses the jia_langbi format and zero uses purchase_zero_langbi; both
		// formats receive the amount as their argument.
		if(section.getAmount() != 0){
			holder.tv_expenses.setText(String.format(context.getString(R.string.jia_langbi), section.getAmount()));
		}else{
			holder.tv_expenses.setText(String.format(context.getString(R.string.purchase_zero_langbi), section.getAmount()));
		}
        holder.tv_purchase_time.setText(section.getRecharge_time());
				
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_book;
		private TextView tv_purchase_time;
		private TextView tv_expenses;

		public ViewHolder(View convertView, int position) {
			tv_book = (TextView) convertView.findViewById(R.id.tv_book);
			tv_purchase_time = (TextView) convertView.findViewById(R.id.tv_purchase_time);
			tv_expenses = (TextView) convertView.findViewById(R.id.tv_expenses);
		}
	}
}
