/*
 * Keeps one row per code in a single table of its own SQLite database and maps RotaInfoBean to and
 * from those rows. Every public method borrows the cached connection through the sQLiteDatabase
 * getter, which raises a shared counter. It then hands the connection back through
 * closeSQLiteDatabase, which lowers the counter and closes the connection at zero; the next getter
 * call reopens it. Writes go either through ContentValues (insertNotExists and the two update
 * methods) or through a positional INSERT OR REPLACE (insertOrUpInfo), and these cover different
 * columns. Every read goes through cursorToBean, which takes its position value from the caller.
 */
package com.ixtafen.color.crystal.tinting.database.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import com.ixtafen.color.crystal.tinting.base.MainApplication
import com.ixtafen.color.crystal.tinting.database.obj.RotaInfoBean
import java.util.concurrent.atomic.AtomicInteger

/**
 * onCreate builds the table the first time the database file is opened.
 */
class RotaDbHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, VERSION) {
    /**
     * Connection shared by all calls; the getter replaces it with a fresh readableDatabase
     * whenever it is null or has been closed.
     */
    private var mDb: SQLiteDatabase? = null
    /**
     * Counts the callers that currently hold the connection. Each sQLiteDatabase read must be
     * matched by one closeSQLiteDatabase call, or the connection closes too early or never.
     */
    private val LOCK = AtomicInteger()

    /*插入数据*/
    private fun getInsertOrReplaceSql(): String {
        // The ten placeholders are bound in the column order listed here, which differs from the
        // order in createTable. max_done_time and min_done_time are not listed, so replacing an
        // existing row resets them to their default 0.
        return "INSERT OR REPLACE INTO " + TABLE_NAME + " (" +
                CODE + "," +
                SVG_PATH + "," +
                PRE_IMG_PATH + "," +
                IS_PLAY + "," +
                IS_USE_CLUE + "," +
                TYPE + "," +
                STATE + "," +
                SHOW_AT + "," +
                CHANGE_TIME + "," +
                IMG_VERSION + ")" + "VALUES(?,?,?,?,?,?,?,?,?,?)"
    }

    /**
     * Puts eight columns. state and is_use_clue are left out, so rows inserted from these values
     * get is_use_clue 0 and state NULL from the table definition, and both done times default to
     * 0.
     */
    private fun beanToValues(rotaInfoBean: RotaInfoBean): ContentValues {
        val values = ContentValues()
        values.put(CODE, rotaInfoBean.code)
        values.put(TYPE, rotaInfoBean.type)
        values.put(SVG_PATH, rotaInfoBean.svgPath)
        values.put(PRE_IMG_PATH, rotaInfoBean.preImgPath)
        values.put(IS_PLAY, (if (rotaInfoBean.isPlay) 1 else 0))
        values.put(CHANGE_TIME, rotaInfoBean.changeTime)
        values.put(SHOW_AT, rotaInfoBean.showAt)
        values.put(IMG_VERSION, rotaInfoBean.version)
        return values
    }

    /**
     * Expects every table column in the cursor, as SELECT * gives. position comes from the caller
     * and is not read from the row.
     */
    private fun cursorToBean(cursor: Cursor, position: Int): RotaInfoBean {
        val bean = RotaInfoBean()
        bean.code = cursor.getString(cursor.getColumnIndex(CODE))
        bean.svgPath = cursor.getString(cursor.getColumnIndex(SVG_PATH))
        bean.preImgPath = cursor.getString(cursor.getColumnIndex(PRE_IMG_PATH))
        // Booleans are stored as 1 or 0, and any other stored value reads as false.
        bean.isPlay = cursor.getInt(cursor.getColumnIndex(IS_PLAY)) == 1
        bean.type = cursor.getInt(cursor.getColumnIndex(TYPE))
        bean.state = cursor.getInt(cursor.getColumnIndex(STATE))
        bean.version = cursor.getInt(cursor.getColumnIndex(IMG_VERSION))
        bean.showAt = cursor.getLong(cursor.getColumnIndex(SHOW_AT))
        bean.changeTime = cursor.getLong(cursor.getColumnIndex(CHANGE_TIME))
        bean.isUseClue = cursor.getInt(cursor.getColumnIndex(IS_USE_CLUE)) == 1
        bean.maxDoneTime = cursor.getLong(cursor.getColumnIndex(MAX_DONE_COUNT_TIME))
        bean.mixDoneTime = cursor.getLong(cursor.getColumnIndex(MIN_DONE_COUNT_TIME))
        bean.position = position
        return bean
    }


    /**
     * Answers whether a row with this code exists by checking whether the one-column query yields
     * a first row. An empty key, a null connection or any query error gives false. The method
     * borrows and returns the connection itself.
     */
    private fun isExist(onlyKey: String): Boolean {
        if (TextUtils.isEmpty(onlyKey)) return false
        var isExist = false
        var cursor: Cursor? = null
        val db = sQLiteDatabase
        if (db != null) {
            try {
                cursor = db.rawQuery("SELECT $CODE FROM $TABLE_NAME  WHERE  $CODE=?",
                    arrayOf(onlyKey))
                if (cursor != null) {
                    isExist = cursor.moveToFirst()
                    cursor.close()
                }
            } catch (ignored: Exception) {
            }
            // Placed outside the try so that the counter is lowered even when the query throws.
            closeSQLiteDatabase(db)
        }
        return isExist
    }


    /*表创建*/
    private fun createTable(db: SQLiteDatabase?) {
        // Run only from onCreate, so once per new database file. code is the primary key, so each
        // code occurs at most once. Under SQLite's type rules the Long columns get NUMERIC
        // affinity and hold whole numbers.
        var sql = "CREATE TABLE $TABLE_NAME ("
        sql += "$CODE  varchar(36) PRIMARY KEY, "
        sql += "$SVG_PATH  varchar(255), "
        sql += "$PRE_IMG_PATH  varchar(255),"
        sql += "$IS_PLAY INTEGER DEFAULT 0,"
        sql += "$TYPE  INTEGER,"
        sql += "$STATE  INTEGER,"
        sql += "$IMG_VERSION  INTEGER default 0,"
        sql += "$IS_USE_CLUE  INTEGER default 0,"
        sql += "$SHOW_AT  Long default 0, "
        sql += "$MAX_DONE_COUNT_TIME  Long default 0, "
        sql += "$MIN_DONE_COUNT_TIME  Long default 0, "
        sql += "$CHANGE_TIME  Long default 0);"
        db!!.execSQL(sql)
    }

    /**
     * Inserts, in one transaction, only the beans whose code has no row yet. Returns true only
     * when such beans existed and the transaction completed; an empty list, or one whose codes all
     * exist, returns false. Example: for codes A, B and C with B already stored, only A and C are
     * inserted. Every code must be non-null or !! throws. Existence is checked bean by bean before
     * the transaction, with one connection borrow for each bean.
     */
    fun insertNotExists(rotaInfoBeans: List<RotaInfoBean>): Boolean {
        if (rotaInfoBeans.isEmpty()) return false
        val oldBeans = ArrayList<RotaInfoBean>()
        for (bean in rotaInfoBeans) {
            // oldBeans collects the beans that are not stored yet.
            if (!isExist(bean.code!!)) oldBeans.add(bean)
        }
        if (oldBeans.size > 0) {
            val db = sQLiteDatabase
            if (db != null) {
                var isSuccess = false
                try {
                    db.beginTransaction()
                    for (bean in oldBeans) {
                        val values = beanToValues(bean)
                        // insert reports a failed row through its return value rather than
                        // throwing, so a code repeated within the list leaves the first row in
                        // place and does not stop the batch.
                        db.insert(TABLE_NAME, null, values)
                    }
                    db.setTransactionSuccessful()
                    db.endTransaction()
                    isSuccess = true
                } catch (e: SQLException) {
                } finally {
                    // The finally block lowers the counter on both the success path and the
                    // SQLException path.
                    closeSQLiteDatabase(db)
                }
                return isSuccess
            }
        }
        return false
    }

    /**
     * Writes the whole bean in one statement, inserting a new row or replacing the one with the
     * same code. Returns false when the connection is null or execution fails. Because of the
     * replace, stored done times go back to 0, while is_use_clue and state are taken from the
     * bean.
     */
    fun insertOrUpInfo(rotaInfoBean: RotaInfoBean): Boolean {
        val sql = getInsertOrReplaceSql()
        var isSuccess = false
        val db = sQLiteDatabase
        if (db != null) {
            try {
                db.execSQL(
                    sql, arrayOf(
                        rotaInfoBean.code,
                        rotaInfoBean.svgPath,
                        rotaInfoBean.preImgPath,
                        if (rotaInfoBean.isPlay) 1 else 0,
                        if (rotaInfoBean.isUseClue) 1 else 0,
                        rotaInfoBean.type,
                        rotaInfoBean.state,
                        rotaInfoBean.showAt,
                        rotaInfoBean.changeTime,
                        rotaInfoBean.version
                    )
                )
                isSuccess = true
            } catch (ignore: Exception) {
            } finally {
                closeSQLiteDatabase(db)
            }
        }
        return isSuccess
    }

    /**
     * Sets both done-time columns of the row with this code. An unknown code updates nothing, and
     * the method has no result to report that.
     */
    fun upPlayDoneTime(key: String, maxTime: Long, minTime: Long) {
        val values = ContentValues()
        values.put(MAX_DONE_COUNT_TIME, maxTime)
        values.put(MIN_DONE_COUNT_TIME, minTime)
        val db = sQLiteDatabase
        if (db != null) {
            db.update(TABLE_NAME, values, "$CODE=?", arrayOf(key))
            closeSQLiteDatabase(db)
        }
    }

    /**
     * Stores the flag as 1 or 0 on the row with this code; other columns keep their values, unlike
     * insertOrUpInfo.
     */
    fun upUseClueState(key: String, isUse: Boolean) {
        val values = ContentValues()
        values.put(IS_USE_CLUE, (if (isUse) 1 else 0))
        val db = sQLiteDatabase
        if (db != null) {
            db.update(TABLE_NAME, values, "$CODE=?", arrayOf(key))
            closeSQLiteDatabase(db)
        }
    }

    /**
     * Returns the row for this code as a bean with position 0, or null when no row matches, the
     * connection is null or the query fails. The loop keeps the last row, but code is the primary
     * key, so at most one row comes back.
     */
    fun getRotaInfo(key: String): RotaInfoBean? {
        val sql = "SELECT * FROM $TABLE_NAME  WHERE $CODE=? "
        var bean: RotaInfoBean? = null
        var cursor: Cursor? = null
        val db = sQLiteDatabase
        if (db != null) {
            try {
                cursor = db.rawQuery(sql, arrayOf(key))
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        bean = cursorToBean(cursor, 0)
                    }
                    cursor.close()
                }
            } catch (ignored: Exception) {
            }
            closeSQLiteDatabase(db)
        }
        return bean
    }

    /**
     * Returns all rows, highest showAt first, with 1-based positions in that order: the first row
     * gets 1, the third gets 3. An error part-way through returns the rows read so far.
     */
    fun getRotaInfos(): List<RotaInfoBean> {
        val sql = "SELECT * FROM $TABLE_NAME  ORDER BY $SHOW_AT DESC"
        val list = ArrayList<RotaInfoBean>()
        var cursor: Cursor? = null
        val db = sQLiteDatabase
        if (db != null) {
            try {
                cursor = db.rawQuery(sql, null)
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        list.add(cursorToBean(cursor, list.size + 1))
                    }
                    cursor.close()
                }
            } catch (ignored: Exception) {
            }
            closeSQLiteDatabase(db)
        }
        return list
    }

    /*表分页查询*/
    fun getRotaInfos(start: Int, count: Int): List<RotaInfoBean> {
        val list = ArrayList<RotaInfoBean>()
        var sql = "SELECT * FROM $TABLE_NAME  "
        sql += "ORDER BY $SHOW_AT DESC "
        sql += "LIMIT $count OFFSET $start"
        var cursor: Cursor? = null
        val db = sQLiteDatabase
        if (db != null) {
            try {
                cursor = db.rawQuery(sql, null)
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        list.add(cursorToBean(cursor, list.size + start + 1))
                    }
                    cursor.close()
                }
            } catch (ignored: Exception) {
            }
            closeSQLiteDatabase(db)
        }
        return list
    }

    /**
     * Lowers the counter and closes the connection only when no caller still holds it. mDb keeps
     * the closed object, and the getter detects it through isOpen.
     */
    @Synchronized
    private fun closeSQLiteDatabase(db: SQLiteDatabase?) {
        if (LOCK.decrementAndGet() == 0 && db != null) {
            db.close()
        }
    }

    /**
     * Runs once, when the database file is first created.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        createTable(db)
    }

    /**
     * Empty, so raising VERSION would leave the existing table unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Synchronized so that counting and reopening happen as one step across threads. The counter
     * always goes up, even when the already-open connection is returned.
     */
    private val sQLiteDatabase: SQLiteDatabase?
        @Synchronized get() {
            LOCK.incrementAndGet()
            if (mDb == null) {
                mDb = readableDatabase
            } else if (!mDb!!.isOpen) {
                mDb = readableDatabase
            }
            return mDb
        }

    companion object {
        private const val TABLE_NAME = "rota_tb"
        private const val DATABASE_NAME = "rota_db"
        private const val CODE = "code"
        private const val TYPE = "type"
        private const val SVG_PATH = "svg_path"
        private const val PRE_IMG_PATH = "pre_img_path"
        private const val IS_PLAY = "is_play"
        private const val STATE = "state"
        private const val IS_USE_CLUE = "is_use_clue"
        private const val IMG_VERSION = "version"
        private const val SHOW_AT = "showAt"
        private const val MAX_DONE_COUNT_TIME = "max_done_time"
        private const val MIN_DONE_COUNT_TIME = "min_done_time"
        private const val CHANGE_TIME = "change_time"
        private const val VERSION = 1
        /**
         * Built when the companion is first touched, using MainApplication.CONTEXT, which must be
         * set by then.
         */
        val INSTANCE = RotaDbHelper(MainApplication.CONTEXT)
    }
}
