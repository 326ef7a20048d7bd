/*
 * Replaces a downloaded cover with a composite bitmap that depends on the isOpen and listened
 * flags, keeping the result in a file found through FileHelper. A stored file is decoded directly.
 * Otherwise the composite is built and saved as PNG for later loads.
 */
package com.garveto.jinyong.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.garveto.jinyong.helper.BitmapHelper;
import com.garveto.jinyong.helper.FileHelper;

import java.io.File;

public class BookBitmapAjaxCallback extends BitmapAjaxCallback {

	public boolean isOpen=false;
	public boolean listened=false;
	private Context context;

	public BookBitmapAjaxCallback(Context context) {
		this.context = context;
	}
	
	public BookBitmapAjaxCallback(Context context,boolean isOpen) {
		this(context);
		this.isOpen = isOpen;
	}
	
	/**
	 * The constructors chain, so every combination of flags leaves the context set.
	 */
	public BookBitmapAjaxCallback(Context context,boolean isOpen,boolean listened) {
		this(context,isOpen);
		this.listened = listened;
	}

	@Override
	protected void callback(String url, ImageView iv, Bitmap bm,
			AjaxStatus status) {

		// The base class runs first, and the composite then overrides whatever image it set on iv.
		super.callback(url, iv, bm, status);
		
		Bitmap compoundBitmap = null;
		File viewFile = FileHelper.getBitmapFile(url, isOpen,listened);
		
		if(viewFile.exists()){
			compoundBitmap = BitmapFactory.decodeFile(viewFile.toString());
		}else{
			compoundBitmap = BitmapHelper.getCompoundBitmap(context, bm, isOpen,listened);
			// A composite built from a missing download is still shown but not saved, so a later
			// load will try again.
			if(bm != null){
				BitmapHelper.saveBitmap(compoundBitmap, viewFile, Bitmap.CompressFormat.PNG);
			}
		}
		
		iv.setImageBitmap(compoundBitmap);
	}
}
