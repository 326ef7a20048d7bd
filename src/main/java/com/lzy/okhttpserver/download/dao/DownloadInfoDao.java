/*
 * Wraps the ORMLite DAO for DownloadInfo that DatabaseHelper provides. Only the constructor fails
 * loudly, with a RuntimeException. Every other method prints the SQL error and carries on, so a
 * failed query returns an empty list and a failed write changes nothing.
 */
package com.lzy.okhttpserver.download.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.lzy.okhttpserver.download.DatabaseHelper;
import com.lzy.okhttpserver.download.DownloadManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 操作DownloadInfo实体的类
 */
public class DownloadInfoDao {
    private Dao<DownloadInfo, Integer> dao;

    public DownloadInfoDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            dao = helper.getDao(DownloadInfo.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 查询所有的下载任务
     */
    public List<DownloadInfo> queryForAll() {
        List<DownloadInfo> downloadInfos = new ArrayList<>();
        try {
            downloadInfos = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return downloadInfos;
    }

    /**
     * 查询该本书下载完成的章节任务
     */
    public List<DownloadInfo> queryDownloadFinshedBookSectionByBookId(int bookId) {
        List<DownloadInfo> downloadInfos = new ArrayList<>();
        try {
            // SelectArg binds the values as parameters. The query returns this book's rows whose
            // state is FINISH.
            downloadInfos = dao.queryBuilder().where().eq("bookId", new SelectArg(bookId))
                    .and().eq("state", new SelectArg(DownloadManager.FINISH)).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return downloadInfos;
    }

    public void create(DownloadInfo downloadInfo) {
        try {
            // ORMLite sets the generated id on the object passed in.
            dao.create(downloadInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(DownloadInfo downloadInfo) {
        try {
            dao.update(downloadInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 只在表中记下任务完成(状态4)及其文件
     */
    public void updateFinished(DownloadInfo downloadInfo, String targetPath) {
        try {
            // Keyed by url, not id, and touches only state and targetPath, so the rest of the row
            // keeps its stored values.
            dao.updateRaw("UPDATE DownloadInfo SET state = ?, targetPath = ? WHERE url = ?", "4", targetPath, downloadInfo.getUrl());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(DownloadInfo downloadInfo) {
        try {
            dao.delete(downloadInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
