/*
 * Chooses the action for a section: "download" when a download path is recorded and that file
 * exists on disk, otherwise "start".
 */
package com.garveto.jinyong.utils;

import android.content.Context;

import com.garveto.jinyong.helper.DownloadInfoHelper;

import java.io.File;

public class Action {

    public static String getAction(Context context, int sectionId) {
        String action = "start";
        /**
         * 查询此章节是否已经下载
         */
        String path = DownloadInfoHelper.getSectionDownloadPath(context, sectionId);
        if (path != "") {
            File file = new File(path);
            // A recorded path whose file is no longer on disk still gives "start".
            if (file.exists()) {
                action = "download";
            }
        }

        return action;
    }
}
