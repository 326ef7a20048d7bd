package com.draravio.ad.adsdk.universalimageloader.core.assist;

import android.widget.ImageView;

/**
 * Scale type of {@link android.view.View}.
 * 
 */
public enum ViewScaleType {
	/**
	 * Scale the image uniformly (maintain the image's aspect ratio) so both dimensions (width and height) of the image
	 * will be equal to or less than the corresponding dimension of the view (minus padding).<br />
	 */
	FIT_INSIDE,
	/**
	 * Scale the image uniformly (maintain the image's aspect ratio) so that both dimensions (width and height) of the
	 * image will be equal to or larger than the corresponding dimension of the view (minus padding).
	 */
	CROP;

	/** @return ViewScaleType which is corresponding to incoming {@link ImageView} */
	public static ViewScaleType fromImageView(ImageView imageView) {
		// Only the FIT types and CENTER_INSIDE map to FIT_INSIDE. CENTER, CENTER_CROP, MATRIX and
		// any other value fall through to CROP.
		switch (imageView.getScaleType()) {
			case FIT_CENTER:
			case FIT_XY:
			case FIT_START:
			case FIT_END:
			case CENTER_INSIDE:
				return FIT_INSIDE;
			default:
				return CROP;
		}
	}
}
