/*
 * Wraps the shared ORMLite Dao for DownloadBook with simple query, save, delete and update calls.
 * Errors are handled in two ways. create and update rethrow an SQLException as a RuntimeException.
 * The query and delete methods only print the exception, so they return null or do nothing.
 */
package com.lzy.okhttpserver.download.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lzy.okhttpserver.download.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * 操作DownloadBook实体的类
 */
public class DownloadBookDao {
    /**
     * Obtained from the shared DatabaseHelper cache, so every instance of this class uses the same
     * Dao object.
     */
    private Dao<DownloadBook, Integer> dao;

    public DownloadBookDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);    //获得数据库的帮助类
            dao = helper.getDao(DownloadBook.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 查询所有的书单记录
     */
    public List<DownloadBook> queryForAll() {
        // Returns null rather than an empty list when the query fails.
        List<DownloadBook> downloadBook = null;
        try {
            downloadBook = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return downloadBook;
    }
    /**
     * 查询出该本书
     *
     * @param bookId 书的ID
     */
    public DownloadBook querybookById(int bookId) {
        try {
            // bookId is the primary key, so this matches at most one row. It returns null when no
            // book matches or the query fails.
            List<DownloadBook> bookList = dao.queryBuilder().where().eq("bookId", bookId).query();
            if (bookList != null && bookList.size() > 0) {
                return bookList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建书单记录
     */
    public void create(DownloadBook downloadBook) {
        try {
            // Inserts when no row has this bookId and updates the existing row otherwise, so
            // saving the same book twice leaves one row.
            dao.createOrUpdate(downloadBook);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 删除书单记录
     */

    public void delete(int book) {
        try {
            // Loads all rows with that bookId and deletes them. If none match, nothing is deleted.
            dao.delete(dao.queryForEq("bookId", book));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 更新书单
     */
    public void update(DownloadBook Book) {
        try {
            // Updates by bookId. An object whose id has no row changes nothing.
            dao.update(Book);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }



}
