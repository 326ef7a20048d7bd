/*
 * Keeps a local SQLite copy of server data (books, sections, events, account, membership levels,
 * purchases, favorites, history, bookmarks, downloads and cover paths) and serves it back as model
 * objects. JSON arrays from the server go in through the save methods. Most of them empty the
 * target rows first and then insert one row per element inside a transaction. The get methods run
 * SQL against the same tables and copy cursor columns into objects. All static methods go through
 * one shared helper instance and its cached database handles, so create must run before any of
 * them. Several queries join tables: sections with downloads, purchases and favorites with books
 * or events, and downloads with the stored account.
 */
package com.garveto.jinyong.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garveto.jinyong.dao.Account;
import com.garveto.jinyong.dao.Bookmark;
import com.garveto.jinyong.dao.Event;
import com.garveto.jinyong.dao.Favorite;
import com.garveto.jinyong.dao.History;
import com.garveto.jinyong.dao.Level;
import com.garveto.jinyong.dao.Product;
import com.garveto.jinyong.dao.PurchasedBook;
import com.garveto.jinyong.dao.Section;
import com.garveto.jinyong.entity.SectionEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-instance helper: the constructor is private, create builds the only instance, and every
 * static method reaches SQLite through it. The database file is named data.db and its schema
 * version is 2, which decides whether SQLiteOpenHelper calls onCreate or onUpgrade when the file
 * is first opened.
 */
@SuppressWarnings("ALL")
public class DBHelper extends SQLiteOpenHelper {

    private static Context context;

    /**
     * Builds the shared instance only on the first call; later calls, even with another Context,
     * keep the first one. Any static method called before this dereferences a null instance and
     * throws a NullPointerException.
     */
    public static void create(Context context) {
        if (self == null) {
            self = new DBHelper(context);
        }
    }

    private DBHelper(Context context) {
        super(context, "data.db", null, 2);
    }

    /**
     * Shared instance that every static method uses; it stays null until create runs.
     */
    private static DBHelper self;
    /**
     * Cached handles, filled together by loadSQLiteDatabase on first use and then returned without
     * reopening.
     */
    private static SQLiteDatabase readableDatabase = null;
    private static SQLiteDatabase writableDatabase = null;

    /**
     * Returns the cached handle. The first call to either getter opens both handles through the
     * superclass.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (readableDatabase == null) {
            loadSQLiteDatabase();
        }
        return readableDatabase;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (writableDatabase == null) {
            loadSQLiteDatabase();
        }
        return writableDatabase;
    }

    /**
     * Opens the writable handle first, so the superclass creates or upgrades the file before the
     * readable handle is fetched. Both fields are set here, so a call to either getter fills both
     * caches.
     */
    private void loadSQLiteDatabase() {
        writableDatabase = super.getWritableDatabase();
        readableDatabase = super.getReadableDatabase();
    }

    /**
     * Runs only when data.db does not exist yet. createTable builds every table, including
     * Account2 and BookCover, so a fresh install never goes through onUpgrade. Exceptions are
     * printed and not rethrown.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            initializationData(db);
            createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches on the target version, which the constructor always sets to 2, so the single case
     * runs on every upgrade from version 1. It drops the old Account table and creates Account2
     * and BookCover with the same definitions createTable uses. Any change to those two tables has
     * to be made in both places.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (newVersion) {
            case 2:
                Log.e("TAG","更新数据库表");
                db.execSQL("DROP TABLE IF EXISTS Account;");
                // IF NOT EXISTS keeps this harmless if Account2 is already present. Column widths
                // such as varchar (32) are ignored by SQLite's type affinity, so they do not limit
                // stored length.
                db.execSQL("CREATE TABLE IF NOT EXISTS Account2 (_id integer PRIMARY KEY AUTOINCREMENT,userId INTEGER (32),token varchar (32),account_type varchar (32),username varchar (32),nickname varchar (32),head varchar (64),zone varchar (32),phone varchar (32),email varchar (32),levelId INTEGER (32),expired_at varchar (32),balance INTEGER (32));");

                db.execSQL("CREATE TABLE IF NOT EXISTS BookCover (_id integer PRIMARY KEY AUTOINCREMENT,bookId INTEGER (32),bookCoverImage varchar (32));");
                break;
        }
    }

    private void initializationData(SQLiteDatabase db) {

    }

    /**
     * Every statement uses IF NOT EXISTS, so running this against a database that already has some
     * of the tables only adds the missing ones. The declared types give column affinity only:
     * INTEGER(32) columns turn numeric text into integers or reals, and varchar(32) columns keep
     * text of any length.
     */
    public void createTable(SQLiteDatabase db) {
        // One row per book volume. bookOrder groups volumes and volumeOrder sorts them inside a
        // group, as getBookIds shows. isFavorite and hasPurchased hold the text "true" or "false".
        db.execSQL("CREATE TABLE IF NOT EXISTS Book(" +
                "_id integer primary key autoincrement," +
                "bookId INTEGER(32)," +
                "bookOrder INTEGER(32)," +
                "volumeOrder INTEGER(32)," +
                "bookCoverImage varchar(32)," +
                "title varchar(32)," +
                "volumeTitle varchar(32)," +
                "author varchar(32)," +
                "coverImage varchar(32)," +
                "descriptor varchar(32)," +
                "dialect varchar(32)," +
                "recorder varchar(32)," +
                "publisher varchar(32)," +
                "price INTEGER(32)," +
                "totalFileSize INTEGER(32)," +
                "totalLength INTEGER(32)," +
                "countOfSections INTEGER(32)," +
                "countOfComments INTEGER(32)," +
                "countOfShares INTEGER(32)," +
                "isFavorite varchar(32)," +
                "hasPurchased varchar(32)," +
                "purchasedTime varchar(32)," +
                "progress varchar(32)" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS Event(" +
                "_id integer primary key autoincrement," +
                "eventId INTEGER(32)," +
                "eventPriority varchar(32)," +
                "detail varchar(32)," +
                "title varchar(32)," +
                "subtitle varchar(32)," +
                "createdAt varchar(32)," +
                "cover varchar(32)," +
                "creator varchar(32)," +
                "countOfLikes INTEGER(32)," +
                "countOfComments INTEGER(32)," +
                "countOfFavorites INTEGER(32)," +
                "audioFile INTEGER(32)," +
                "audioLength INTEGER(32)," +
                "audioSize INTEGER(32)," +
                "isFavorite varchar(32)," +
                "hasLiked varchar(32)," +
                "eventTime varchar(32)" +
                ");");

        // Single-row account store: saveAccoun clears it before inserting, and updateAccount
        // rewrites every row without a WHERE clause.
        db.execSQL("CREATE TABLE IF NOT EXISTS Account2 (" +
                "_id integer PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER (32)," +
                "token varchar (32)," +
                "account_type varchar (32)," +
                "username varchar (32)," +
                "nickname varchar (32)," +
                "head varchar (64)," +
                "zone varchar (32)," +
                "phone varchar (32)," +
                "email varchar (32)," +
                "levelId INTEGER (32)," +
                "expired_at varchar (32)," +
                "balance INTEGER (32));");

        // Sections are stored per bookId; saveSections replaces a book's whole set. url is the
        // remote location, which getSections swaps for a local path when a matching Download row
        // exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS Section( " +
                "_id integer primary key autoincrement, " +
                "bookId INTEGER(32), " +
                "fileSize INTEGER(32), " +
                "sectionTitle varchar(32), " +
                "sectionId INTEGER(32), " +
                "price INTEGER(32), " +
                "isFree varchar(32), " +
                " descriptor varchar(32), " +
                " length INTEGER(32), " +
                " sectionNumber INTEGER(32), " +
                "url varchar(32), " +
                "hasPurchased varchar(32));");

        // History rows come only from saveHistories, which clears the table first. progress has
        // INTEGER affinity, but text such as "0.35" is kept as the real 0.35, and the readers
        // fetch it with getFloat.
        db.execSQL("CREATE TABLE IF NOT EXISTS History( " +
                "_id integer primary key autoincrement, " +
                "bookId INTEGER(32), " +
                "sectionId INTEGER(32), " +
                "volumeTitle varchar(32), " +
                "coverImage varchar(32), " +
                "sectionNumber INTEGER(32), " +
                "offset INTEGER(32), " +
                "progress INTEGER(32), " +
                "lastModified varchar(32));");

        db.execSQL("CREATE TABLE IF NOT EXISTS Level( " +
                "_id integer primary key autoincrement, " +
                "levelId INTEGER(32), " +
                "levelOrder INTEGER(32), " +
                "title varchar(32), " +
                "descriptor varchar(32), " +
                "price INTEGER(32), " +
                "fullPrice INTEGER(32), " +
                "discount INTEGER(32), " +
                "duration INTEGER(32));");

        // Bookmarks for all books share this table and are replaced per bookId by saveBookmarks.
        db.execSQL("CREATE TABLE IF NOT EXISTS BookmarksTo( " +
                "_id integer primary key autoincrement, " +
                "bookmarkId INTEGER(32)," +
                "bookId INTEGER(32), " +
                "sectionId INTEGER(32), " +
                "offset INTEGER(32), " +
                "sectionTitle varchar(32), " +
                "sectionNumber INTEGER(32), " +
                "comment varchar(32), " +
                "lastModified varchar(32));");

        // Per-section illustration URLs. getBookImage falls back from a section to the nearest
        // earlier image by sectionId.
        db.execSQL("CREATE TABLE IF NOT EXISTS BookImage(" +
                "_id integer primary key autoincrement," +
                "bookId INTEGER(32)," +
                "sectionId INTEGER(32)," +
                "title varchar(32)," +
                "offset varchar(32)," +
                "descriptor varchar(32)," +
                "url varchar(32)" +
                ");");

        // Maps a section to a downloaded file for one account. accountId 0 marks a download saved
        // with no account present.
        db.execSQL("CREATE TABLE IF NOT EXISTS Download( " +
                "_id integer primary key autoincrement, " +
                "sectionId INTEGER(32)," +
                " accountId INTEGER(32)," +
                " localPath varchar(32));");

        // Holds both book and event favorites. Each insert sets only one of bookId or eventId, and
        // the other stays NULL, which lets the two save methods replace their own kind with an IS
        // NOT NULL delete.
        db.execSQL("CREATE TABLE IF NOT EXISTS Favorite ( " +
                "_id integer PRIMARY KEY AUTOINCREMENT, " +
                "bookId INTEGER (32), " +
                "eventId INTEGER (32), " +
                "createdAt varchar (32));");

        db.execSQL("CREATE TABLE IF NOT EXISTS Purchased( " +
                "_id integer primary key autoincrement, " +
                "bookId INTEGER(32)," +
                " purchasedTime varchar(32));");

        db.execSQL("CREATE TABLE IF NOT EXISTS BookCover (_id integer PRIMARY KEY AUTOINCREMENT,bookId INTEGER (32),bookCoverImage varchar (32));");
    }

    /**
     * Replaces the whole Book table with the given array. clearTable runs before the transaction
     * begins, so the delete is committed on its own. A null array leaves the table empty.
     */
    public static void saveBook(JSONArray json) {
        SQLiteDatabase database = self.getWritableDatabase();
        clearTable("Book");
        database.beginTransaction();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonObject = json.optJSONObject(i);
                // optString returns "" for a missing key, so absent fields are stored as empty
                // text, not NULL. Boolean fields are stored as "true" or "false", which the
                // readers turn back with Boolean.valueOf. For example, "isFavorite": true is
                // stored as "true" and read back as true.
                database.execSQL("INSERT INTO Book(bookId,bookOrder,volumeOrder,bookCoverImage,title,volumeTitle,author,coverImage,descriptor,dialect,recorder,publisher,price,totalFileSize,totalLength,countOfSections,countOfComments,countOfShares,isFavorite,hasPurchased,purchasedTime,progress)" +
                        " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", new String[]{
                        ("" + jsonObject.optString("bookId")),
                        ("" + jsonObject.optString("bookOrder")),
                        ("" + jsonObject.optString("volumeOrder")),
                        ("" + jsonObject.optString("bookCoverImage")),
                        ("" + jsonObject.optString("title")),
                        ("" + jsonObject.optString("volumeTitle")),
                        ("" + jsonObject.optString("author")),
                        ("" + jsonObject.optString("coverImage")),
                        ("" + jsonObject.optString("descriptor")),
                        ("" + (jsonObject.optJSONObject("dialect") != null ? jsonObject.optJSONObject("dialect").optString("name") : "")),
                        ("" + jsonObject.optString("recorder")),
                        ("" + jsonObject.optString("publisher")),
                        ("" + jsonObject.optString("price")),
                        ("" + jsonObject.optString("totalFileSize")),
                        ("" + jsonObject.optString("totalLength")),
                        ("" + jsonObject.optString("countOfSections")),
                        ("" + jsonObject.optString("countOfComments")),
                        ("" + jsonObject.optString("countOfShares")),
                        ("" + jsonObject.optString("isFavorite")),
                        ("" + jsonObject.optString("hasPurchased")),
                        ("" + jsonObject.optString("purchasedTime")),
                        ("" + jsonObject.optString("progress"))});
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Returns the bookIds of every volume that shares a bookOrder, sorted by volumeOrder. For
     * example, rows (bookId 7, volume 2) and (bookId 5, volume 1) in order 1 give [5, 7]. An
     * unknown order gives an empty list.
     */
    public static ArrayList<Integer> getBookIds(int order) {
        ArrayList<Integer> bookIds = new ArrayList<>();

        SQLiteDatabase database = self.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT bookId FROM Book WHERE bookOrder = ? ORDER BY volumeOrder ASC", new String[]{String.valueOf(order)});
        while (cursor.moveToNext()) {
            bookIds.add(cursor.getInt(cursor.getColumnIndex("bookId")));
        }
        cursor.close();
        return bookIds;
    }

    /**
     * Overwrites an existing Book row that matches bookId, then rebuilds that book's sections and
     * images from the same object. If no row has that bookId, the UPDATE changes nothing, but the
     * sections and images are still replaced.
     */
    public static void updateBook(JSONObject jsonObject) {
        SQLiteDatabase database = self.getWritableDatabase();
        if (jsonObject != null) {
            // optInt gives 0 when bookId is missing, so the deletes and child saves below would
            // then target bookId 0.
            int bookId = jsonObject.optInt("bookId");

            database.execSQL("UPDATE Book SET bookOrder = ?," +
                            "volumeOrder = ?," +
                            "bookCoverImage = ?," +
                            "title = ?," +
                            "volumeTitle = ?," +
                            "author = ?," +
                            "coverImage = ?," +
                            "descriptor = ?," +
                            "dialect = ?," +
                            "recorder = ?," +
                            "publisher = ?," +
                            "price = ?," +
                            "totalFileSize = ?," +
                            "totalLength = ?," +
                            "countOfSections = ?," +
                            "countOfComments = ?," +
                            "countOfShares = ?," +
                            "isFavorite = ?," +
                            "hasPurchased = ?," +
                            "purchasedTime = ?," +
                            "progress = ?" +
                            "WHERE bookId = ?"
                    , new String[]{

                            ("" + jsonObject.optString("bookOrder")),
                            ("" + jsonObject.optString("volumeOrder")),
                            ("" + jsonObject.optString("bookCoverImage")),
                            ("" + jsonObject.optString("title")),
                            ("" + jsonObject.optString("volumeTitle")),
                            ("" + jsonObject.optString("author")),
                            ("" + jsonObject.optString("coverImage")),
                            ("" + jsonObject.optString("descriptor")),
                            ("" + (jsonObject.optJSONObject("dialect") != null ? jsonObject.optJSONObject("dialect").optString("name") : "")),
                            ("" + jsonObject.optString("recorder")),
                            ("" + jsonObject.optString("publisher")),
                            ("" + jsonObject.optString("price")),
                            ("" + jsonObject.optString("totalFileSize")),
                            ("" + jsonObject.optString("totalLength")),
                            ("" + jsonObject.optString("countOfSections")),
                            ("" + jsonObject.optString("countOfComments")),
                            ("" + jsonObject.optString("countOfShares")),
                            ("" + jsonObject.optString("isFavorite")),
                            ("" + jsonObject.optString("hasPurchased")),
                            ("" + jsonObject.optString("purchasedTime")),
                            ("" + jsonObject.optString("progress")),
                            ("" + jsonObject.optString("bookId")),
                    });

            // saveSections and saveBookImages repeat these deletes themselves, so both tables are
            // cleared for the book before the new rows go in.
            database.execSQL("DELETE FROM BookImage WHERE bookId = ?", new String[]{String.valueOf(bookId)});
            database.execSQL("DELETE FROM Section WHERE bookId = ?", new String[]{String.valueOf(bookId)});


            saveSections(bookId, jsonObject.optJSONArray("sections"));
            saveBookImages(bookId, jsonObject.optJSONArray("bookImages"));
        }
    }

    /**
     * Replaces every Section row of one book. The delete runs before the transaction and commits
     * on its own. Each element's sectionId, number and flags are stored under the bookId given
     * here, so any bookId inside the element is not used. A null array leaves the book with no
     * sections.
     */
    public static void saveSections(int bookId, JSONArray array) {
        System.out.println("array = " + array);
        SQLiteDatabase database = self.getWritableDatabase();
        database.execSQL("DELETE FROM Section WHERE bookId = ?", new String[]{String.valueOf(bookId)});
        database.beginTransaction();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                database.execSQL("INSERT INTO Section(bookId,sectionId,fileSize,sectionTitle,price,isFree,descriptor, length,sectionNumber,url,hasPurchased)" +
                        " VALUES(?,?,?,?,?,?,?,?,?,?,?);", new String[]{
                        String.valueOf(bookId),
                        (jsonObject.optString("sectionId")),
                        (jsonObject.optString("fileSize")),
                        (jsonObject.optString("sectionTitle")),
                        (jsonObject.optString("price")),
                        (jsonObject.optString("isFree")),
                        (jsonObject.optString("descriptor")),
                        (jsonObject.optString("length")),
                        (jsonObject.optString("sectionNumber")),
                        (jsonObject.optString("url")),
                        (jsonObject.optString("hasPurchased"))
                });
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Replaces the BookImage rows of one book. The null check is part of the loop condition, so a
     * null array inserts nothing after the delete.
     */
    public static void saveBookImages(int bookId, JSONArray jsonArray) {
        SQLiteDatabase database = self.getWritableDatabase();
        JSONObject jsonObject;

        database.execSQL("DELETE FROM BookImage WHERE bookId = ?", new String[]{String.valueOf(bookId)});
        database.beginTransaction();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            jsonObject = jsonArray.optJSONObject(i);
            database.execSQL("INSERT INTO BookImage(bookId,sectionId,title,offset,descriptor,url) VALUES(?,?,?,?,?,?);", new String[]{
                    String.valueOf(bookId),
                    (jsonObject.optJSONObject("section") != null ? jsonObject.optJSONObject("section").optString("sectionId") : ""),
                    (jsonObject.optString("title")),
                    (jsonObject.optString("offset")),
                    (jsonObject.optString("descriptor")),
                    (jsonObject.optString("url"))
            });
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Count(*) always returns one row, so the 0 fallback only covers a cursor with no rows. SQLite
     * column names are case-insensitive, so BookId matches the bookId column.
     */
    public static int getSectionCount(int bookId) {
        SQLiteDatabase database = self.getReadableDatabase();
        String sql = "SELECT Count(*) FROM Section WHERE BookId = ?;";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(bookId)});
        return cursor.moveToNext() ? cursor.getInt(0) : 0;
    }

    /**
     * 获取book对应的所有section
     */
    public static ArrayList<Section> getSections(int bookId) {
        ArrayList<Section> sections = new ArrayList<>();

        Account account = getAccount();
        int accountId = 0;
        if (account != null) {
            accountId = account.userId;
        }

        SQLiteDatabase database = self.getReadableDatabase();
        // The LEFT JOIN keeps every section. When a Download row for this section and account
        // exists, its localPath replaces the remote url. For example, section 12 with a Download
        // row (12, account 3, "/x/12.mp3") and stored user 3 yields "/x/12.mp3"; with no account,
        // only rows saved under account 0 match, so the url stays remote.
        String sql = "" +
                "SELECT bookId, Section.sectionId, fileSize, sectionTitle, price, isFree, descriptor, length, sectionNumber, " +
                "(CASE WHEN Download.localPath IS NOT NULL THEN localPath ELSE url END ) AS url, " +
                "hasPurchased " +
                "FROM Section " +
                "LEFT JOIN Download ON Section.sectionId = Download.sectionId AND Download.accountId = ? " +
                "WHERE bookId = ? " +
                "ORDER BY sectionNumber";

        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(accountId), String.valueOf(bookId)});
        while (cursor.moveToNext()) {
            Section section = new Section();

            section.bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
            section.sectionId = cursor.getInt(cursor.getColumnIndex("sectionId"));
            section.fileSize = cursor.getInt(cursor.getColumnIndex("fileSize"));
            section.sectionTitle = cursor.getString(cursor.getColumnIndex("sectionTitle"));
            section.price = cursor.getInt(cursor.getColumnIndex("price"));
            // Boolean.valueOf is true only for the text "true" in any letter case; "", "1" or NULL
            // all give false.
            section.isFree = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isFree")));
            section.descriptor = cursor.getString(cursor.getColumnIndex("descriptor"));
            section.length = cursor.getInt(cursor.getColumnIndex("length"));
            section.sectionNumber = cursor.getInt(cursor.getColumnIndex("sectionNumber"));
            section.url = cursor.getString(cursor.getColumnIndex("url"));
            section.hasPurchased = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("hasPurchased")));

            sections.add(section);
        }

        cursor.close();
        return sections;
    }

    /**
     * Same section list as getSections, filled into SectionEntity setters and without the url. The
     * Download join contributes no columns, and saveDownload keeps at most one Download row per
     * sectionId, so the join adds no extra rows for sections it writes.
     */
    public static ArrayList<SectionEntity> getSections2(int bookId){
        ArrayList<SectionEntity> sections = new ArrayList<>();

        Account account = getAccount();
        int accountId = 0;
        if (account != null) {
            accountId = account.userId;
        }

        SQLiteDatabase database = self.getReadableDatabase();

        String sql = "SELECT bookId, Section.sectionId, fileSize, sectionTitle, price, isFree, descriptor, length, sectionNumber, " +
                "hasPurchased FROM Section " +
                " LEFT JOIN Download ON Section.sectionId = Download.sectionId AND Download.accountId = ? " +
                "WHERE bookId = ? ORDER BY sectionNumber";

        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(accountId), String.valueOf(bookId)});
        while (cursor.moveToNext()) {
            SectionEntity section = new SectionEntity();

            section.setBookId(cursor.getInt(cursor.getColumnIndex("bookId")));
            section.setId(cursor.getInt(cursor.getColumnIndex("sectionId")));
            section.setFile_size(cursor.getInt(cursor.getColumnIndex("fileSize")));
            section.setTitle(cursor.getString(cursor.getColumnIndex("sectionTitle")));
            section.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
            section.setIs_free(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isFree"))));
            section.setDescriptor(cursor.getString(cursor.getColumnIndex("descriptor")));
            section.setLength(cursor.getInt(cursor.getColumnIndex("length")));
            section.setNumber(cursor.getInt(cursor.getColumnIndex("sectionNumber")));
            section.setHas_purchased(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("hasPurchased"))));
            sections.add(section);
        }

        cursor.close();
        return sections;
    }


    /**
     * Stores the signed-in account as the only row of Account2. clearAccount runs first, so on a
     * null argument the NullPointerException is caught below after the table has already been
     * emptied, leaving no account.
     */
    public static void saveAccoun(JSONObject jsonObject) {
        clearAccount();

        SQLiteDatabase database = self.getWritableDatabase();
        try {
            // expired_at comes from the nested subscription object and defaults to "" when there
            // is no subscription or the field is missing. The two log lines record which case
            // applied.
            String expired_at = "";
            if (jsonObject.optJSONObject("subscription") != null) {
                expired_at = "" + jsonObject.optJSONObject("subscription").optString("expired_at", "");
                Log.e("subscription不为空", expired_at);
            } else {
                Log.e("subscription为空", expired_at);
            }
            // The server field id becomes userId. level defaults to "0" here, while updateAccount
            // stores "" for a missing level; optString makes a missing token "", not NULL, so
            // getAccount's token IS NOT NULL filter still matches the row.
            database.execSQL("INSERT INTO Account2 (userId,token,account_type,username,nickname,head,zone,phone,email,levelId,expired_at,balance)VALUES(?,?,?,?,?,?,?,?,?,?,?,?);", new String[]{
                    jsonObject.optString("id"),
                    jsonObject.optString("token"),
                    jsonObject.optString("account_type"),
                    jsonObject.optString("username", ""),
                    jsonObject.optString("nickname", ""),
                    jsonObject.optString("head", ""),
                    jsonObject.optString("zone", ""),
                    jsonObject.optString("phone", ""),
                    jsonObject.optString("email", ""),
                    jsonObject.optString("level", "0"),
                    expired_at,
                    jsonObject.optString("balance")
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites every Account2 row, which is only the stored account because saveAccoun keeps one
     * row. With an empty table nothing is written, so this cannot stand in for saveAccoun. A null
     * argument is skipped.
     */
    public static void updateAccount(JSONObject jsonObject) {
        SQLiteDatabase database = self.getWritableDatabase();
        try {
            if (jsonObject != null) {
                String expired_at = "";
                if (jsonObject.optJSONObject("subscription") != null) {
                    expired_at = "" + jsonObject.optJSONObject("subscription").optString("expired_at", "");
                }
                database.execSQL("UPDATE Account2 SET userId=?,token=?,account_type=?,username=?,nickname=?,head=?,zone=?,phone=?,email=?,levelId=?,expired_at=?,balance=?;", new String[]{
                        jsonObject.optString("id"),
                        jsonObject.optString("token"),
                        jsonObject.optString("account_type"),
                        jsonObject.optString("username"),
                        jsonObject.optString("nickname"),
                        jsonObject.optString("head"),
                        jsonObject.optString("zone"),
                        jsonObject.optString("phone"),
                        jsonObject.optString("email"),
                        jsonObject.optString("level"),
                        expired_at,
                        jsonObject.optString("balance")
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole Event table, in the same clear-then-insert pattern as saveBook. Missing
     * fields become "" and booleans become "true" or "false".
     */
    public static void saveEvent(JSONArray array) {
        SQLiteDatabase database = self.getWritableDatabase();
        clearTable("Event");
        database.beginTransaction();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                database.execSQL("INSERT INTO Event(eventId,eventPriority,detail,title,subtitle,createdAt,cover,creator,countOfLikes,countOfComments,countOfFavorites,audioFile,audioLength,audioSize,isFavorite,hasLiked,eventTime)" +
                        " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", new String[]{
                        ("" + jsonObject.optString("eventId")),
                        ("" + jsonObject.optString("eventPriority")),
                        ("" + jsonObject.optString("detail")),
                        ("" + jsonObject.optString("title")),
                        ("" + jsonObject.optString("subtitle")),
                        ("" + jsonObject.optString("createdAt")),
                        ("" + jsonObject.optString("cover")),
                        ("" + jsonObject.optString("creator")),
                        ("" + jsonObject.optString("countOfLikes")),
                        ("" + jsonObject.optString("countOfComments")),
                        ("" + jsonObject.optString("countOfFavorites")),
                        ("" + jsonObject.optString("audioFile")),
                        ("" + jsonObject.optString("audioLength")),
                        ("" + jsonObject.optString("audioSize")),
                        ("" + jsonObject.optString("isFavorite")),
                        ("" + jsonObject.optString("hasLiked")),
                        ("" + jsonObject.optString("eventTime")),
                });
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Updates only the Event row whose eventId matches; an unknown eventId changes nothing and
     * adds no row.
     */
    public static void updateEvent(JSONObject jsonObject) {
        SQLiteDatabase database = self.getWritableDatabase();
        if (jsonObject != null) {
            database.execSQL("UPDATE Event SET eventPriority = ?," +
                            " detail = ?," +
                            " title = ?," +
                            " subtitle = ?," +
                            " createdAt = ?," +
                            " cover = ?," +
                            " creator = ?," +
                            " countOfLikes = ?," +
                            " countOfComments = ?," +
                            " countOfFavorites = ?," +
                            " audioFile = ?," +
                            " audioLength = ?," +
                            " audioSize = ?," +
                            " isFavorite = ?," +
                            " hasLiked = ?," +
                            " eventTime = ?" +
                            " WHERE eventId = ?"
                    , new String[]{

                            ("" + jsonObject.optString("eventPriority")),
                            ("" + jsonObject.optString("detail")),
                            ("" + jsonObject.optString("title")),
                            ("" + jsonObject.optString("subtitle")),
                            ("" + jsonObject.optString("createdAt")),
                            ("" + jsonObject.optString("cover")),
                            ("" + jsonObject.optString("creator")),
                            ("" + jsonObject.optString("countOfLikes")),
                            ("" + jsonObject.optString("countOfComments")),
                            ("" + jsonObject.optString("countOfFavorites")),
                            ("" + jsonObject.optString("audioFile")),
                            ("" + jsonObject.optString("audioLength")),
                            ("" + jsonObject.optString("audioSize")),
                            ("" + jsonObject.optString("isFavorite")),
                            ("" + jsonObject.optString("hasLiked")),
                            ("" + jsonObject.optString("eventTime")),
                            ("" + jsonObject.optString("eventId")),
                    });
        }

    }

    /**
     * Returns every stored event. There is no ORDER BY, so callers get rows in whatever order
     * SQLite yields.
     */
    public static ArrayList<Event> getEvents() {
        ArrayList<Event> events = new ArrayList<>();
        SQLiteDatabase database = self.getReadableDatabase();
        String sql = "SELECT eventId, eventPriority, detail, title, subtitle, createdAt, cover, creator, countOfLikes, countOfComments, countOfFavorites, audioFile, audioLength, audioSize, isFavorite, hasLiked, eventTime FROM Event";
        Cursor cursor = database.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            Event event = new Event();
            event.eventId = cursor.getInt(cursor.getColumnIndex("eventId"));
            event.eventPriority = cursor.getString(cursor.getColumnIndex("eventPriority"));
            event.detail = cursor.getString(cursor.getColumnIndex("detail"));
            event.title = cursor.getString(cursor.getColumnIndex("title"));
            event.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            event.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            event.createdAt = cursor.getString(cursor.getColumnIndex("createdAt"));
            event.cover = cursor.getString(cursor.getColumnIndex("cover"));
            event.creator = cursor.getString(cursor.getColumnIndex("creator"));
            event.countOfLikes = cursor.getInt(cursor.getColumnIndex("countOfLikes"));
            event.countOfComments = cursor.getInt(cursor.getColumnIndex("countOfComments"));
            event.countOfFavorites = cursor.getInt(cursor.getColumnIndex("countOfFavorites"));
            event.audioFile = cursor.getString(cursor.getColumnIndex("audioFile"));
            event.audioLength = cursor.getInt(cursor.getColumnIndex("audioLength"));
            event.audioSize = cursor.getInt(cursor.getColumnIndex("audioSize"));
            event.isFavorite = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isFavorite")));
            event.hasLiked = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("hasLiked")));
            event.eventTime = cursor.getString(cursor.getColumnIndex("eventTime"));
            events.add(event);
        }
        cursor.close();
        return events;
    }

    /**
     * Keeps at most one Download row per section: any earlier row for the section is removed,
     * whatever account it belonged to, before the new path is recorded. The row is tagged with the
     * stored userId, or "0" when no account is stored.
     */
    public static void saveDownload(int sectionId, String filePath) {
        SQLiteDatabase database = self.getWritableDatabase();
        database.execSQL("DELETE FROM Download WHERE sectionId = ?", new String[]{String.valueOf(sectionId)});
        String accountId = "0";
        if (getAccount() != null) {
            accountId = ("" + getAccount().userId);
        }
        database.execSQL("INSERT INTO Download(sectionId,accountId,localPath ) VALUES(?,?,?);",
                new String[]{String.valueOf(sectionId), accountId, filePath});
    }

    /**
     * Reads the first Account2 row with a non-null token. It returns null when the table is empty,
     * so callers such as getSections fall back to account id 0.
     */
    public static Account getAccount() {
        SQLiteDatabase database = self.getReadableDatabase();
        Account account = null;

        String sql = "SELECT userId,token,account_type,username,nickname,head,zone,phone,email,levelId,expired_at,balance FROM Account2 WHERE token IS NOT NULL;";
        Cursor cursor = database.rawQuery(sql, null);

        if (cursor.moveToNext()) {
            account = new Account();
            account.userId = cursor.getInt(cursor.getColumnIndex("userId"));
            account.token = cursor.getString(cursor.getColumnIndex("token"));
            account.account_type = cursor.getString(cursor.getColumnIndex("account_type"));
            account.username = cursor.getString(cursor.getColumnIndex("username"));
            account.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            account.email = cursor.getString(cursor.getColumnIndex("email"));
            account.head = cursor.getString(cursor.getColumnIndex("head"));
            account.levelId = cursor.getInt(cursor.getColumnIndex("levelId"));
            account.balance = cursor.getInt(cursor.getColumnIndex("balance"));
            account.expired_at = cursor.getString(cursor.getColumnIndex("expired_at"));
            account.phone = cursor.getString(cursor.getColumnIndex("phone"));
            account.zone = cursor.getString(cursor.getColumnIndex("zone"));
        }

        cursor.close();
        return account;
    }

    /**
     * Empties Account2 and resets its AUTOINCREMENT counter through clearTable.
     */
    public static void clearAccount() {
        clearTable("Account2");
    }

    /**
     * Replaces all membership levels. getString throws when any of the eight keys is missing, so
     * that element is skipped and the loop goes on. The transaction is still committed with the
     * elements that were complete.
     */
    public static void saveLevel(JSONArray jsonArray) {
        SQLiteDatabase db = self.getWritableDatabase();
        clearTable("Level");
        db.beginTransaction();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Object[] objects = new Object[]{
                            jsonObject.getString("levelId"),
                            jsonObject.getString("levelOrder"),
                            jsonObject.getString("title"),
                            jsonObject.getString("descriptor"),
                            jsonObject.getString("price"),
                            jsonObject.getString("fullPrice"),
                            jsonObject.getString("discount"),
                            jsonObject.getString("duration")
                    };

                    db.execSQL("INSERT INTO Level( levelId , levelOrder , title , descriptor , price , fullPrice , discount , duration)VALUES(?,?,?,?,?,?,?,?);", objects);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Always returns a Level. When levelId is not stored, it carries the given levelId and
     * defaultName as title, and its numeric fields keep the Level defaults.
     */
    public static Level getLevel(int levelId, String defaultName) {
        Level level = new Level();
        SQLiteDatabase database = self.getReadableDatabase();

        String sql = "SELECT " +
                " levelId , levelOrder , title , descriptor , price , fullPrice , discount , duration " +
                "FROM Level WHERE levelId = ?;";

        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(levelId)});
        if (cursor.moveToNext()) {
            level.levelId = cursor.getInt(cursor.getColumnIndex("levelId"));
            level.levelOrder = cursor.getInt(cursor.getColumnIndex("levelOrder"));
            level.title = cursor.getString(cursor.getColumnIndex("title"));
            level.descriptor = cursor.getString(cursor.getColumnIndex("descriptor"));
            level.price = cursor.getInt(cursor.getColumnIndex("price"));
            level.fullPrice = cursor.getInt(cursor.getColumnIndex("fullPrice"));
            level.discount = cursor.getInt(cursor.getColumnIndex("discount"));
            level.duration = cursor.getInt(cursor.getColumnIndex("duration"));
        } else {
            level.levelId = levelId;
            level.title = defaultName;
        }
        return level;
    }

    /**
     * Returns all stored levels sorted by levelOrder, ascending.
     */
    public static List<Level> getLevels() {
        List<Level> lists = new ArrayList<>();
        Level level;
        SQLiteDatabase database = self.getReadableDatabase();

        String sql = "SELECT " +
                " levelId , levelOrder , title , descriptor , price , fullPrice , discount , duration " +
                "FROM Level ORDER BY levelOrder;";

        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            level = new Level();
            level.levelId = cursor.getInt(cursor.getColumnIndex("levelId"));
            level.levelOrder = cursor.getInt(cursor.getColumnIndex("levelOrder"));
            level.title = cursor.getString(cursor.getColumnIndex("title"));
            level.descriptor = cursor.getString(cursor.getColumnIndex("descriptor"));
            level.price = cursor.getInt(cursor.getColumnIndex("price"));
            level.fullPrice = cursor.getInt(cursor.getColumnIndex("fullPrice"));
            level.discount = cursor.getInt(cursor.getColumnIndex("discount"));
            level.duration = cursor.getInt(cursor.getColumnIndex("duration"));
            lists.add(level);
        }
        return lists;
    }

    /**
     * Counts distinct bookOrder groups that have at least one downloaded section for the stored
     * account or for account 0. For example, downloads in books 5 and 7 (both bookOrder 1) and
     * book 9 (bookOrder 2) give 2. With no account stored, the LEFT JOIN gives a NULL userId, so
     * only downloads tagged 0 count.
     */
    public static int getDownloadCount() {
        SQLiteDatabase database = self.getReadableDatabase();
        int count = 0;

        String sql = "SELECT count(*) FROM ( SELECT Book.BookOrder FROM Download, Section, Book LEFT JOIN Account2 WHERE Download.sectionId = Section.sectionId AND  (Account2.userId = Download.accountId OR Download.accountId = 0) AND Section.bookId = Book.BookId GROUP BY Book.bookOrder)";

        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        return count;
    }

    /**
     * Replaces the Purchased table. Each element needs a nested book object: bookId comes from it
     * and purchasedTime from the outer element. An element without book throws JSONException and
     * is skipped.
     */
    public static void savePurchased(JSONArray jsonArray) {
        clearTable("Purchased");
        SQLiteDatabase db = self.getWritableDatabase();
        db.beginTransaction();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    JSONObject jsonObject = object.getJSONObject("book");
                    Object[] objects = new Object[]{
                            jsonObject.optString("bookId"),
                            object.optString("purchasedTime")
                    };
                    db.execSQL("INSERT INTO Purchased(bookId,purchasedTime) VALUES(?,?);", objects);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Inner join with Book, so purchases whose bookId is not in the Book table are left out. The
     * rows come back in no set order.
     */
    public static List<PurchasedBook> getPurchaseds() {
        List<PurchasedBook> lists = new ArrayList<>();
        PurchasedBook purchased;
        SQLiteDatabase database = self.getReadableDatabase();

        String sql = "SELECT Purchased.bookId,Purchased.purchasedTime,Book.volumeTitle,Book.recorder,Book.coverImage FROM Purchased,Book WHERE Purchased.bookId = Book.bookId";

        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            purchased = new PurchasedBook();
            purchased.bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
            purchased.purchasedTime = cursor.getString(cursor.getColumnIndex("purchasedTime"));
            purchased.volumeTitle = cursor.getString(cursor.getColumnIndex("volumeTitle"));
            purchased.recorder = cursor.getString(cursor.getColumnIndex("recorder"));
            purchased.coverImage = cursor.getString(cursor.getColumnIndex("coverImage"));
            lists.add(purchased);
        }
        return lists;
    }

    /**
     * The table name is written into the SQL text because SQLite cannot bind identifiers as
     * parameters. Callers in this class pass fixed names. Resetting sqlite_sequence to 0 makes the
     * next AUTOINCREMENT _id start at 1 again; for a table with no sequence row, the UPDATE
     * matches nothing.
     */
    public static void clearTable(String tableName) {
        SQLiteDatabase db = self.getWritableDatabase();
        db.execSQL(String.format("DELETE FROM %s", tableName));
        db.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = ?", new String[]{tableName});
    }

    /**
     * Only favorites with a bookId that also exists in Book are returned, filled with that book's
     * title, cover, recorder and descriptor.
     */
    public static ArrayList<Favorite> getBookFavorites() {
        String sql = "SELECT Favorite.bookId, Book.volumeTitle,Book.coverImage, Book.recorder, Book.descriptor, createdAt FROM Favorite, Book WHERE Favorite.bookId = Book.bookId;";

        SQLiteDatabase db = self.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);

        Favorite favorite;
        ArrayList<Favorite> list = new ArrayList<Favorite>();

        while (c.moveToNext()) {
            favorite = new Favorite();
            favorite.id = c.getInt(c.getColumnIndex("bookId"));
            favorite.title = c.getString(c.getColumnIndex("volumeTitle"));
            favorite.image = c.getString(c.getColumnIndex("coverImage"));
            favorite.recorder = c.getString(c.getColumnIndex("recorder"));
            favorite.descriptor = c.getString(c.getColumnIndex("descriptor"));
            favorite.createdAt = c.getString(c.getColumnIndex("createdAt"));
            list.add(favorite);
        }
        return list;
    }

    /**
     * Event favorites reuse the Favorite model: cover goes into image, creator into recorder, and
     * detail into descriptor. Favorites whose event is not stored are dropped by the join.
     */
    public static ArrayList<Favorite> getEventFavorites() {
        String sql = "SELECT Favorite.eventId, Event.cover, Event.title, Event.creator, Event.detail, Favorite.createdAt FROM Favorite, Event WHERE Favorite.eventId = Event.eventId";

        SQLiteDatabase db = self.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);

        Favorite favorite;
        ArrayList<Favorite> list = new ArrayList<Favorite>();

        while (c.moveToNext()) {
            favorite = new Favorite();
            favorite.id = c.getInt(c.getColumnIndex("eventId"));
            favorite.image = c.getString(c.getColumnIndex("cover"));
            favorite.title = c.getString(c.getColumnIndex("title"));
            favorite.recorder = c.getString(c.getColumnIndex("creator"));
            favorite.descriptor = c.getString(c.getColumnIndex("detail"));
            favorite.createdAt = c.getString(c.getColumnIndex("createdAt"));
            list.add(favorite);
        }
        return list;
    }

    /**
     * Removes only book favorites, leaving event favorites in place, then inserts one row per
     * element from its nested book object. Elements without book are skipped through
     * JSONException.
     */
    public static void saveBookFavorites(JSONArray jsonArray) {
        SQLiteDatabase db = self.getWritableDatabase();

        db.execSQL("DELETE FROM Favorite WHERE bookId IS NOT NULL");
        db.beginTransaction();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    JSONObject jsonObject = object.getJSONObject("book");
                    Object[] objects = new Object[]{
                            jsonObject.optString("bookId"), object.optString("createdAt")
                    };
                    db.execSQL("INSERT INTO Favorite(bookId,createdAt) VALUES(?,?);", objects);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Mirror of saveBookFavorites for events: only rows with an eventId are replaced, and eventId
     * comes from each element's nested event object.
     */
    public static void saveEventFavorites(JSONArray jsonArray) {
        SQLiteDatabase db = self.getWritableDatabase();

        db.execSQL("DELETE FROM Favorite WHERE eventId IS NOT NULL");
        db.beginTransaction();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    JSONObject jsonObject = object.getJSONObject("event");
                    Object[] objects = new Object[]{
                            jsonObject.optString("eventId"),
                            object.optString("createdAt")
                    };
                    db.execSQL("INSERT INTO Favorite(eventId,createdAt) VALUES(?,?);", objects);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns an empty Event, not null, when the id is not stored, so callers cannot tell a miss
     * apart from a blank event except by its default fields.
     */
    public static Event getEvent(int id) {
        SQLiteDatabase database = self.getReadableDatabase();
        String sql = "SELECT eventId, eventPriority, detail, title, subtitle, createdAt, cover, creator, countOfLikes, countOfComments, countOfFavorites, audioFile, audioLength, audioSize, isFavorite, hasLiked, eventTime FROM Event WHERE eventId = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});

        Event event = new Event();

        if (cursor.moveToNext()) {
            event.eventId = cursor.getInt(cursor.getColumnIndex("eventId"));
            event.eventPriority = cursor.getString(cursor.getColumnIndex("eventPriority"));
            event.detail = cursor.getString(cursor.getColumnIndex("detail"));
            event.title = cursor.getString(cursor.getColumnIndex("title"));
            event.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            event.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            event.createdAt = cursor.getString(cursor.getColumnIndex("createdAt"));
            event.cover = cursor.getString(cursor.getColumnIndex("cover"));
            event.creator = cursor.getString(cursor.getColumnIndex("creator"));
            event.countOfLikes = cursor.getInt(cursor.getColumnIndex("countOfLikes"));
            event.countOfComments = cursor.getInt(cursor.getColumnIndex("countOfComments"));
            event.countOfFavorites = cursor.getInt(cursor.getColumnIndex("countOfFavorites"));
            event.audioFile = cursor.getString(cursor.getColumnIndex("audioFile"));
            event.audioLength = cursor.getInt(cursor.getColumnIndex("audioLength"));
            event.audioSize = cursor.getInt(cursor.getColumnIndex("audioSize"));
            event.isFavorite = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isFavorite")));
            event.hasLiked = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("hasLiked")));
            event.eventTime = cursor.getString(cursor.getColumnIndex("eventTime"));
        }
        return event;
    }

    /**
     * Replaces all history rows. Book and section are fetched with optJSONObject, so a missing one
     * is null and its getString call throws NullPointerException. Catching Exception rather than
     * JSONException makes those elements, and elements missing any key, get skipped instead of
     * ending the loop.
     */
    public static void saveHistories(JSONArray jsonArray) {
        clearTable("History");

        SQLiteDatabase db = self.getWritableDatabase();
        db.beginTransaction();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    JSONObject book = object.optJSONObject("book");
                    JSONObject section = object.optJSONObject("section");
                    Object[] objects = new Object[]{
                            book.getString("bookId"),
                            section.getString("sectionId"),
                            book.getString("volumeTitle"),
                            book.getString("coverImage"),
                            section.getString("sectionNumber"),
                            object.getString("offset"),
                            object.getString("progress"),
                            object.getString("lastModified")
                    };

                    db.execSQL("INSERT INTO History( bookId, sectionId, volumeTitle, coverImage, sectionNumber, offset, progress, lastModified) VALUES(?,?,?,?,?,?,?,?);", objects);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns every history row in no set order. progress is read as a float so fractional values
     * stored in the INTEGER-affinity column keep their fraction.
     */
    public static List<History> getHistories() {
        List<History> histories = new ArrayList<>();
        SQLiteDatabase database = self.getReadableDatabase();
        History history;
        String sql = "Select bookId, sectionId, volumeTitle , coverImage , sectionNumber, offset, progress, lastModified FROM History";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            history = new History();
            history.bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
            history.sectionId = cursor.getInt(cursor.getColumnIndex("sectionId"));
            history.volumeTitle = cursor.getString(cursor.getColumnIndex("volumeTitle"));
            history.coverImage = cursor.getString(cursor.getColumnIndex("coverImage"));
            history.sectionNumber = cursor.getInt(cursor.getColumnIndex("sectionNumber"));
            history.offset = cursor.getInt(cursor.getColumnIndex("offset"));
            history.progress = cursor.getFloat(cursor.getColumnIndex("progress"));
            history.lastModified = cursor.getString(cursor.getColumnIndex("lastModified"));
            histories.add(history);
        }
        return histories;
    }

    /**
     * count(*) always yields one row; an empty table gives 0.
     */
    public static int getHistoryCount() {
        int count = 0;
        SQLiteDatabase database = self.getReadableDatabase();
        String sql = "SELECT count(*) FROM History;";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        return count;
    }



    /**
     * Replaces the bookmarks of one book. Each element needs a nested section object for
     * sectionId, title and number; without it the element is skipped. bookmarkId and offset use
     * optInt, so missing values become 0.
     */
    public static void saveBookmarks(int bookId, JSONArray array) {
        SQLiteDatabase db = self.getWritableDatabase();
        db.execSQL("DELETE FROM BookmarksTo WHERE bookId = ?",new Object[]{bookId});
        db.beginTransaction();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    JSONObject section = jsonObject.getJSONObject("section");
                    Object[] objects = new Object[]{
                            jsonObject.optInt("bookmarkId"),
                            bookId,
                            section.optString("sectionId"),
                            jsonObject.optInt("offset"),
                            section.optString("sectionTitle"),
                            section.optString("sectionNumber"),
                            jsonObject.optString("comment"),
                            jsonObject.optString("lastModified"),
                    };
                    db.execSQL("INSERT INTO BookmarksTo(bookmarkId, bookId, sectionId, offset, sectionTitle, sectionNumber, comment, lastModified)VALUES(?,?,?,?,?,?,?,?)", objects);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Bookmarks of one book, in no set order; an unknown book gives an empty list.
     */
    public static List<Bookmark> getBookmarks(int bookId) {
        List<Bookmark> lists = new ArrayList<>();
        Bookmark bookmark;

        SQLiteDatabase db = self.getReadableDatabase();
        String sql = "SELECT bookmarkId,sectionId, offset, sectionTitle,sectionNumber, comment, lastModified From BookmarksTo WHERE bookId = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(bookId)});

        while (cursor.moveToNext()) {
            bookmark = new Bookmark();
            bookmark.bookmarkId = cursor.getInt(cursor.getColumnIndex("bookmarkId"));
            bookmark.sectionId = cursor.getInt(cursor.getColumnIndex("sectionId"));
            bookmark.offset = cursor.getInt(cursor.getColumnIndex("offset"));
            bookmark.sectionTitle = cursor.getString(cursor.getColumnIndex("sectionTitle"));
            bookmark.sectionNumber = cursor.getInt(cursor.getColumnIndex("sectionNumber"));
            bookmark.comment = cursor.getString(cursor.getColumnIndex("comment"));
            bookmark.lastModified = cursor.getString(cursor.getColumnIndex("lastModified"));
            lists.add(bookmark);
        }
        return lists;
    }

    /**
     * True only when the first Section row found for sectionId belongs to bookId. For example,
     * section 40 stored under book 3 gives true for (3, 40) and false for (4, 40); an unknown
     * section gives false.
     */
    public static boolean isSectionInBook(int bookId, int sectionId) {
        boolean hasBook = true;
        SQLiteDatabase db = self.getReadableDatabase();
        String sql = "SELECT bookId FROM Section WHERE sectionId = ?";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(sectionId)});
        if (cursor.moveToNext()) {
            hasBook = cursor.getInt(0) == bookId;
        } else {
            hasBook = false;
        }

        return hasBook;
    }

    /**
     * Collects the book's downloaded section ids for the stored account or account 0.
     * deleteDownloadSection then removes each file and row, looking the account up again on every
     * call.
     */
    public static void deleteDownloadBook(int bookId) {
        SQLiteDatabase db = self.getWritableDatabase();
        int accountId = 0;
        Account account = getAccount();
        if(account != null){
            accountId  = account.userId;
        }
        String sql = "SELECT sectionId FROM Download " +
                "WHERE sectionId in (SELECT sectionId from Section WHERE bookId = ?) AND accountId in (0,?)";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(bookId), String.valueOf(accountId)});
        int sectionId;
        while (cursor.moveToNext()) {
            sectionId = cursor.getInt(cursor.getColumnIndex("sectionId"));
            deleteDownloadSection(sectionId);
        }
    }

    /**
     * Deletes each matching download's file if it is on disk, then its row by _id. The row is
     * removed even when the file was already gone. The return value of File.delete is not checked.
     */
    public static void deleteDownloadSection(int sectionId) {
        SQLiteDatabase db = self.getWritableDatabase();
        int _id;
        String localPath;
        int accountId = 0;
        Account account = getAccount();
        if(account != null){
            accountId  = account.userId;
        }
        String sql = "SELECT _id,localPath FROM Download WHERE sectionId = ? AND accountId in (0, ?)";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(sectionId), String.valueOf(accountId)});
        while (cursor.moveToNext()) {
            _id = cursor.getInt(cursor.getColumnIndex("_id"));
            localPath = cursor.getString(cursor.getColumnIndex("localPath"));
            File file = new File(localPath);
            if (file.exists()) {
                file.delete();
            }
            db.execSQL("DELETE FROM Download WHERE _id = ?", new Object[]{_id});
        }
    }

    /**
     * Returns the book that owns sectionId, or 0 when the section is not stored.
     */
    public static int getBookId(int sectionId) {
        SQLiteDatabase db = self.getReadableDatabase();
        String sql = "SELECT bookId FROM Section WHERE sectionId = ?";
        Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(sectionId)});
        return cursor.moveToNext() ? cursor.getInt(0) : 0;
    }

    /**
     * Deletes a bookmark by its server bookmarkId, whatever book it belongs to.
     */
    public static void deleteBookmark(int bookmarkId) {
        SQLiteDatabase db = self.getWritableDatabase();
        String sql = "DELETE FROM BookmarksTo WHERE bookmarkId = ? ";
        db.execSQL(sql, new Object[]{String.valueOf(bookmarkId)});
    }

    /**
     * SQLite table and column names are case-insensitive, so book and bookid match the Book table.
     * The method returns "" when the book is not stored.
     */
    public static String getbookTitle(int bookid) {
        String title = "";
        SQLiteDatabase db = self.getReadableDatabase();
        String sql = "SELECT title FROM book where bookid = ? ";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(bookid)});
        if (cursor.moveToNext()) {
            title = cursor.getString(cursor.getColumnIndex("title"));
        }
        return title;
    }

    /**
     * -1 marks a level that is not stored, which keeps it apart from any stored levelOrder of 0 or
     * more.
     */
    public static int getLevelOrder(int levelId) {
        SQLiteDatabase db = self.getReadableDatabase();

        String sql = "SELECT levelOrder FROM Level WHERE levelId = ?;";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(levelId)});

        return (cursor.moveToNext()) ? cursor.getInt(0) : -1;
    }

    /**
     * Returns 0 both for an unknown level and for a level priced 0.
     */
    public static int getLevelPrice(int levelId) {
        SQLiteDatabase db = self.getReadableDatabase();

        String sql = "SELECT price FROM Level WHERE levelId = ?;";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(levelId)});

        return (cursor.moveToNext()) ? cursor.getInt(0) : 0;
    }

    /**
     * Like getEvent, a miss returns an empty History object, not null.
     */
    public static History getHistory(int bookId) {
        SQLiteDatabase db = self.getReadableDatabase();
        String sql = "SELECT bookId, sectionId, volumeTitle, coverImage, sectionNumber, OFFSET, progress, lastModified FROM History WHERE bookId = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(bookId)});
        History history = new History();

        if (cursor.moveToNext()) {
            history.bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
            history.sectionId = cursor.getInt(cursor.getColumnIndex("sectionId"));
            history.volumeTitle = cursor.getString(cursor.getColumnIndex("volumeTitle"));
            history.coverImage = cursor.getString(cursor.getColumnIndex("coverImage"));
            history.sectionNumber = cursor.getInt(cursor.getColumnIndex("sectionNumber"));
            history.offset = cursor.getInt(cursor.getColumnIndex("offset"));
            history.progress = cursor.getFloat(cursor.getColumnIndex("progress"));
            history.lastModified = cursor.getString(cursor.getColumnIndex("lastModified"));
        }
        return history;
    }

    /**
     * Resolves the picture for one section. A section with sectionNumber 0 uses the book's cover.
     * A section with its own BookImage uses that url. Otherwise the scalar subquery takes the
     * first url of the book's images with sectionId at or below this one, sorted descending, which
     * is the nearest earlier image by sectionId. For example, images at sections 100 and 105 give
     * section 103 the image of 100. The result is null when the section is unknown or no earlier
     * image exists.
     */
    public static String getBookImage(int bookId, int sectionId) {
        System.out.println("bookId = [" + bookId + "], sectionId = [" + sectionId + "]");
        SQLiteDatabase db = self.getReadableDatabase();
        String sql = "SELECT Section.sectionId, ( CASE WHEN sectionNumber = 0 THEN Book.coverImage WHEN BookImage.url IS NULL THEN (SELECT url from BookImage WHERE sectionId<=Section.sectionId AND bookId = Book.bookId ORDER BY sectionId DESC) ELSE BookImage.url END ) AS url FROM Section, Book LEFT OUTER JOIN BookImage ON BookImage.sectionId = Section.sectionId WHERE Section.bookId = Book.bookId AND Section.bookId = ? AND Section.sectionId = ? ORDER BY sectionNumber";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(bookId),String.valueOf(sectionId)});

        String url = null;
        if(cursor.moveToNext()){
            url = cursor.getString(cursor.getColumnIndex("url"));
            System.out.println("url = " + url);
        }

        return url;
    }

    /**
     * GROUP BY visits each localPath once. Every Download row pointing at a file that no longer
     * exists is deleted, for all accounts.
     */
    public static void checkDownloadList() {
        System.out.println("DBHelper.checkDownloadList");
        SQLiteDatabase db = self.getWritableDatabase();
        String sql = "SELECT localPath FROM Download GROUP BY localPath";
        Cursor cursor = db.rawQuery(sql,null);
        String localPath;
        while (cursor.moveToNext()){
            localPath = cursor.getString(cursor.getColumnIndex("localPath"));
            System.out.println("localPath = " + localPath);
            File file = new File(localPath);
            if(!file.exists()){
                db.delete("Download", "localPath = ?", new String[]{localPath});
            }
        }
    }

    /**
     * Converts a product array straight into models without touching the database. optInt makes a
     * missing id 0, a missing text field becomes "", and a null array gives an empty list.
     */
    public static ArrayList<Product> getProducts(JSONArray array) {
        ArrayList<Product> products = new ArrayList<>();
        JSONObject jsonObject;
        Product product;
        if(array != null){
            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.optJSONObject(i);
                product = new Product();
                product.id = jsonObject.optInt("id");
                product.title = jsonObject.optString("title");
                product.descriptor = jsonObject.optString("descriptor");
                product.amount = jsonObject.optString("amount");
                product.productId = jsonObject.optString("productId");
                products.add(product);
            }
        }

        return products;
    }


    /**
     * Returns the first stored cover path for the book, or null when none was saved.
     */
    public static String getBookImagePath(int bookId) {
        String bookCoverImage = null ;
        SQLiteDatabase db = self.getReadableDatabase();
        String sql = "SELECT bookCoverImage FROM BookCover WHERE  bookId = ? ;";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(bookId)});

        if(cursor.moveToNext()){
            bookCoverImage = cursor.getString(cursor.getColumnIndex("bookCoverImage"));
            System.out.println("path = " + bookCoverImage);
        }
        return bookCoverImage;
    }

    /**
     * Adds a row on every call. Nothing here removes earlier rows for the same bookId, so
     * getBookImagePath returns whichever row SQLite yields first.
     */
    public static void saveBookImagePath(int bookId, String bookCoverImage) {
        SQLiteDatabase db = self.getWritableDatabase();
        String sql = "INSERT INTO BookCover (bookId, bookCoverImage)VALUES (?,?); ";
        db.execSQL(sql,new String[]{String.valueOf(bookId),bookCoverImage});
    }
}
