package com.draravio.ad.adsdk.universalimageloader.cache.memory.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Memory cache that holds only weak references to stored Bitmaps, so they may become eligible for garbage
 * collection at any time.
 */
public class WeakMemoryCache extends BaseMemoryCache {

	@Override
	protected Reference<Bitmap> createReference(Bitmap value) {
		// The collector may reclaim the bitmap once nothing else holds it strongly, so a later
		// lookup can miss.
		return new WeakReference<Bitmap>(value);
	}
}
