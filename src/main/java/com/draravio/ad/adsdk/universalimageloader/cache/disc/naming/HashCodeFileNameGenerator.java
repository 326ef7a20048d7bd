package com.draravio.ad.adsdk.universalimageloader.cache.disc.naming;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * Names image file as image URI {@linkplain String#hashCode() hashcode}.
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		// The hash can be negative, so the name may start with a minus sign.
		return String.valueOf(imageUri.hashCode());
	}
}
