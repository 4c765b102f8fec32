/*
 * Stores and reads image records in the SQLite table tb_image. The static createTable and upgrade
 * methods build the schema. Each instance method takes a database from the shared BaseHelper
 * instance, runs its statement, and hands the database back through closeSQLiteDatabase. Writes go
 * through a transactional batch INSERT OR REPLACE keyed on code, or through single-row updates of
 * version or state. Every read funnels into getImages, which maps each cursor row with
 * cursorToBean; list queries skip names ending in .tj and several split rows by whether group_code
 * equals one fixed literal.
 */
package com.ixtafen.color.crystal.tinting.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixtafen.color.crystal.tinting.database.obj.SvgInfoBean;

import java.util.ArrayList;
import java.util.List;

public class SvgInfoHelper {

    private static final String TABLE_NAME = "tb_image";
    private static final String CODE = "code";
    private static final String NAME = "name";
    private static final String PATH = "path";
    private static final String TYPE = "type";
    private static final String STATE = "state";
    private static final String CHANGE_TIME = "change_time";
    private static final String PRICE = "price";
    private static final String COLOR_GROUP_SIZE = "color_group_size";
    private static final String LAYER_NUM = "layer_num";
    private static final String CIRCLE_NUM = "circle_num";
    private static final String INDEX_PATH = "index_path";
    private static final String GROUP_CODE = "group_code";
    /**
     * This is not a column: it is the suffix used as the LIKE pattern %.tj, so the list queries
     * skip any name that ends with it.
     */
    private static final String FILE_TYPE_TJ = ".tj";
    private static final String IMG_VERSION = "version";
    private static final String SHOW_AT = "showAt";
    private static final String NEW_SHOW_TIME = "new_show_time";
    private static final String IS_SHOWED = "is_showed";

    /**
     * Lazily created singleton; the constructor sets no state, so callers share nothing but the
     * BaseHelper database.
     */
    private static SvgInfoHelper instance;

    /**
     * Creates the helper on the first call and returns that same instance afterwards.
     */
    public static SvgInfoHelper getInstance() {
        if (instance == null) {
            synchronized (SvgInfoHelper.class) {
                instance = new SvgInfoHelper();
            }
        }
        return instance;
    }

    private SvgInfoHelper() {
    }

    /**
     * Builds the full current schema, including new_show_time and is_showed, so a newly created
     * table needs no upgrade step. code is the primary key, which is what lets INSERT OR REPLACE
     * overwrite an existing row.
     */
    public static void createTable(SQLiteDatabase db) {
        final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
                CODE + "  varchar(36) PRIMARY KEY, " +
                NAME + "  varchar(36), " +
                PATH + "  varchar(255)," +
                GROUP_CODE + "  varchar(36)," +
                INDEX_PATH + "  varchar(255)," +
                CIRCLE_NUM + "  INTEGER," +
                LAYER_NUM + "  INTEGER," +
                COLOR_GROUP_SIZE + "  ," +
                TYPE + "  INTEGER," +
                PRICE + "  REAT," +
                STATE + "  INTEGER," +
                IMG_VERSION + "  INTEGER default 0," +
                SHOW_AT + "  INTEGER default 0, " +
                NEW_SHOW_TIME + "  LONG default 0, " +
                IS_SHOWED + "  INTEGER default 0, " +

                CHANGE_TIME + "  varchar(19));";

        db.execSQL(CREATE_TABLE);
    }

    /**
     * Adds the two columns that version 2 introduced, each defaulting to 0, so existing rows read
     * as not shown and with no new-show time. Example: oldVersion 1 runs both ALTERs; oldVersion 2
     * or higher changes nothing.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            db.execSQL("Alter table " + TABLE_NAME + " add column " + NEW_SHOW_TIME + "  LONG  default 0   ");
            db.execSQL("Alter table " + TABLE_NAME + " add column " + IS_SHOWED + "  INTEGER  default 0   ");
        }
    }

    /**
     * Each query below pairs this call with closeSQLiteDatabase once it has finished with its
     * cursor.
     */
    private SQLiteDatabase getSQLiteDatabase() {
        return BaseHelper.Companion.getINSTANCE().getSQLiteDatabase();
    }

    private void closeSQLiteDatabase(SQLiteDatabase database) {
        BaseHelper.Companion.getINSTANCE().closeSQLiteDatabase(database);
    }

    /**
     * Returns true when a row with this code exists, by testing whether the cursor has a first
     * row; it also returns false when no database is available.
     */
    private boolean isExist(String code) {
        boolean result = false;
        SQLiteDatabase db = getSQLiteDatabase();
        if (db != null) {
            final String sql = "SELECT " + CODE + " FROM " + TABLE_NAME + "  WHERE  " + CODE + "=? ";
            Cursor cursor = db.rawQuery(sql, new String[]{code});
            if (cursor != null) {
                result = cursor.moveToFirst();
                cursor.close();
            }
            closeSQLiteDatabase(db);
        }
        return result;
    }

    /**
     * Writes all beans in one transaction, so either every row is stored or, on an SQLException,
     * none are and the method returns false. A null or empty list returns false without opening
     * the database. SQLite's REPLACE deletes a conflicting row before inserting, so columns not
     * listed in the statement, such as price or circle_num, revert to their default or NULL for a
     * code that already existed.
     */
    public boolean insertOrUpSvgInfos(List<SvgInfoBean> svgInfoBeans) {
        boolean result = false;
        if (svgInfoBeans != null && svgInfoBeans.size() > 0) {
            SQLiteDatabase db = getSQLiteDatabase();
            if (db != null) {
                try {
                    String sql = getInsertOrReplaceSql();
                    db.beginTransaction();
                    for (SvgInfoBean svgInfoBean : svgInfoBeans) {
                        // Values must stay in the same order as the column list in
                        // getInsertOrReplaceSql. isShowed is stored as 1 or 0, matching the ==1
                        // test in cursorToBean.
                        Object[] objects = {
                                svgInfoBean.getCode(),
                                svgInfoBean.name,
                                svgInfoBean.getPath(),
                                svgInfoBean.getIndexPath(),
                                svgInfoBean.getGroupCode(),
                                svgInfoBean.getType(),
                                svgInfoBean.getState(),

                                svgInfoBean.getVersion(),
                                svgInfoBean.showAt,
                                svgInfoBean.newShowTime,
                                svgInfoBean.isShowed ? 1 : 0,

                                svgInfoBean.changeTime
                        };
                        db.execSQL(sql, objects);
                    }
                    // Success is marked only after every row has been executed; if any execSQL
                    // throws, this is skipped and ending the transaction rolls the batch back.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    result = true;
                } catch (SQLException e) {
                    // result stays false
                } finally {
                    // The transaction is still open here only after an exception, so ending it
                    // performs the rollback before the database is handed back.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    closeSQLiteDatabase(db);
                }
            }
        }
        return result;
    }

    /**
     * Maps a bean to column values but sets change_time to the current time, not to the bean's own
     * value; new_show_time and is_showed are not included.
     */
    private ContentValues beanToContentValue(SvgInfoBean svgInfoBean) {
        ContentValues values = new ContentValues();
        values.put(CODE, svgInfoBean.getCode());
        values.put(NAME, svgInfoBean.name);
        values.put(PATH, svgInfoBean.getPath());
        values.put(TYPE, svgInfoBean.getType());
        values.put(STATE, svgInfoBean.getState());
        values.put(INDEX_PATH, svgInfoBean.getIndexPath());
        values.put(GROUP_CODE, svgInfoBean.getGroupCode());
        values.put(IMG_VERSION, svgInfoBean.getVersion());
        values.put(CHANGE_TIME, System.currentTimeMillis());
        values.put(SHOW_AT, svgInfoBean.showAt);
        return values;
    }

    /**
     * Twelve placeholders, one for each listed column in this order; the object arrays built in
     * insertOrUpSvgInfos depend on that order.
     */
    private String getInsertOrReplaceSql() {
        return "INSERT OR REPLACE INTO " + TABLE_NAME + " (" +
                CODE + "," +
                NAME + "," +
                PATH + "," +
                INDEX_PATH + "," +
                GROUP_CODE + "," +
                TYPE + "," +
                STATE + "," +
                IMG_VERSION + "," +
                SHOW_AT + "," +
                NEW_SHOW_TIME + "," +
                IS_SHOWED + "," +
                CHANGE_TIME + ")" +
                "VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
    }


    /**
     * Updates only the version and change_time of the row with this code; an unknown code updates
     * no rows and nothing reports it.
     */
    public void changeVersion(String code, int version) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put(IMG_VERSION, version);
            values.put(CHANGE_TIME, System.currentTimeMillis());
            db.update(TABLE_NAME, values, CODE + "=?", new String[]{code});
            closeSQLiteDatabase(db);
        }
    }

    /**
     * Same pattern as changeVersion, applied to state.
     */
    public void changeState(String code, int state) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put(STATE, state);
            values.put(CHANGE_TIME, System.currentTimeMillis());
            db.update(TABLE_NAME, values, CODE + "=?", new String[]{code});
            closeSQLiteDatabase(db);
        }
    }

    /**
     * Reads columns by name, so it works with any SELECT * on this table. is_showed becomes true
     * only for the value 1, and change_time comes back as a string.
     */
    private SvgInfoBean cursorToBean(Cursor cursor) {
        SvgInfoBean bean = new SvgInfoBean();
        bean.setCode(cursor.getString(cursor.getColumnIndex(CODE)));
        bean.name = cursor.getString(cursor.getColumnIndex(NAME));
        bean.setPath(cursor.getString(cursor.getColumnIndex(PATH)));
        bean.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
        bean.setState(cursor.getInt(cursor.getColumnIndex(STATE)));
        bean.setChangeTime(cursor.getString(cursor.getColumnIndex(CHANGE_TIME)));
        bean.setIndexPath(cursor.getString(cursor.getColumnIndex(INDEX_PATH)));
        bean.setGroupCode(cursor.getString(cursor.getColumnIndex(GROUP_CODE)));
        bean.setVersion(cursor.getInt(cursor.getColumnIndex(IMG_VERSION)));
        bean.showAt = cursor.getLong(cursor.getColumnIndex(SHOW_AT));
        bean.isShowed = cursor.getInt(cursor.getColumnIndex(IS_SHOWED)) == 1;
        bean.newShowTime = cursor.getLong(cursor.getColumnIndex(NEW_SHOW_TIME));
        return bean;
    }

    /**
     * Loads every matching row and returns the first, or null when none match.
     */
    private SvgInfoBean getFirstImage(final String sql, final String... selectionArgs) {
        List<SvgInfoBean> beanList = getImages(sql, selectionArgs);
        if (beanList.size() > 0) return beanList.get(0);
        return null;
    }

    /**
     * Shared query runner: it returns an empty list rather than null when no database is available
     * or no row matches. The cursor is fully read and closed before the database is handed back.
     */
    private List<SvgInfoBean> getImages(final String sql, final String... selectionArgs) {
        List<SvgInfoBean> infoBeans = new ArrayList<>();
        SQLiteDatabase db = getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SvgInfoBean bean = cursorToBean(cursor);
                    infoBeans.add(bean);
                }
                cursor.close();
            }
            closeSQLiteDatabase(db);
        }
        return infoBeans;
    }

    public SvgInfoBean getImageByCode(String code) {
        final String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + CODE + "=?";
        return getFirstImage(sql, code);
    }

    /**
     * Returns the rows of one group whose name does not end in .tj, in table order because there
     * is no ORDER BY.
     */
    public List<SvgInfoBean> getImageGroupsByGroupCode(String code) {
        final String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " +
                NAME + " NOT LIKE ? " + " AND " + GROUP_CODE + "=?";
        return getImages(sql, "%" + FILE_TYPE_TJ, code);
    }

    /**
     * All non-.tj rows, highest showAt first.
     */
    public List<SvgInfoBean> getImages() {
        final String sql = "Select * From " + TABLE_NAME +
                " WHERE " + NAME + " NOT LIKE ? " +
                "  ORDER BY " + SHOW_AT + " DESC";
        return getImages(sql, "%" + FILE_TYPE_TJ);
    }

    /**
     * Paging by time: only rows with showAt strictly below time are returned. Example: with rows
     * at showAt 900, 1000 and 1200, time 1000 returns just the 900 row, so passing the last seen
     * showAt fetches the next older batch.
     */
    public List<SvgInfoBean> getImages(long time) {
        final String sql = "Select * From " + TABLE_NAME +
                " WHERE " + NAME + " NOT LIKE ? " + " AND " + SHOW_AT + "<? " +
                " ORDER BY " + SHOW_AT + " DESC";
        return getImages(sql, "%" + FILE_TYPE_TJ, String.valueOf(time));
    }

    /**
     * Matches rows with is_showed 0, new_show_time 0, the fixed group code and showAt above
     * minTime. Results come oldest first, at most limit rows, with the offset fixed at 0. Example:
     * minTime 500 and limit 3 return the first three such rows with showAt above 500, in ascending
     * order.
     */
    public List<SvgInfoBean> getNewDefaultImages(long minTime, int limit) {
        final String sql = "Select * From " + TABLE_NAME +
                " WHERE " + NAME + " NOT LIKE ? " + " AND " + IS_SHOWED + "=? " + " AND " +
                SHOW_AT + ">? " + " AND " + NEW_SHOW_TIME + "=? " + " AND " + GROUP_CODE + "=? " +
                " ORDER BY " + SHOW_AT + " ASC " + " LIMIT  ? " + " OFFSET " + " ? ";
        return getImages(sql, "%" + FILE_TYPE_TJ, String.valueOf(0), String.valueOf(minTime),
                String.valueOf(0), "0000-0000-0000-0000", String.valueOf(limit), String.valueOf(0));
    }

    /**
     * Rows already marked shown (is_showed 1) in the fixed group with a new_show_time above 0,
     * most recent new_show_time first and with no limit.
     */
    public List<SvgInfoBean> getNewShowedDefaultImages() {
        final String sql = "Select * From " + TABLE_NAME +
                " WHERE " + NAME + " NOT LIKE ? " + " AND " + IS_SHOWED + "=? " + " AND " +
                NEW_SHOW_TIME + ">? " + " AND " + GROUP_CODE + "=? " +
                " ORDER BY " + NEW_SHOW_TIME + " DESC";
        return getImages(sql, "%" + FILE_TYPE_TJ, String.valueOf(1), String.valueOf(0), "0000-0000-0000-0000");
    }

    /**
     * Fixed-group rows whose new_show_time is still 0, with showAt strictly between minTime and
     * maxTime, newest first and capped at limit. Example: minTime 100 and maxTime 200 keep showAt
     * 150 but drop 100 and 200.
     */
    public List<SvgInfoBean> getDefaultImages(long minTime, long maxTime, int limit) {
        final String sql = "Select * From " + TABLE_NAME +
                " WHERE " + NAME + " NOT LIKE ? " + " AND " + NEW_SHOW_TIME + "=? " + " AND " +
                SHOW_AT + ">? " + " AND " + SHOW_AT + "<?" + " AND " + GROUP_CODE + "=? " +
                " ORDER BY " + SHOW_AT + " DESC " + " LIMIT  ? " + " OFFSET " + " ? ";
        return getImages(sql, "%" + FILE_TYPE_TJ, String.valueOf(0), String.valueOf(minTime),
                String.valueOf(maxTime), "0000-0000-0000-0000", String.valueOf(limit), String.valueOf(0));
    }

    /**
     * Same filter as the range version but with only an upper bound on showAt and no limit.
     */
    public List<SvgInfoBean> getDefaultImages(long time) {
        final String sql = "Select * From " + TABLE_NAME +
                " WHERE " + NAME + " NOT LIKE ? " + " AND " + NEW_SHOW_TIME + "=? "+ " AND " +
                SHOW_AT + "<? " + " AND " + GROUP_CODE + "=? " +
                " ORDER BY " + SHOW_AT + " DESC";
        return getImages(sql, "%" + FILE_TYPE_TJ, String.valueOf(0), String.valueOf(time), "0000-0000-0000-0000");
    }

    /**
     * Rows whose group code differs from the fixed literal, with showAt strictly below time,
     * newest first.
     */
    public List<SvgInfoBean> getThemeImages(long time) {
        final String sql = "Select * From " + TABLE_NAME +
                " WHERE " + NAME + " NOT LIKE ? " + " AND " + SHOW_AT + "<?" + " AND " +
                GROUP_CODE + "!=? " +
                " ORDER BY " + SHOW_AT + " DESC";
        return getImages(sql, "%" + FILE_TYPE_TJ, String.valueOf(time), "0000-0000-0000-0000");
    }

    /**
     * Same group filter without the time bound.
     */
    public List<SvgInfoBean> getThemeImages() {
        final String sql = "Select * From " + TABLE_NAME +
                " WHERE " + NAME + " NOT LIKE ? " + " AND " +
                GROUP_CODE + "!=? " +
                " ORDER BY " + SHOW_AT + " DESC";
        return getImages(sql, "%" + FILE_TYPE_TJ, "0000-0000-0000-0000");
    }
}
