/*
 * Declares a Service whose onBind returns null, so clients cannot bind to it.
 */
package com.garveto.jinyong.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * 服务实现
 */
public class PlayService2 extends Service {
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }
}
