/*
 * Stores one game record per code in the SQLite table tb_game_config and reads records back as
 * PlayInfoBean objects. The single lazily made instance asks the shared BaseHelper for a database
 * at each call and hands it back through closeSQLiteDatabase when done. When no database is
 * returned, the call does nothing, and reads give an empty list or null. All reads pass through
 * getGameConfigs and cursorToBean, while each insert and update stamps change_time with the
 * current epoch milliseconds, which the listing queries sort on newest first. The table must
 * exist, made by createTable, before any other method runs.
 */
package com.ixtafen.color.crystal.tinting.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixtafen.color.crystal.tinting.database.obj.PlayInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏记录数据表 tb_game_config 的读写
 */
public class PlayInfoHelper {

    //数据表
    private static final String TABLE_NAME = "tb_game_config";
    /**
     * Column names are reused verbatim by createTable, the queries, cursorToBean and
     * beanToContentValue, so a renamed value no longer matches the columns of tables created
     * earlier.
     */
    private static final String CODE = "code";
    private static final String STATE = "state";
    private static final String CIRCLE_NUM = "circle_num";
    private static final String INDEX_PATH = "index_path";
    private static final String SHARE_PATH = "share_path";
    private static final String IMAGE_CODE = "image_code";
    private static final String COLORS = "colors";
    private static final String BG_COLOR = "bgColor";
    private static final String BG_IMAGE = "bgImage";
    private static final String BG_GRADIENT_HEAD = "bgGradient_head";
    private static final String BG_GRADIENT_FOOT = "bgGradient_foot";
    private static final String BG_TYPE = "bgType";
    private static final String PATH = "path";
    private static final String GAME_TIME = "game_time";
    private static final String GAME_PROGRESS = "game_progress";
    private static final String FIRST_TIME = "first_time";
    private static final String CHANGE_TIME = "change_time";

    /**
     * Set lazily by getInstance and never cleared.
     */
    private static PlayInfoHelper instance;

    private PlayInfoHelper() {
    }

    /**
     * Each method that gets a database from getSQLiteDatabase passes it back here once its work is
     * done and any cursor is closed.
     */
    private void closeSQLiteDatabase(SQLiteDatabase sqLiteDatabase) {
        BaseHelper.Companion.getINSTANCE().closeSQLiteDatabase(sqLiteDatabase);
    }

    /**
     * Builds the table with code as the primary key, so two rows can never share a code, while
     * image_code and the other columns may repeat.
     */
    public static void createTable(SQLiteDatabase db) {
        String command = "CREATE TABLE " + TABLE_NAME + " ("
                + CODE + "  varchar(36) PRIMARY KEY, "
                + STATE + "  INTEGER, "
                + CIRCLE_NUM + "  INTEGER , "
                + INDEX_PATH + " varchar(255) , "
                + SHARE_PATH + "  varchar(255) , "
                + IMAGE_CODE + "  varchar(36) , "
                + COLORS + "  varchar(255) , "
                + BG_COLOR + "  varchar(9) , "
                + BG_IMAGE + "  varchar(255) , "
                + BG_GRADIENT_HEAD + "  varchar(9) , "
                + BG_GRADIENT_FOOT + "  varchar(9) , "
                + BG_TYPE + "  INTEGER , "
                + PATH + "  varchar(255) , "
                + GAME_TIME + "  INTEGER , "
                + GAME_PROGRESS + "  REAL , "
                + FIRST_TIME + "  varchar(19) , "
                + CHANGE_TIME + "  varchar(19) ); ";
        db.execSQL(command);
    }

    /**
     * 外部获取
     */
    public static PlayInfoHelper getInstance() {
        // Creates the instance on the first call; later calls return the same one.
        if (instance == null) {
            synchronized (PlayInfoHelper.class) {
                instance = new PlayInfoHelper();
            }
        }
        return instance;
    }

    private SQLiteDatabase getSQLiteDatabase() {
        return BaseHelper.Companion.getINSTANCE().getSQLiteDatabase();
    }

    /**
     * 已经存在
     *
     * @param code
     * @return true    存在
     */
    private boolean isExist(String code) {
        boolean isExist = false;
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
        if (sqLiteDatabase != null) {
            // Only the code column is selected, since presence is all that is checked.
            String sql = "SELECT " + CODE + " FROM " + TABLE_NAME + " " + " WHERE  code=? ";
            Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{code});
            if (cursor != null) {
                // moveToFirst returns true only when at least one row matched.
                isExist = cursor.moveToFirst();
                cursor.close();
            }
            closeSQLiteDatabase(sqLiteDatabase);
        }
        return isExist;
    }

    /**
     * Reads each column by name from the cursor's current row. The cursor must come from a SELECT
     * * on this table, because getColumnIndex returns -1 for a missing column and the getter then
     * fails.
     */
    private PlayInfoBean cursorToBean(Cursor cursor) {
        PlayInfoBean bean = new PlayInfoBean();
        bean.setCode(cursor.getString(cursor.getColumnIndex(CODE)));
        bean.setState(cursor.getInt(cursor.getColumnIndex(STATE)));
        bean.setCircleNum(cursor.getInt(cursor.getColumnIndex(CIRCLE_NUM)));
        bean.setImageCode(cursor.getString(cursor.getColumnIndex(IMAGE_CODE)));
        bean.setColors(cursor.getString(cursor.getColumnIndex(COLORS)));
        bean.setBgColor(cursor.getString(cursor.getColumnIndex(BG_COLOR)));
        bean.setBgImage(cursor.getString(cursor.getColumnIndex(BG_IMAGE)));
        bean.setBgGradient_head(cursor.getString(cursor.getColumnIndex(BG_GRADIENT_HEAD)));
        bean.setBgGradient_foot(cursor.getString(cursor.getColumnIndex(BG_GRADIENT_FOOT)));
        bean.setBgType(cursor.getInt(cursor.getColumnIndex(BG_TYPE)));
        bean.setGameTime(cursor.getInt(cursor.getColumnIndex(GAME_TIME)));
        // game_progress is a REAL column and is read back as a float.
        bean.setGameProgress(cursor.getFloat(cursor.getColumnIndex(GAME_PROGRESS)));
        bean.setIndexPath(cursor.getString(cursor.getColumnIndex(INDEX_PATH)));
        bean.setSharePath(cursor.getString(cursor.getColumnIndex(SHARE_PATH)));
        bean.setPath(cursor.getString(cursor.getColumnIndex(PATH)));
        bean.setFirstTime(cursor.getString(cursor.getColumnIndex(FIRST_TIME)));
        bean.setChangeTime(cursor.getString(cursor.getColumnIndex(CHANGE_TIME)));
        return bean;
    }

    /**
     * 查询结果的第一条, 没有时返回 null
     *
     * @param sql
     * @param args
     * @return
     */
    private PlayInfoBean getFirstGameConfig(String sql, String... args) {
        List<PlayInfoBean> beans = getGameConfigs(sql, args);
        // The list is never null, so both an empty result and an unavailable database come back as
        // null here.
        return beans.size() > 0 ? beans.get(0) : null;
    }

    /**
     * 执行查询并转换全部结果
     *
     * @param sql
     * @param args
     * @return
     */
    private List<PlayInfoBean> getGameConfigs(String sql, String... args) {
        // Starts empty, so the caller gets an empty list rather than null when the database is
        // unavailable or nothing matches.
        List<PlayInfoBean> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
        if (sqLiteDatabase != null) {
            // args bind to the ? placeholders in order; with no args, the query runs as written.
            Cursor cursor = sqLiteDatabase.rawQuery(sql, args);
            if (cursor != null) {
                // The cursor starts before the first row, so this loop visits each row once, in
                // the query's order.
                while (cursor.moveToNext()) {
                    list.add(cursorToBean(cursor));
                }
                cursor.close();
            }
            closeSQLiteDatabase(sqLiteDatabase);
        }
        return list;
    }

    /**
     * 转换为 数据表数据
     *
     * @param bean
     * @return
     */
    private ContentValues beanToContentValue(PlayInfoBean bean) {
        // Copies every column from the bean, including code as the primary key.
        ContentValues values = new ContentValues();
        values.put(CODE, bean.getCode());
        values.put(STATE, bean.getState());

        values.put(CIRCLE_NUM, bean.getCircleNum());
        values.put(IMAGE_CODE, bean.getImageCode());

        values.put(COLORS, bean.getColors());
        values.put(BG_COLOR, bean.getBgColor());
        values.put(BG_IMAGE, bean.getBgImage());
        values.put(BG_GRADIENT_HEAD, bean.getBgGradient_head());
        values.put(BG_GRADIENT_FOOT, bean.getBgGradient_foot());
        values.put(BG_TYPE, bean.getBgType());
        values.put(GAME_TIME, bean.getGameTime());
        values.put(GAME_PROGRESS, bean.getGameProgress());

        values.put(INDEX_PATH, bean.getIndexPath());
        values.put(SHARE_PATH, bean.getSharePath());
        values.put(PATH, bean.getPath());

        // Both times are set to now in epoch milliseconds, whatever the bean carries, so
        // first_time records when the row was inserted. In these varchar columns the values are
        // kept as 13-digit text, which still sorts in time order.
        values.put(FIRST_TIME, System.currentTimeMillis());
        values.put(CHANGE_TIME, System.currentTimeMillis());

        return values;
    }

    /**
     * 添加 数据
     *
     * @param bean 需要 code 字段
     */
    public void addGameConfig(PlayInfoBean bean) {
        // A row that already has this code is left unchanged, so adding a duplicate neither
        // updates it nor throws; use the change methods, or delete first. isExist gets and hands
        // back its own database before this block gets another.
        if (!isExist(bean.code)) {
            SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
            if (sqLiteDatabase != null) {
                sqLiteDatabase.insert(TABLE_NAME, null, beanToContentValue(bean));
                closeSQLiteDatabase(sqLiteDatabase);
            }
        }
    }

    /**
     * 清除数据 用户指定删除
     *
     * @param code
     */
    public void delGameConfig(String code) {
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
        if (sqLiteDatabase != null) {
            String where = CODE + "=?";
            // Removes the row whose code matches; an unknown code removes nothing.
            sqLiteDatabase.delete(TABLE_NAME, where, new String[]{code});
            closeSQLiteDatabase(sqLiteDatabase);
        }
    }

    /**
     * 改变游戏状态全局记录
     *
     * @param code
     * @param state
     */
    public void changeState(String code, int state) {
        // Only state and change_time change; a code with no row updates nothing, and no row is
        // created.
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
        if (sqLiteDatabase != null) {
            ContentValues cv = new ContentValues();
            cv.put(STATE, state);
            cv.put(CHANGE_TIME, System.currentTimeMillis());
            String where = CODE + "=?";
            sqLiteDatabase.update(TABLE_NAME, cv, where, new String[]{code});
            closeSQLiteDatabase(sqLiteDatabase);
        }
    }

    /**
     * 改变游戏进度记录
     *
     * @param code
     * @param gameProgress
     */
    public void changeGameProgress(String code, float gameProgress) {
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
        if (sqLiteDatabase != null) {
            ContentValues cv = new ContentValues();
            cv.put(GAME_PROGRESS, gameProgress);
            cv.put(CHANGE_TIME, System.currentTimeMillis());
            String where = CODE + "=?";
            sqLiteDatabase.update(TABLE_NAME, cv, where, new String[]{code});
            closeSQLiteDatabase(sqLiteDatabase);
        }
    }

    /**
     * 改变游戏时间记录
     *
     * @param code
     * @param gameTime
     */
    public void changeGameTime(String code, int gameTime) {
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
        if (sqLiteDatabase != null) {
            ContentValues cv = new ContentValues();
            // gameTime replaces the stored INTEGER rather than adding to it.
            cv.put(GAME_TIME, gameTime);
            cv.put(CHANGE_TIME, System.currentTimeMillis());
            String where = CODE + "=?";
            sqLiteDatabase.update(TABLE_NAME, cv, where, new String[]{code});
            closeSQLiteDatabase(sqLiteDatabase);
        }
    }

    /**
     * 改变 index_path, 为空时只更新修改时间
     *
     * @param code
     * @param indexPath
     */
    public void changeIndexPath(String code, String indexPath) {
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
        if (sqLiteDatabase != null) {
            ContentValues cv = new ContentValues();
            // A null or empty indexPath leaves index_path as it was, while change_time below still
            // moves the row to the top of getGameConfigs.
            if (!TextUtils.isEmpty(indexPath)){
                cv.put(INDEX_PATH, indexPath);
            }
            cv.put(CHANGE_TIME, System.currentTimeMillis());
            String where = CODE + "=?";
            sqLiteDatabase.update(TABLE_NAME, cv, where, new String[]{code});
            closeSQLiteDatabase(sqLiteDatabase);
        }
    }

    /**
     * 改变游戏背景颜色
     *
     * @param code
     * @param bgColor
     */
    public void changeBgColor(String code, String bgColor) {
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
        if (sqLiteDatabase != null) {
            ContentValues cv = new ContentValues();
            // bgColor goes into a varchar(9) column, which SQLite does not cap at nine characters.
            cv.put(BG_COLOR, bgColor);
            cv.put(CHANGE_TIME, System.currentTimeMillis());
            String where = CODE + "=?";
            sqLiteDatabase.update(TABLE_NAME, cv, where, new String[]{code});
            closeSQLiteDatabase(sqLiteDatabase);
        }
    }


    /**
     * Looks up by primary key, so at most one row matches; returns null when none does.
     */
    public PlayInfoBean getGameConfigByCode(String code) {
        String sql = "Select * From " + TABLE_NAME + " Where code=? LIMIT 1";
        return getFirstGameConfig(sql, code);
    }

    /**
     * 按修改时间倒序获取全部数据
     *
     * @return
     */
    public List<PlayInfoBean> getGameConfigs() {
        // Sorted by change_time descending, so the most recently inserted or changed record comes
        // first.
        String sql = "Select * From " + TABLE_NAME + " ORDER BY " + CHANGE_TIME + " DESC";
        return getGameConfigs(sql);
    }

    /**
     * 查询到时间最后一个
     * <p>
     * 指定状态 查询时间 最近的一条 数据
     *
     * @return
     */
    public PlayInfoBean getGameConfigByImgCode(String imageCode, int state) {
        // Among rows with this image_code and state, returns the one changed last; several rows
        // can share an image_code because only code is unique.
        String sql = "Select * From "
                + TABLE_NAME + " Where " + IMAGE_CODE + "=? and " + STATE + "=? ORDER BY " + CHANGE_TIME + " DESC LIMIT 1";
        // rawQuery binds only strings, so state goes in as text; the INTEGER column's affinity
        // makes it compare as a number, so 2 matches a stored 2.
        return getFirstGameConfig(sql, imageCode, String.valueOf(state));
    }

    /**
     * 查询到时间最后一个
     * 指定 image_code 查询时间 最近的一条 数据
     *
     * @return
     */
    public PlayInfoBean getGameConfigByImgCode(String imageCode) {
        String sql = "Select * From " + TABLE_NAME + " "
                + " Where " + IMAGE_CODE + "=? "
                + " ORDER BY " + CHANGE_TIME + " DESC "
                + " LIMIT 1";
        // Works like the state overload without the state filter, and gives null when no row has
        // this image_code.
        return getFirstGameConfig(sql, imageCode);
    }

}
