/*
 * Callbacks for one image load: ready to show, or failed.
 */
package com.draravio.ad.adsdk.listener;

/**
 * Outcome of ImageLoaderUtils.display.
 */
public interface ImageLoaderListern {

    void onResourceReady();

    void onException();
}
