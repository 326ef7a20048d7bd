/*
 * Shows and changes third-party account bindings through ShareSDK for four rows. On each resume,
 * initializeView takes ShareSDK's platform list and, for the platforms at indexes 0, 1, 5 and 6,
 * shows the stored nickname in the matching status view. Tapping a row either asks to remove an
 * account that is already valid or starts authorization with this activity as listener. A
 * completed authorization posts to the handler, which reruns initializeView. The status array,
 * postions and the indexes used in onClick must stay in the same order.
 */
package com.garveto.jinyong.activity.myself;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DialogHelper;

import java.util.HashMap;

/*
 *绑定第三方账号
 */
public class BindingAccountActivity  extends BaseActivity implements PlatformActionListener{
    @ViewInject(R.id.binding_account_sina_weibo_status)     private TextView binding_account_sina_weibo_status;//新浪微博
    @ViewInject(R.id.binding_account_qq_weibo_status)       private TextView binding_account_qq_weibo_status;//QQ
    @ViewInject(R.id.binding_account_qq_qzone_status)       private TextView binding_account_qq_qzone_status;//QQ空间
    @ViewInject(R.id.binding_account_renren_status)         private TextView binding_account_renren_status;//人人

    /**
     * Filled on each resume by initializeView, which runs before any row can be tapped.
     */
    private Platform[] platforms = null;//分享平台实例
    /**
     * status[i] shows the platform at platforms[postions[i]], and onClick uses the same pairs. For
     * example, the QQ space row is platforms[5] with status[2].
     */
    private int[] postions = {0,1,5,6};//分享平台的位移
    private TextView[] status = null;//绑定状态
    /**
     * 界面刷新*/
    private Handler handler = new Handler(){
        // The Handler is created with the activity, so this runs on the main thread. onComplete
        // sends a message here instead of touching views itself.
        public void handleMessage(Message msg) {
            initializeView();
        }
    };

    /**
     * 设置layout
     *
     * @return
     */
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_binding_account;
    }

    /**
     * 初始化控件
     *
     * @param savedInstanceState
     */
    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // The order must match postions and the status indexes used in onClick.
        status = new TextView[]{binding_account_sina_weibo_status,binding_account_qq_weibo_status,binding_account_qq_qzone_status,binding_account_renren_status};
    }

    @Override
    protected void onResume() {
        super.onResume();
        initializeView();
    }
    public void initializeView(){
        platforms = ShareSDK.getPlatformList();
        for (int i=0;i<postions.length;i++){
            //根据nickname节点判断绑定状态
            try{
                // An exception here is caught per row, so the remaining rows still update.
                String nickname = platforms[postions[i]].getDb().get("nickname");
                // An empty nickname leaves the row's text and color as they are. This method never
                // resets a row to unbound; onClick does that itself after a removal.
                if (!"".equals(nickname)){
                    status[i].setText(String.format("@%s",nickname));
                    status[i].setTextColor(0xffc4814f);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * 设置标题栏
     */
    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_binding_account), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @OnClick({R.id.binding_account_sina_weibo_layout, R.id.binding_account_qq_weibo_layout, R.id.binding_account_qq_qzone_layout, R.id.binding_account_renren_layout})
    public void onClick(View v) {
        Platform platform = null;
        TextView statu = null;
        switch(v.getId()) {
            case R.id.binding_account_sina_weibo_layout:
                platform = platforms[0];
                statu = status[0];
                break;
            case R.id.binding_account_qq_weibo_layout:
                platform = platforms[1];
                statu = status[1];
                break;
            case R.id.binding_account_qq_qzone_layout:
                platform = platforms[5];
                statu = status[2];
                break;
            case R.id.binding_account_renren_layout:
                platform = platforms[6];
                statu = status[3];
                break;
        }
        // A valid platform counts as bound, so the tap offers to unbind it.
        if(platform.isValid()){
            final Platform finalPlatform = platform;
            final TextView finalStatu = statu;
            DialogHelper.showAsk(this, R.string.dialog_share_cache, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button removes the account. The row is reset to the
                    // unbound label and grey color at once, without a refresh.
                    if (which == DialogInterface.BUTTON_POSITIVE){
                        finalPlatform.removeAccount();
                        finalStatu.setTextColor(0xff626262);
                        finalStatu.setText(R.string.label_binding_not);
                    }
                }
            });
        }else{
            //授权后的回调可以在这里处理
            platform.setPlatformActionListener(this);
            // The authorization outcome comes back through onComplete, onError or onCancel below.
            platform.authorize();
        }
    }
    //授权成功
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only success refreshes. The message carries nothing, and handleMessage reloads every
        // row.
        handler.sendEmptyMessage(0);
    }
    //授权失败
    @Override
    public void onError(Platform platform, int action, Throwable t) {

    }
    //授权取消
    @Override
    public void onCancel(Platform platform, int action) {

    }

}
