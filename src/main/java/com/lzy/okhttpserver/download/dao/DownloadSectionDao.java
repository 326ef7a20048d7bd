/*
 * Wraps the shared ORMLite Dao for DownloadSection with lookups by section or by book, plus
 * create, delete and update. Only queryForAll rethrows a failure, as a RuntimeException. Every
 * other method prints the SQLException and then returns null or does nothing, so callers cannot
 * tell a failed write from one that succeeded.
 */
package com.lzy.okhttpserver.download.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lzy.okhttpserver.download.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * 操作DownloadSection实体的类
 */
public class DownloadSectionDao {
    /**
     * Taken from DatabaseHelper's cache, so all instances share one Dao.
     */
    private Dao<DownloadSection, Integer> dao;

    public DownloadSectionDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            dao = helper.getDao(DownloadSection.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 查询所有的章节记录
     */
    public List<DownloadSection> queryForAll() {
        // Unlike the other methods here, a failure is rethrown, so this never returns null on
        // error.
        List<DownloadSection> DownloadSection = null;
        try {
            DownloadSection = dao.queryForAll();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return DownloadSection;
    }

    /**
     * 创建章节记录
     */
    public void create(DownloadSection DownloadInfo) {
        try {
            // Plain insert, not createOrUpdate. A second section with an existing sectionId raises
            // an SQLException here, which is printed and swallowed.
            dao.create(DownloadInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除章节记录
     */
    public void delete(int setionID) {
        try {
            // Loads the rows with that sectionId and deletes them. If none match, nothing changes.
            dao.delete(dao.queryForEq("sectionId", setionID));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询出该本书下所有的章节
     *
     * @param bookId 书的Id
     */
    public List<DownloadSection> queryForSectionsByBookId(int bookId) {
        List<DownloadSection> downloadSections = null;
        try {
           // Matches rows whose bookId column equals the given id. It returns an empty list when
           // the book has no sections, and null only when the query fails.
           downloadSections = dao.queryForEq("bookId", bookId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return downloadSections;
    }

    /**
     * 查询出该段章节
     *
     * @param sectionId 章节ID
     */
    public DownloadSection queryForSectionsBySectionId(int sectionId) {
        try {
            // sectionId is the primary key, so at most one row matches. It returns null when none
            // does.
            List<DownloadSection> sectionList = dao.queryBuilder().where().eq("sectionId", sectionId).query();
            if (sectionList != null && sectionList.size() > 0) {
                return sectionList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * 更新章节
     */
    public void update(DownloadSection book) {
        try {
            // Updates the row with the same sectionId. Failures are only printed.
            dao.update(book);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
