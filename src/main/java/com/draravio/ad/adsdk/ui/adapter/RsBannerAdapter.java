/*
 * Pages over a list of ImageViews supplied by the caller, adding each view to the pager and
 * removing it again when asked. The count is 0 when the list is null or empty. Only the list
 * reference is stored, so the caller keeps ownership of it. The private helpers load a bitmap from
 * disk on a background task through RsFileAsyncUtil and attach its cached title and jump URL.
 */
package com.draravio.ad.adsdk.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draravio.ad.adsdk.bean.BitmapTypeBean;
import com.draravio.ad.adsdk.bean.CommomResponse;
import com.draravio.ad.adsdk.bean.UploadData;
import com.draravio.ad.adsdk.utils.RsFileAsyncUtil;
import com.draravio.ad.adsdk.utils.RsFileUtils;

import java.util.List;

public class RsBannerAdapter extends PagerAdapter{
	private Context mActivity;
	private String mPosid;
	private List<ImageView> mViewList;

	/**
	 * Banner 的构造方法
	 */
	public RsBannerAdapter(Context mActivity,List<ImageView> mViewList) {
		this.mActivity = mActivity;
		this.mViewList = mViewList;
	}
	
	@Override
	public int getCount() {
		return mViewList != null &&mViewList.size()>0 ?mViewList.size():0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageview = mViewList.get(position);
		container.addView(imageview);
		return imageview;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Takes the view from the list by position rather than using object, so the list must keep
		// the same order while pages are live.
		container.removeView(mViewList.get(position));
	}
	/**
	 * 从缓存中随机取一张照片
	 */
	private void getRandomImgFromCacheAndSet(final ImageView imageview,UploadData upData) {
		setImg(imageview,null,true,upData);
	}

	
	/**
	 * 设置上传数据内容
	 * @param uploadData 上报的数据内容
	 * @return 上报的数据内容
	 */
    public UploadData generateUploadData(CommomResponse t,UploadData uploadData) {  
        uploadData.setPlan_id(t.getData().getPlan_data().get(0).getPlan_id()+"");
        uploadData.setId(t.getData().getPlan_data().get(0).getMaterial_list().get(0).getId());
        uploadData.setDisplayTime(t.getData().getPlan_data().get(0).getDisplay_time());
        return uploadData;
    }
	private void setImg(final ImageView imageview, final String imgUrl,final boolean isRandomImg,UploadData upload) {
		RsFileAsyncUtil<BitmapTypeBean> fileutil = new RsFileAsyncUtil<BitmapTypeBean>() {

			@Override
			public void onsPostExecute(BitmapTypeBean bitmap) {
			}
			@Override
		    public BitmapTypeBean onsBackGround() {
				BitmapTypeBean bitmap = null;
				// Random mode takes any cached bitmap for mPosid, and otherwise the bitmap stored
				// for imgUrl is loaded. Title and jump URL are looked up by image name and
				// attached only when a bitmap was actually loaded.
				if (isRandomImg){
					bitmap = RsFileUtils.getDiskRandomBitmap(mPosid);
				}else {
					bitmap = RsFileUtils.getDiskBitmap(mPosid, imgUrl);
				}
				if (bitmap!=null &&bitmap.getBitmap()!= null) {
					String jumpUrl = RsFileUtils.getJump(mPosid, bitmap.getImgName());
					String title = RsFileUtils.getTitle(mPosid, bitmap.getImgName());
					bitmap.setTitle(title);
					bitmap.setJumpurl(jumpUrl);
				}
				return bitmap;
			}
		};
		fileutil.executeFile();
	}
}
