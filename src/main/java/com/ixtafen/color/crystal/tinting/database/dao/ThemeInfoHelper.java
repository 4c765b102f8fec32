/*
 * Stores and reads theme group records in the SQLite table tb_image_group. createTable builds the
 * schema. insertOrUpThemeInfos writes a batch in one transaction with INSERT OR REPLACE keyed on
 * code, and changeLanguage updates a single row. The two public getImageGroups queries read rows
 * newest createdAt first through a shared runner. Each method takes a database from the shared
 * BaseHelper instance and returns it through closeSQLiteDatabase; while mapping rows, cursorToBean
 * also checks the file system for each group's image.
 */
package com.ixtafen.color.crystal.tinting.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixtafen.color.crystal.tinting.base.MainApplication;
import com.ixtafen.color.crystal.tinting.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.tinting.utils.EWPathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeInfoHelper {

    private static final String TABLE_NAME = "tb_image_group";
    private static final String CODE = "code";
    private static final String NAME = "name";
    private static final String LANGUAGE = "nameLanguage";
    private static final String TITLE = "title";
    private static final String IMAGE = "img";
    private static final String BG_COLOR = "bgColor";
    private static final String BT_COLOR = "btColor";
    private static final String CREATE_AT = "createdAt";
    private static final String UPDATE_AT = "updatedAt";

    /**
     * Lazily created singleton with no per-instance state.
     */
    private static ThemeInfoHelper instance;

    public static ThemeInfoHelper getInstance() {
        if (instance == null) {
            synchronized (ThemeInfoHelper.class) {
                instance = new ThemeInfoHelper();
            }
        }
        return instance;
    }

    /**
     * code is the primary key. The img and updatedAt columns exist, but the batch insert does not
     * write them.
     */
    public static void createTable(SQLiteDatabase db) {
        final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
                CODE + "  varchar(36) PRIMARY KEY, " +
                NAME + "  varchar(36) , " +
                LANGUAGE + "  varchar(255) , " +
                IMAGE + "  varchar(255) , " +
                TITLE + "  varchar(36) , " +
                BG_COLOR + "  varchar(9) , " +
                BT_COLOR + "  varchar(9) , " +
                CREATE_AT + "  INTEGER , " +
                UPDATE_AT + "  INTEGER " +
                "); ";
        db.execSQL(CREATE_TABLE);
    }

    private SQLiteDatabase getSQLiteDatabase() {
        return BaseHelper.Companion.getINSTANCE().getSQLiteDatabase();
    }

    private void closeSQLiteDatabase(SQLiteDatabase database) {
        BaseHelper.Companion.getINSTANCE().closeSQLiteDatabase(database);
    }

    /**
     * True when a row with this code exists; it also returns false when no database is available.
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
     * All-or-nothing batch: an SQLException leaves no rows written and returns false, and a null
     * or empty list returns false without opening the database. For a code that already exists,
     * REPLACE deletes the old row first, so its img and updatedAt revert to NULL.
     */
    public boolean insertOrUpThemeInfos(List<ThemeInfoBean> themeInfoBeans) {
        boolean result = false;
        if (themeInfoBeans != null && themeInfoBeans.size() > 0) {
            SQLiteDatabase db = getSQLiteDatabase();
            if (db != null) {
                try {
                    String sql = getInsertOrReplaceSql();
                    db.beginTransaction();
                    for (ThemeInfoBean themeInfoBean : themeInfoBeans) {
                        // The order must match the column list in getInsertOrReplaceSql, where
                        // btColor comes before bgColor.
                        Object[] objects = {
                                themeInfoBean.getCode(),
                                themeInfoBean.getName(),
                                themeInfoBean.getNameLanguage(),
                                themeInfoBean.getTitle(),
                                themeInfoBean.getCreatedAt(),
                                themeInfoBean.getBtColor(),
                                themeInfoBean.getBgColor()
                        };
                        db.execSQL(sql, objects);
                    }
                    // Commit is marked only after every row has succeeded. On an exception, the
                    // finally block ends the still-open transaction, which rolls it back.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    result = true;
                } catch (SQLException e) {
                    // result stays false
                } finally {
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
     * Unlike the batch insert, this mapping includes updatedAt; it sets no img value.
     */
    private ContentValues beanToContentValue(ThemeInfoBean themeInfoBean) {
        ContentValues values = new ContentValues();
        values.put(CODE, themeInfoBean.getCode());
        values.put(NAME, themeInfoBean.getName());
        values.put(LANGUAGE, themeInfoBean.getNameLanguage());
        values.put(TITLE, themeInfoBean.getTitle());
        values.put(BG_COLOR, themeInfoBean.getBgColor());
        values.put(BT_COLOR, themeInfoBean.getBtColor());
        values.put(CREATE_AT, themeInfoBean.getCreatedAt());
        values.put(UPDATE_AT, themeInfoBean.getUpdatedAt());
        return values;
    }

    /**
     * Seven placeholders for seven columns, in the order that insertOrUpThemeInfos fills them.
     */
    private String getInsertOrReplaceSql() {
        return "INSERT OR REPLACE INTO " + TABLE_NAME + " (" +
                CODE + "," +
                NAME + "," +
                LANGUAGE + "," +
                TITLE + "," +
                CREATE_AT + "," +
                BT_COLOR + "," +
                BG_COLOR + ")" +
                "VALUES(?,?,?,?,?,?,?)";
    }

    /**
     * Sets nameLanguage on the row whose code equals the first argument; no row changes if that
     * code is unknown.
     */
    public void changeLanguage(String languageCode, String newLanguage) {
        SQLiteDatabase db = getSQLiteDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put(LANGUAGE, newLanguage);
            db.update(TABLE_NAME, values, CODE + "=?", new String[]{languageCode});
            closeSQLiteDatabase(db);
        }
    }

    /**
     * isExistImg reflects whether the derived file exists at read time, so it comes from the file
     * system rather than from the table.
     */
    private ThemeInfoBean cursorToBean(Cursor cursor) {
        ThemeInfoBean bean = new ThemeInfoBean();
        bean.setCode(cursor.getString(cursor.getColumnIndex(CODE)));
        bean.setName(cursor.getString(cursor.getColumnIndex(NAME)));
        // The image path is derived from the group name rather than read from the table
        String img = EWPathUtil.getGameResGroupImagePath(MainApplication.CONTEXT, bean.name + ".png");
        bean.isExistImg = new File(img).exists();
        bean.setImg(img);
        bean.setNameLanguage(cursor.getString(cursor.getColumnIndex(LANGUAGE)));
        bean.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
        bean.setBgColor(cursor.getString(cursor.getColumnIndex(BG_COLOR)));
        bean.setBtColor(cursor.getString(cursor.getColumnIndex(BT_COLOR)));
        bean.setCreatedAt(cursor.getLong(cursor.getColumnIndex(CREATE_AT)));
        bean.setUpdatedAt(cursor.getLong(cursor.getColumnIndex(UPDATE_AT)));
        return bean;
    }

    /**
     * Returns an empty list rather than null when no database is available or nothing matches; the
     * cursor is closed before the database is handed back.
     */
    private List<ThemeInfoBean> getImageGroups(final String sql, final String... selectionArgs) {
        List<ThemeInfoBean> groups = new ArrayList<>();
        SQLiteDatabase db = getSQLiteDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ThemeInfoBean bean = cursorToBean(cursor);
                    groups.add(bean);
                }
                cursor.close();
            }
            closeSQLiteDatabase(db);
        }
        return groups;
    }

    /**
     * Paging by creation time: only rows with createdAt strictly below the argument, newest first.
     * Example: with rows created at 10, 20 and 30, an argument of 30 returns 20 then 10.
     */
    public List<ThemeInfoBean> getImageGroups(long createdAt) {
        final String sql = "Select * From " + TABLE_NAME + " WHERE " + CREATE_AT + "<? " + " ORDER BY " + CREATE_AT + " DESC ";
        return getImageGroups(sql, String.valueOf(createdAt));
    }

    /**
     * Passes an empty argument array because this query has no placeholders.
     */
    public List<ThemeInfoBean> getImageGroups() {
        final String sql = "Select * From " + TABLE_NAME + " ORDER BY " + CREATE_AT + " DESC ";
        return getImageGroups(sql, new String[0]);
    }
}
