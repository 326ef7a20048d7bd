/*
 * Avatar picker. On start it shows a non-cancelable dialog to take a photo or pick one from the
 * gallery, then shows the result in the photograph view with ImageTouchListener attached. Choosing
 * crops the part of photograph under header_image, scales it, and saves it as temp.png in a folder
 * on external storage. It then uploads the file with HttpHelper.headerPhoto2 behind a progress
 * dialog. A successful upload returns the new "head" value with RESULT_OK and closes; a cancelled
 * pick or the cancel button closes without setting a result.
 */
package com.garveto.jinyong.activity.myself;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.BitmapHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.listener.ImageTouchListener;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.callback.StringCallback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *修改个人头像
 */
public class ChangeHeaderActivity extends Activity {
    @ViewInject(R.id.header_image)  private ImageView header_image;
    @ViewInject(R.id.photograph)    private ImageView photograph;//电子相框

    /**
     * Shown during the upload and dismissed by both the success and error callbacks.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_header);
        ViewUtils.inject(this);
        initialize();
    }

    private void initialize(){
        showPhotographDialog();
        dialog = new ProgressDialog(this,5);
        dialog.setTitle(getString(R.string.dialog_sending));
    }

    /**
     * 替换头像时,选择头像来源
     */
    private void showPhotographDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_photograph);
        // Not cancelable, so the only ways out are a menu item or the cancel button, which
        // finishes the activity.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.dialog_btm_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        String[] menus = getResources().getStringArray(R.array.choose_menu);
        builder.setItems(menus, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // The item index doubles as the request code, so in onActivityResult case 0 is the
                // camera and case 1 the gallery.
                switch (which){
                    case 0:
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);//系统相机
                        break;
                    case 1:
                        intent.setAction(Intent.ACTION_GET_CONTENT).setType("image/*");//系统图库
                        break;
                }
                // Wrapped in a chooser so the user picks which app handles the request.
                intent = Intent.createChooser(intent, null);
                ChangeHeaderActivity.this.startActivityForResult(intent, which);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 头像操作,在这里只是显示头像却没存入头像路径
     * */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 0:
                    // The camera returns its picture as the "data" bitmap extra, while the gallery
                    // returns a content URI.
                    photograph.setImageBitmap((Bitmap) data.getExtras().get("data"));//系统相机
                    break;
                case 1:
                    photograph.setImageURI(data.getData());//系统图库
                    break;
            }
            // The MATRIX scale type draws the image through the view's matrix instead of fitting
            // it. The touch listener is attached only once an image has been set.
            photograph.setScaleType(ImageView.ScaleType.MATRIX);
            photograph.setOnTouchListener(new ImageTouchListener());
        }else{
            // Any result other than OK, such as backing out of the camera or gallery, closes the
            // screen.
            finish();
        }
    }
    @OnClick({R.id.btn_cancel, R.id.btn_choose})
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_choose:
                // A folder under the external storage root, which getSDPath creates if it is
                // missing.
                File path = new File(getSDPath("com.shanggu.tingshu"),"temp.png");
                // Crops first, then scales with 320 passed to BitmapHelper.zoom.
                Bitmap image = BitmapHelper.zoom(getImage(photograph,header_image),320);
                BitmapHelper.saveBitmap(image,path, Bitmap.CompressFormat.PNG);
                // The scaled bitmap is recycled once saved, because the upload reads the file
                // rather than this bitmap.
                image.recycle();

                //显示dialog
                dialog.show();
                //发送网络请求
                HttpHelper.headerPhoto2(path,getPhotoCallback());
                break;
        }
    }

    /**
     * 修改头像回调
     * */
    private AbsCallback<String> getPhotoCallback(){
        return new StringCallback(){
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                // Stays null if the body is not JSON or lacks "head", and the result is still
                // returned as a success.
                String head = null;
                try {
                    head = new JSONObject(s).getString("head");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.putExtra("head",head);
                // massage carries a string resource id, not text.
                intent.putExtra("action",1);
                intent.putExtra("massage",R.string.label_change_header_success);
                setResult(RESULT_OK,intent);
                // The progress dialog is dismissed before finish so it is not left attached to a
                // closing window.
                ChangeHeaderActivity.this.dialog.dismiss();
                finish();
                Toast.makeText(ChangeHeaderActivity.this,R.string.toast_replace_header_success,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                ChangeHeaderActivity.this.dialog.dismiss();
                Toast.makeText(ChangeHeaderActivity.this,R.string.toast_replace_header_error,Toast.LENGTH_SHORT).show();
            }
        };
    }

    private class my extends AbsCallback<String>{

        @Override
        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
            Log.e("上传头像成功",response.body()+request.toString());

            Log.e("======",""+s);
        }

        @Override
        public String parseNetworkResponse(Response response) throws Exception {

            return null;
        }
    }

    /*
     *透明层写在ImageView之上，两层贴图
     *参数1:bottom  底层的ImageView
     *参数2：crop  顶层的ImageView
     */
    private Bitmap getImage(ImageView bottom,ImageView crop){
        // The output size matches crop; for example, a 200×200 header_image gives a 200×200
        // bitmap. RGB_565 has no alpha, so areas not covered by the drawn image come out in the
        // white fill below.
        Bitmap bitmap = Bitmap.createBitmap(crop.getWidth(),crop.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The drawing cache gives a bitmap of what bottom currently shows, including any moves
        // made through its matrix.
        bottom.setDrawingCacheEnabled(true);
        Bitmap bitmap1 = bottom.getDrawingCache();

        canvas.drawColor(Color.WHITE);
        // Shifting by crop's negative left and top puts the part of bottom lying under crop at the
        // origin. For example, with crop at (40, 60), bottom's pixels from (40, 60) onward are
        // copied. This relies on both views using the same parent coordinates.
        canvas.drawBitmap(bitmap1,-crop.getLeft(), -crop.getTop(), null);//画图片
        canvas.save();//保存canvas

        // Turning the cache off again releases it, since its pixels are already drawn onto the
        // canvas.
        bottom.setDrawingCacheEnabled(false);

        return bitmap;
    }
    /**
     * 保存文件到SD卡的指定文件夹下
     * @param path 路径
     * @return
     */
    public File getSDPath(String path){
        File sdDir = null;
        // Returns null when external storage is not mounted; otherwise the folder is created if
        // needed.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(sdCardExist) {
            sdDir = new File(Environment.getExternalStorageDirectory(),path);
            if (!sdDir.exists()){
                sdDir.mkdirs();
            }
        }
        return sdDir;
    }
}
