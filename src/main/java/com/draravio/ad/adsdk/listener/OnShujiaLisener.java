package com.draravio.ad.adsdk.listener;

import com.draravio.ad.adsdk.bean.Shujia;

/**
 * Result of RsSDK.showAdShujia. from: 1 = fresh from the network, 2 = from the disk cache;
 * onShujiaFail(3): nothing to show.
 */
public interface OnShujiaLisener {

    void onShujiaSuccess(Shujia shujia, int from);

    void onShujiaFail(int code);
}
