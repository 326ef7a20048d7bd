package com.garveto.jinyong.helper;

import android.content.Context;

import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.dao.DownloadInfo;
import com.lzy.okhttpserver.download.dao.DownloadInfoDao;
import com.lzy.okhttpserver.download.dao.DownloadSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static lookups over the download tasks. A task matches a section only when its DownloadSection
 * is non-null, so tasks without a section never match any section id.
 */
public class DownloadInfoHelper {

    /**
     * True only if some task for this section is FINISH. An empty task list gives false.
     */
    public static boolean getSectionIsDownloaded(Context context, int section_id) {

        DownloadManager downloadManager = DownloadManager.getInstance(context);
        List<DownloadInfo> listInfo = downloadManager.getAllTask();

        for (DownloadInfo info : listInfo) {

            DownloadSection section = info.getDownloadSection();

            if (section != null && section.getSectionId() == section_id && info.getState() == DownloadManager.FINISH) {

                return true;
            }
        }

        return false;
    }

    /**
     * True for any task of this section whatever its state, so a FINISH task also counts.
     */
    public static boolean getSectionIsDownloading(Context context, int section_id) {

        DownloadManager downloadManager = DownloadManager.getInstance(context);
        List<DownloadInfo> listInfo = downloadManager.getAllTask();

        for (DownloadInfo info : listInfo) {

            DownloadSection section = info.getDownloadSection();

            if (section != null && section.getSectionId() == section_id) {

                return true;
            }
        }

        return false;
    }

    /**
     * Reads the stored records through the DAO, not the manager's task list. Returns the first
     * matching target path, or an empty string when no task of this section is FINISH.
     */
    public static String getSectionDownloadPath(Context context, int section_id) {

        DownloadInfoDao mDownloadDao = new DownloadInfoDao(context);
        List<DownloadInfo> mDownloadList = Collections.synchronizedList(new ArrayList<DownloadInfo>());

        for (DownloadInfo info : mDownloadDao.queryForAll()) {

            DownloadSection section = info.getDownloadSection();

            if (section != null && section.getSectionId() == section_id && info.getState() == DownloadManager.FINISH) {

                return info.getTargetPath();
            }
        }

        return "";
    }

    /**
     * Counts FINISH tasks of every download type.
     */
    public static int getDownloadPedCounts(Context context) {

        int pedingCounts = 0;

        DownloadManager downloadManager = DownloadManager.getInstance(context);
        List<DownloadInfo> listInfo = downloadManager.getAllTask();

        for (DownloadInfo info : listInfo) {

            if (info.getState() == DownloadManager.FINISH) {

                pedingCounts++;
            }
        }

        return pedingCounts;
    }

    /**
     * Counts "book" tasks in any state but FINISH. equals() is called on the literal, so a null type
     * is simply not counted.
     */
    public static int getDownloadingCounts(Context context) {
        int downloadingCounts = 0;

        DownloadManager downloadManager = DownloadManager.getInstance(context);
        List<DownloadInfo> listInfo = downloadManager.getAllTask();

        for (DownloadInfo info : listInfo) {

            if (info.getState() != DownloadManager.FINISH && "book".equals(info.getDownload_type())) {

                downloadingCounts++;
            }
        }

        return downloadingCounts;
    }

    /**
     * Counts only "book" tasks in state DOWNLOADING.
     */
    public static int getDownloadCounts(Context context) {
        int downloadingCounts = 0;

        DownloadManager downloadManager = DownloadManager.getInstance(context);
        List<DownloadInfo> listInfo = downloadManager.getAllTask();

        for (DownloadInfo info : listInfo) {

            if (info.getState() == DownloadManager.DOWNLOADING && "book".equals(info.getDownload_type())) {

                downloadingCounts++;
            }
        }

        return downloadingCounts;
    }

    public static int getUnfinishedBookCounts(Context context) {
        int unfinishedCounts = 0;

        DownloadManager downloadManager = DownloadManager.getInstance(context);
        List<DownloadInfo> listInfo = downloadManager.getAllTask();

        for (DownloadInfo info : listInfo) {
            if (info.getState() != DownloadManager.FINISH && "book".equals(info.getDownload_type())) {
                unfinishedCounts++;
            }
        }

        return unfinishedCounts;
    }

    /**
     * Returns the first FINISH task of this section, or null.
     */
    public static DownloadInfo getSectionFinshInfo(Context context, int section_id) {

        DownloadManager downloadManager = DownloadManager.getInstance(context);
        List<DownloadInfo> listInfo = downloadManager.getAllTask();

        for (DownloadInfo info : listInfo) {

            DownloadSection section = info.getDownloadSection();

            if (null != section && info.getDownloadSection().getSectionId() == section_id
                    && info.getState() == DownloadManager.FINISH) {

                return info;
            }
        }

        return null;
    }

    /**
     * Returns the first task of this section in any state other than FINISH, or null.
     */
    public static DownloadInfo getSectionUnFinshInfo(Context context, int section_id) {

        DownloadManager downloadManager = DownloadManager.getInstance(context);
        List<DownloadInfo> listInfo = downloadManager.getAllTask();

        for (DownloadInfo info : listInfo) {

            DownloadSection section = info.getDownloadSection();

            if (section != null && info.getDownloadSection().getSectionId() == section_id
                    && info.getState() != DownloadManager.FINISH) {

                return info;
            }
        }

        return null;
    }

    /**
     * The caller's list is cleared first, so its old contents are gone even when null is returned.
     * Every task not in state FINISH is added. Null comes back when every task is FINISH or there
     * are none.
     */
    public static List<DownloadInfo> getUnfinishedTask(Context context, List<DownloadInfo> unFinishedList) {

        DownloadManager downloadManager = DownloadManager.getInstance(context);
        List<DownloadInfo> listInfo = downloadManager.getAllTask();

        unFinishedList.clear();

        for (DownloadInfo info : listInfo) {

            if (info.getState() != DownloadManager.FINISH) {
                unFinishedList.add(info);
            }
        }

        return unFinishedList.isEmpty() ? null : unFinishedList;
    }

}
