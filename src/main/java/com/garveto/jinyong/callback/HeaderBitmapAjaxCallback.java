/*
 * Draws a downloaded avatar into a frame bitmap picked by size, which defaults to SMALL. The
 * avatar is scaled to the frame's dimensions and masked pixel by pixel with the frame's alpha.
 */
package com.garveto.jinyong.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.garveto.jinyong.R;

public class HeaderBitmapAjaxCallback extends BitmapAjaxCallback {

	private Context context;
	private int size;
	public static final int BIG = 1;
	public static final int MIDDLE = 2;
	public static final int SMALL = 3;
	
	public HeaderBitmapAjaxCallback(Context context) {
		
		this(context,SMALL);
	}

	public HeaderBitmapAjaxCallback(Context context, int size) {
		this.context = context;
		this.size = size;
	}

	@Override
	protected void callback(String url, ImageView iv, Bitmap bm,AjaxStatus status) {

		super.callback(url, iv, bm, status);
		
		// On a failed download the image set by the base class is left as it is.
		if (bm == null) return;
		iv.setImageBitmap(getCompoundBitmap(bm));
	}
	
	public Bitmap getCompoundBitmap(Bitmap head){
		
		
		int type = 0;
		switch (size) {
			case BIG:
				type = R.drawable.tou_big;
				break;
			case MIDDLE:
				type = R.drawable.tou_middle;
				break;
			case SMALL:
				type = R.drawable.tou_small;
				break;
			default:
				break;
		}
		
		Bitmap bg = BitmapFactory.decodeResource(context.getResources(), type);
		int w=bg.getWidth(); 
		int h=bg.getHeight(); 
		// 计算缩放比例 
		Matrix matrix = new Matrix();
		// Scaling the head to the frame's exact width and height keeps getPixel(j, i) within
		// tempBitmap. For example, a 100x100 head in a 200x150 frame scales by 2.0 and 1.5.
		float scaleWidht = ((float)w / head.getWidth()); 
		float scaleHeight = ((float)h / head.getHeight());
		matrix.postScale(scaleWidht, scaleHeight); 
		Bitmap tempBitmap = Bitmap.createBitmap(head, 0, 0, head.getWidth(), 
		   head.getHeight(), matrix, true); 
		
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		// Where the frame pixel is not nearly transparent, mask the scaled head image with it
		for(int i=0;i<h;i++){
			for(int j=0;j<w;j++){
				int play = bg.getPixel(j, i);
				// The unsigned shift yields the frame pixel's alpha. OR-ing 0x00ffffff keeps that
				// alpha with all colour bits set, so the AND takes the head's colour and combines
				// both alphas. For example, frame 0xFF000000 and head 0x80123456 give 0x80123456.
				// Other pixels copy the frame pixel unchanged.
				if(play>>>24>0x0d)
					play = (play | 0x00ffffff) & tempBitmap.getPixel(j, i);
				bitmap.setPixel(j, i, play);
			}
		}
		
		canvas.save();
		
		return bitmap;
	}
	
}
