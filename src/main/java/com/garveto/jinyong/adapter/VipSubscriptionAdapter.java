/*
 * Lists subscription tiers and runs the purchase flow for the one the user picks. getView binds
 * each entity to a recycled row and stores it as the exchange button's tag. The adapter is the
 * click listener for every button, so onClick reads that tag back, requires a login, asks for
 * confirmation and sends the purchase request. The callback from getCallback reports the outcome
 * in a toast and, on success, resyncs the account and may broadcast to the player. setDatas must
 * supply a list before rows can be bound, and getCount reports 0 until it does.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.entity.VipSubscriptionsEntity;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.utils.SpannaleUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VipSubscriptionAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private  List<VipSubscriptionsEntity> datas;
    /**
     * Reuses convertView when the list hands one back, so inflation and xUtils injection happen
     * once per row view and the Holder rides along as the view tag. The entity is stored on the
     * button so that the one shared onClick can tell which row was tapped.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null){
            convertView = View.inflate(context,R.layout.item_view_level,null);
            holder = new Holder();
            ViewUtils.inject(holder,convertView);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }
        final VipSubscriptionsEntity subscriptionsBean = datas.get(position);
        holder.tv_type.setText(subscriptionsBean.getTitle());
        holder.tv_shuoming.setText(subscriptionsBean.getDescriptor());
        holder.tv_go_exchange.setOnClickListener(this);
        holder.tv_go_exchange.setText(context.getString(R.string.label_level_btn));
        final String price = context.getString(R.string.label_level_pric,subscriptionsBean.getPrice());
        // An entity with a product id shows its plain amount. Otherwise the localized price string
        // is passed to SpannaleUtil with offsets 0 and 3, size 15 and mainColor.
        if (!TextUtils.isEmpty(subscriptionsBean.getProductId())){
            holder.tv_price.setText(subscriptionsBean.getAmount()+"");
        }else{
            SpannableString spannableString = SpannaleUtil.setTextSize(context,price,0,3, 15,context.getResources().getColor(R.color.mainColor));
            holder.tv_price.setText(spannableString,TextView.BufferType.SPANNABLE);
        }
        holder.tv_go_exchange.setTag(subscriptionsBean);
        return convertView;
    }

    /**
     * The listener is only stored here; nothing in this adapter calls it.
     */
    public void setListener(GoExchangeListener listener) {
        this.listener = listener;
    }

    private GoExchangeListener listener;

    public VipSubscriptionAdapter(Context context) {
        this.context = context;
    }


    /**
     * The adapter keeps this same list instance, and notifyDataSetChanged makes the list view
     * redraw its rows from it.
     */
    public void setDatas(List<VipSubscriptionsEntity> subscriptionsBean) {
        this.datas = subscriptionsBean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Assumes setDatas has supplied a list and that position is within it.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_go_exchange:
                final VipSubscriptionsEntity subscriptionsBean = (VipSubscriptionsEntity) v.getTag();
                String model = context.getString(R.string.label_level_message,subscriptionsBean.getTitle());
                if (MyApplication.checkLogin(context)) {
                    DialogHelper.showAsk(context, model,new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(i==DialogInterface.BUTTON_POSITIVE){
                                HttpHelper.buy2("subscription", subscriptionsBean.getId(), getCallback());
                            }
                        }
                    });
                }
                break;
        }
    }
    /**
     * Each purchase gets a new callback instance that uses the adapter's context for toasts and
     * the broadcast.
     */
    private HttpHelper.Callback getCallback() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                Toast.makeText(context,R.string.toast_vip_success,Toast.LENGTH_SHORT).show();
                MyApplication.syncAccount();
                // The broadcast goes out only when PlayerService holds a book id above 0 and its
                // play mode field equals 1. For example, mBookId 12 with mPlayModle 0 sends
                // nothing.
                int bookId = PlayerService.mBookId;
                if(bookId>0&& PlayerService.mPlayModle==1){
                    Intent intent = new Intent();
                    intent.setAction("com.garveto.jinyong.LOGIN1");
                    context.sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {
                // If result is not JSON the parse fails and the generic network failure text is
                // shown. A missing "msg" key gives an empty string.
                String json = null;
                try {
                    json=new JSONObject(result).optString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                    json = context.getString(R.string.net_go_out);
                }
                Toast.makeText(context,json,Toast.LENGTH_SHORT).show();
            }
        };
    }


    /**
     * Receives the entity of a row; the adapter only stores an implementation through setListener.
     */
    public interface GoExchangeListener {
        void onGoExClick(VipSubscriptionsEntity bean);
    }

    public class Holder {
        @ViewInject(R.id.tv_type)
        TextView tv_type;
        @ViewInject(R.id.tv_shuoming)
        TextView tv_shuoming;
        @ViewInject(R.id.tv_price)
        TextView tv_price;
        @ViewInject(R.id.tv_go_exchange)
        TextView tv_go_exchange;

    }
}
