/*
 * Opens a shared database file, has PlayInfoHelper, SvgInfoHelper and ThemeInfoHelper create their
 * tables in it, and lets subclasses borrow one cached connection under a reference count.
 */
package com.ixtafen.color.crystal.tinting.database.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ixtafen.color.crystal.tinting.base.MainApplication
import java.util.concurrent.atomic.AtomicInteger

open class BaseHelper(context: Context) : SQLiteOpenHelper(context,
    DATABASE_NAME, null, VERSION) {

    private var mDb: SQLiteDatabase? = null
    private val LOCK = AtomicInteger()

    /**
     * Closes the connection only when the last borrower returns it, so each getSQLiteDatabase call
     * must be paired with exactly one call here.
     */
    @Synchronized
    protected fun closeSQLiteDatabase(db: SQLiteDatabase?) {
        if (LOCK.decrementAndGet() == 0) {
            db?.close()
        }
    }

    /**
     * Counts the caller in, then reopens the cached connection if it is missing or was closed.
     */
    @Synchronized
    protected fun getSQLiteDatabase(): SQLiteDatabase? {
        LOCK.incrementAndGet()
        if (mDb == null) {
            mDb = readableDatabase
        } else {
            if (!mDb!!.isOpen) {
                mDb = readableDatabase
            }
        }
        return mDb
    }

    override fun onCreate(db: SQLiteDatabase?) {
        PlayInfoHelper.createTable(db)
        SvgInfoHelper.createTable(db)
        ThemeInfoHelper.createTable(db)
    }

    /**
     * Only SvgInfoHelper is told of version changes; the other tables stay as they were created.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        SvgInfoHelper.upgrade(db, oldVersion, newVersion)
    }

    companion object {
        private const val TEXTURE_GROUP_TABLE = "tb_texture_group"
        private const val TEXTURE_TABLE = "tb_texture"

        private const val DATABASE_NAME = "TjFramework"
        private const val VERSION = 2

        /**
         * Built on first access of the companion, using MainApplication.CONTEXT.
         */
        val INSTANCE = BaseHelper(MainApplication.CONTEXT)
    }
}
