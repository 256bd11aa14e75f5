/*
 * Keeps three unrelated kinds of local records in one SQLite database: city search keywords,
 * recently used addresses, and downloaded audio packages per scenic area. Every public method goes
 * through getDb, which lazily builds a single shared open helper on the application context and
 * returns a writable database. Saves are upserts keyed on each table's primary key, so saving the
 * same key again replaces the row and its time, which moves it to the front of the time-descending
 * lists. Each query copies its rows into a new list or model object and closes its cursor before
 * returning.
 */
package com.melritix.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melritix.application.MyApplication;
import com.melritix.model.AddressRecord;
import com.melritix.model.CitySearchRecord;
import com.melritix.model.MyDownload;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：城市搜索历史、最近使用的地址和已下载的景区音频包
 */
public class DownloadDao {

    private static final String DB_NAME = "local_data.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_CITY_SEARCH = "city_search";
    private static final String TABLE_ADDRESS = "address_record";
    private static final String TABLE_MY_DOWNLOAD = "my_download";

    /**
     * Shared by all static methods; it is only read or replaced inside the synchronized getDb.
     */
    private static DbOpenHelper helper;

    private static class DbOpenHelper extends SQLiteOpenHelper {

        /**
         * Kept so getDb can compare it by reference with the current application context and build
         * a new helper if that context has changed.
         */
        final Context context;

        DbOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet. The primary keys make each
            // keyword, address id and area id unique, which the replace-on-conflict saves depend
            // on.
            db.execSQL("CREATE TABLE " + TABLE_CITY_SEARCH
                    + " (keywords TEXT PRIMARY KEY, time INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_ADDRESS
                    + " (id TEXT PRIMARY KEY, name TEXT, latitude TEXT, longitude TEXT, time INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_MY_DOWNLOAD
                    + " (area_id TEXT PRIMARY KEY, area_name TEXT, size INTEGER, path TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Synchronized so two threads calling for the first time cannot each create a helper.
     * getWritableDatabase opens the file, or creates it and calls onCreate, on the calling thread.
     */
    private static synchronized SQLiteDatabase getDb() {
        if (helper == null || helper.context != MyApplication.appContext) {
            helper = new DbOpenHelper(MyApplication.appContext);
        }
        return helper.getWritableDatabase();
    }

    // ==============================城市搜索历史================================

    /**
     * 保存一个搜索关键字（已有的关键字更新为最新）
     */
    public static void insertCitySearch(String keywords) {
        ContentValues values = new ContentValues();
        values.put("keywords", keywords);
        // Stored in milliseconds. queryAllCitySearch sorts on this column, so saving a keyword
        // again moves it back to the top.
        values.put("time", System.currentTimeMillis());
        // CONFLICT_REPLACE deletes any existing row with the same keywords before inserting, so
        // the table never holds duplicate keywords.
        getDb().insertWithOnConflict(TABLE_CITY_SEARCH, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 清空搜索历史
     */
    public static void delAllCitySearch() {
        getDb().delete(TABLE_CITY_SEARCH, null, null);
    }

    /**
     * 全部搜索历史，最近的在前
     */
    public static List<CitySearchRecord> queryAllCitySearch() {
        List<CitySearchRecord> list = new ArrayList<CitySearchRecord>();
        // Only the keywords column is projected, which is why the loop below reads index 0.
        Cursor cursor = getDb().query(TABLE_CITY_SEARCH, new String[] { "keywords" },
                null, null, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(new CitySearchRecord(cursor.getString(0)));
            }
        } finally {
            // Closing in finally releases the cursor even if building a record throws partway
            // through the loop.
            cursor.close();
        }
        return list;
    }

    // ==============================最近使用的地址================================

    /**
     * 保存一个地址（同一id的地址更新为最新）
     */
    public static void saveAddressRecord(AddressRecord record) {
        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("name", record.getName());
        values.put("latitude", record.getLatitude());
        values.put("longitude", record.getLongitude());
        // The time comes from the record, not from the clock, so the caller decides where the
        // address appears in the time-descending list.
        values.put("time", record.getTime());
        getDb().insertWithOnConflict(TABLE_ADDRESS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 全部最近使用的地址，最近的在前
     */
    public static List<AddressRecord> queryAllAddressSearch() {
        List<AddressRecord> list = new ArrayList<AddressRecord>();
        Cursor cursor = getDb().query(TABLE_ADDRESS,
                new String[] { "id", "name", "latitude", "longitude", "time" },
                null, null, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                // These indices follow the projection order above: id, name, latitude, longitude,
                // time. Changing one without the other would misread the columns.
                list.add(new AddressRecord(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getLong(4)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // ==============================已下载的音频包================================

    private static final String[] DOWNLOAD_COLUMNS = { "area_id", "area_name", "size", "path", "time" };

    /**
     * The indices follow DOWNLOAD_COLUMNS, and both download queries project that array, so the
     * two must stay in the same order.
     */
    private static MyDownload readMyDownload(Cursor cursor) {
        return new MyDownload(cursor.getString(0), cursor.getString(1), cursor.getLong(2),
                cursor.getString(3), cursor.getLong(4));
    }

    /**
     * 保存一个下载完成的音频包（同一景区的更新为最新）
     */
    public static void saveMyDownload(MyDownload download) {
        ContentValues values = new ContentValues();
        values.put("area_id", download.getAreaId());
        values.put("area_name", download.getAreaName());
        values.put("size", download.getSize());
        values.put("path", download.getPath());
        values.put("time", download.getTime());
        // Keyed on area_id, so downloading the same area again overwrites its size, path and time
        // instead of adding a row.
        getDb().insertWithOnConflict(TABLE_MY_DOWNLOAD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 删除某个景区的音频包记录
     */
    public static void delMyDownload(String areaId) {
        // The area id is bound as a parameter. An id with no row deletes nothing and raises no
        // error.
        getDb().delete(TABLE_MY_DOWNLOAD, "area_id = ?", new String[] { areaId });
    }

    /**
     * 全部已下载的音频包，最近的在前
     */
    public static List<MyDownload> queryAllMyDownload() {
        List<MyDownload> list = new ArrayList<MyDownload>();
        Cursor cursor = getDb().query(TABLE_MY_DOWNLOAD, DOWNLOAD_COLUMNS,
                null, null, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(readMyDownload(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 某个景区的音频包，没有下载过时为null
     */
    public static MyDownload queryMyDownload(String areaId) {
        Cursor cursor = getDb().query(TABLE_MY_DOWNLOAD, DOWNLOAD_COLUMNS,
                "area_id = ?", new String[] { areaId }, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // The finally block still closes the cursor before this value reaches the caller.
                return readMyDownload(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }
}
