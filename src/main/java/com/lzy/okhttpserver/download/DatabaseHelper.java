/*
 * Creates and opens the download SQLite database through ORMLite and hands out one shared helper
 * and cached DAOs to the DAO wrapper classes. A fresh install gets the DownloadInfo, DownloadBook
 * and DownloadSection tables in onCreate. An install at version 1 is moved to version 2 in
 * onUpgrade. That step splits the old single DownloadInfo table into book, section and download
 * rows. getHelper keeps a single instance, and getDao returns the same Dao per entity class for
 * the life of that instance.
 */
package com.lzy.okhttpserver.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lzy.okhttpserver.L;
import com.lzy.okhttpserver.download.dao.DownloadBook;
import com.lzy.okhttpserver.download.dao.DownloadInfo;
import com.lzy.okhttpserver.download.dao.DownloadSection;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "okhttputils_server.db";            //数据库名字
    private static final int VERSION = 2;                                        //数据库版本
    /**
     * Cache of DAOs keyed by the entity's simple class name, filled lazily by getDao and guarded
     * by its lock.
     */
    private Map<String, Dao> daos = new HashMap<>();
    private static final String TEMP_DOWNLOAD_NAME = "temp_DownloadInfo";

    /**
     * Must run before the new DownloadInfo table is created, because the new table reuses the old
     * name and createTable would otherwise fail on the existing table.
     */
    public static final String RENAME_TO_TEMP_TABLE = "alter table " + "DownloadInfo"
            + " rename to " + TEMP_DOWNLOAD_NAME;
    public static final String DROP_TEMP_TABLE = "DROP TABLE " + TEMP_DOWNLOAD_NAME;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);  //数据库的名称,游标工厂,版本号
    }



    @Override                            //sqlite文件,在创建数据库的时候,来连接数据库
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            L.e("onCreate");
            Log.e("onUpgrade","执行完成");
            // Runs only when no database file exists yet, so onUpgrade is never called for a fresh
            // install. Any failure is rethrown unchecked so the open fails instead of leaving some
            // tables missing.
            TableUtils.createTable(connectionSource, DownloadInfo.class);
            TableUtils.createTable(connectionSource, DownloadBook.class);
            TableUtils.createTable(connectionSource, DownloadSection.class);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);


        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        int version = oldVersion;
        try {
            L.e("onUpgrade");
            // Steps through each version from oldVersion up to newVersion, so an upgrade from 1 to
            // 2 runs case 1 once. Versions with no case fall through to default and change
            // nothing.
            for (; version < newVersion; version++) {
                L.e("onUpgrade" +oldVersion);
                switch (version) {
                    case 1:

                        // The migration order matters. It renames the old table, creates the new
                        // tables, copies rows, and only then drops the temp table, so the old data
                        // exists until the copies are done.
                        Dao<DownloadInfo, String> downloadInfoDao = getDao(DownloadInfo.class);


                        // 将老表重命名为临时表
                        downloadInfoDao.executeRawNoArgs(RENAME_TO_TEMP_TABLE);

                        // Keeps one book row per bookId, taken from the old row with the smallest
                        // id. For example, old rows with id 3 and 5 that share bookId 7 produce a
                        // single DownloadBook row copied from id 3.
                        String INSERT_INTO_BOOK = "insert into DownloadBook" +
                                " ( bookId ,totalfilesize,countofsections,bookCover,bookTitle ) " +
                                "select bookId,totalfilesize ,countofsections,bookCover,bookTitle " +
                                "from temp_DownloadInfo where id in (select min(id) from temp_DownloadInfo group by bookId)";
                        // Copies every old row as a section, so each old row's sectionId becomes
                        // the new table's primary key.
                        String INSERT_INTO_SECTION = "insert into DownloadSection (sectionId,sectionTitle,number,isfree,bookId,url) select " +
                                " sectionId,sectionTitle,number,isfree,bookId,url from temp_DownloadInfo";
                        String INSERT_INTO_DOWNLOADINFO = "insert into DownloadInfo (id,url,targetFolder,targetPath,fileName,progress,totalLength,downloadLength,networkSpeed,state,bookId,sectionId)" +
                                " select id,url,targetFolder,targetPath,fileName,progress,totalLength,downloadLength,networkSpeed,state,bookId,sectionId from temp_DownloadInfo";

                        //创建表
                        TableUtils.createTable(connectionSource, DownloadInfo.class);
                        TableUtils.createTable(connectionSource, DownloadSection.class);
                        TableUtils.createTable(connectionSource, DownloadBook.class);
                        // 将老表的数据迁移到新表
                        getDao(DownloadBook.class).executeRawNoArgs(INSERT_INTO_BOOK);
                        getDao(DownloadSection.class).executeRawNoArgs(INSERT_INTO_SECTION);
                        getDao(DownloadInfo.class).executeRawNoArgs(INSERT_INTO_DOWNLOADINFO);

                        //删除老表
                        getDao(DownloadInfo.class).executeRawNoArgs(DROP_TEMP_TABLE);


                        Log.e("onUpgrade   ","执行完成");






                        break;
                    default:
                        break;
                }


            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    //保证线程安全
    public static synchronized DatabaseHelper getHelper(Context context) {
        Context context1 = context.getApplicationContext();
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null)
                    instance = new DatabaseHelper(context1);
            }
        }

        return instance;
    }

    @Override
    public synchronized Dao getDao(Class c) throws SQLException {
        Dao dao = null;
        // Two entity classes with the same simple name would share a cache slot.
        String className = c.getSimpleName();

        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            // On a cache miss, ORMLite builds the Dao and it is stored for later calls.
            dao = super.getDao(c);
            daos.put(className, dao);
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();

        for (String key : daos.keySet()) {
            Dao dao = daos.get(key);
        }
    }

}
