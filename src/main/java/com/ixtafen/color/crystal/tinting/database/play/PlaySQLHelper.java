/*
 * Keeps per-picture play data in one SQLite table keyed by code: zoom scale, x and y offsets, a
 * tip flag and three lists stored as JSON text. It is a lazily created singleton built on the
 * application context. Each public operation borrows one shared connection through
 * getSQLiteDatabase and hands it back through closeSQLiteDatabase, which closes it once the borrow
 * count drops to zero. Lists are turned into JSON on write and parsed back on read. Errors are
 * swallowed, so callers get false, null or empty lists instead of exceptions.
 */
package com.ixtafen.color.crystal.tinting.database.play;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ixtafen.color.crystal.tinting.base.MainApplication;
import com.ixtafen.color.crystal.tinting.game.model.SvgPlayData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaySQLHelper extends SQLiteOpenHelper {

    /**
     * Serves both as the table name and, through the constructor, as the database file name.
     */
    private static final String TABLE_NAME_PLAY = "db_game_data";
    /**
     * Schema version handed to SQLiteOpenHelper, which runs onCreate for a new database file and
     * onUpgrade when this number rises above the stored one.
     */
    private static final int VERSION = 1;

    private static final String FIELD_MERGE_KEY_JSON = "merge_key";
    private static final String FIELD_CODE = "code";
    private static final String FIELD_SCALE = "scale";
    private static final String FIELD_OFFSET_X = "offset_x";
    private static final String FIELD_OFFSET_Y = "offset_y";
    private static final String FIELD_OPEN_TIP = "open_tip";

    private static final String FIELD_CLUE_KEY_JSON = "clue_key";

    private static final String FIELD_ILLEGAL_KEY_JSON = "illegal_key";
    /**
     * Keys inside each illegal-point JSON object, holding the point key, fall x and fall y.
     */
    private static final String JSON_KEY_ILLEGAL_KEY = "key";
    private static final String JSON_KEY_FALL_X = "x";
    private static final String JSON_KEY_FALL_Y = "y";

    /**
     * volatile so that the double-checked locking in getInstance gives other threads a fully
     * constructed helper.
     */
    private static volatile PlaySQLHelper instance;
    /**
     * Single connection reused while LOCK is above zero, and reopened when it is null or has been
     * closed.
     */
    private SQLiteDatabase mDb;
    /**
     * Number of callers currently holding mDb, raised on each get and lowered on each close.
     */
    private final AtomicInteger LOCK = new AtomicInteger();

    /**
     * The unsynchronized check keeps the usual path free of locking, and the second check inside
     * the lock stops two racing threads from both constructing a helper.
     */
    public static PlaySQLHelper getInstance() {
        if (instance == null) {
            synchronized (PlaySQLHelper.class) {
                if (instance == null) {
                    instance = new PlaySQLHelper();
                }
            }
        }
        return instance;
    }

    private PlaySQLHelper() {
        // No file is opened yet, because SQLiteOpenHelper creates or opens the database only on
        // the first getReadableDatabase call.
        super(MainApplication.CONTEXT, TABLE_NAME_PLAY, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // code is the primary key, which lets the INSERT OR REPLACE in writePlayData overwrite a
        // code's row instead of adding a second one, and the defaults fill columns left out of an
        // insert.
        String createSql = "CREATE TABLE  " + TABLE_NAME_PLAY + "(" +
                " " + FIELD_CODE + " varchar(36) PRIMARY KEY," +
                FIELD_SCALE + "  FLOAT DEFAULT 1.0," +
                FIELD_OFFSET_X + "  FLOAT DEFAULT 0.0," +
                FIELD_OFFSET_Y + "  FLOAT DEFAULT 0.0 ," +
                FIELD_OPEN_TIP + "  INTEGER DEFAULT 0," +
                FIELD_MERGE_KEY_JSON + "  TEXT DEFAULT NULL," +
                FIELD_CLUE_KEY_JSON + "  TEXT DEFAULT NULL," +
                FIELD_ILLEGAL_KEY_JSON + "  TEXT DEFAULT NULL" + ");";
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns false without touching the database for an empty code, and also when the query
     * throws.
     */
    public boolean contains(String code) {
        boolean ret = false;
        if (!TextUtils.isEmpty(code)) {
            SQLiteDatabase db = getSQLiteDatabase(true);
            if (db != null) {
                try {
                    Cursor cursor = db.rawQuery("SELECT " + FIELD_CODE + " FROM " + TABLE_NAME_PLAY + "  WHERE  " + FIELD_CODE + "=?", new String[]{code});
                    if (cursor != null) {
                        // moveToFirst is true exactly when a row for this code exists, since only
                        // the key column is selected.
                        ret = cursor.moveToFirst();
                        cursor.close();
                    }
                } catch (Exception e) {
                }
                // Sits after the try so the borrow count is released even when the query throws.
                closeSQLiteDatabase(db);
            }
        }
        return ret;
    }

    /**
     * Returns null for an empty code, a missing row or any read error; a found row always has
     * non-null lists because each parser returns a list even on bad input.
     */
    public SvgPlayData readPlayData(String code) {
        SvgPlayData playData = null;
        if (!TextUtils.isEmpty(code)) {
            SQLiteDatabase db = getSQLiteDatabase(true);
            if (db != null) {
                try {
                    Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_PLAY + "  WHERE  " + FIELD_CODE + "=?", new String[]{code});
                    if (cursor != null) {
                        // only hand the row out once it has been read completely
                        SvgPlayData rowData = null;
                        if (cursor.moveToFirst()) {
                            rowData = new SvgPlayData();
                            rowData.mScale = cursor.getFloat(cursor.getColumnIndex(FIELD_SCALE));
                            rowData.mOffsetX = cursor.getFloat(cursor.getColumnIndex(FIELD_OFFSET_X));
                            rowData.mOffsetY = cursor.getFloat(cursor.getColumnIndex(FIELD_OFFSET_Y));
                            rowData.openTip = cursor.getInt(cursor.getColumnIndex(FIELD_OPEN_TIP));
                            // A JSON column holding SQL NULL, the schema default, or an empty
                            // string makes the parser return an empty list.
                            rowData.mergeKeys = getMergeKeyList(cursor.getString(cursor.getColumnIndex(FIELD_MERGE_KEY_JSON)));
                            rowData.clueKey = getClueKeyList(cursor.getString(cursor.getColumnIndex(FIELD_CLUE_KEY_JSON)));
                            rowData.illegalPoints = getIllegalKeyList(cursor.getString(cursor.getColumnIndex(FIELD_ILLEGAL_KEY_JSON)));
                        }
                        cursor.close();
                        playData = rowData;
                    }
                } catch (Exception e) {
                }
                closeSQLiteDatabase(db);
            }
        }
        return playData;
    }

    /**
     * Returns false for an empty code or null data; ret is set true before the insert and reset to
     * false only if execSQL raises SQLException.
     */
    public boolean writePlayData(String code, SvgPlayData data) {
        boolean ret = false;
        if (!TextUtils.isEmpty(code) && data != null) {
            SQLiteDatabase db = getSQLiteDatabase(false);
            if (db != null) {
                ret = true;
                try {
                    // A null list is stored as an empty string rather than SQL NULL, which the
                    // parsers treat the same way.
                    String mergeKeyJson = getMergeKeyJson(data.mergeKeys);
                    String clueKeyJson = getClueKeyJson(data.clueKey);
                    String illegalKeyJson = getIllegalKeyJson(data.illegalPoints);
                    // An upsert on the code primary key: a second write for the same code replaces
                    // the whole row, every column included.
                    db.execSQL("INSERT OR REPLACE INTO " + TABLE_NAME_PLAY + " (" +
                                    FIELD_CODE + "," +
                                    FIELD_SCALE + "," +
                                    FIELD_OFFSET_X + "," +
                                    FIELD_OFFSET_Y + "," +
                                    FIELD_OPEN_TIP + "," +
                                    FIELD_MERGE_KEY_JSON + "," +
                                    FIELD_CLUE_KEY_JSON + "," +
                                    FIELD_ILLEGAL_KEY_JSON + ")" +
                                    "VALUES" + "(?,?,?,?,?,?,?,?)",
                            new Object[]{
                                    code,
                                    data.mScale,
                                    data.mOffsetX,
                                    data.mOffsetY,
                                    data.openTip,
                                    mergeKeyJson,
                                    clueKeyJson,
                                    illegalKeyJson
                            });
                } catch (SQLException e) {
                    ret = false;
                }
                closeSQLiteDatabase(db);
            }
        }
        return ret;
    }

    /**
     * Each point becomes a JSONObject that goes into the array as its string form, so the stored
     * text is an array of JSON strings. Example: key 5, fallX 1.5, fallY 2.0 give a one-element
     * array whose element is the quoted text of that object. A point that cannot be encoded is
     * logged and skipped, and an empty result gives an empty string rather than [].
     */
    private String getIllegalKeyJson(List<SvgPlayData.IllegalPoint> list) {
        if (list != null) {
            JSONArray jArray = new JSONArray();
            for (SvgPlayData.IllegalPoint illegalPoint : list) {
                try {
                    JSONObject object = new JSONObject();
                    object.accumulate(JSON_KEY_ILLEGAL_KEY, illegalPoint.key);
                    object.accumulate(JSON_KEY_FALL_X, illegalPoint.fallX);
                    object.accumulate(JSON_KEY_FALL_Y, illegalPoint.fallY);
                    jArray.put(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (jArray.length() > 0) {
                return jArray.toString();
            }
        }
        return "";
    }

    /**
     * A malformed element ends the loop, but points parsed before it stay in the result, which is
     * never null.
     */
    private List<SvgPlayData.IllegalPoint> getIllegalKeyList(String json) {
        List<SvgPlayData.IllegalPoint> list = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jArray = new JSONArray(json);
                for (int i = 0; i < jArray.length(); i++) {
                    // Each element is a string that is parsed a second time into an object,
                    // matching the format written by getIllegalKeyJson.
                    JSONObject object = new JSONObject(jArray.getString(i));
                    SvgPlayData.IllegalPoint illegalPoint = new SvgPlayData.IllegalPoint();
                    illegalPoint.key = object.getInt(JSON_KEY_ILLEGAL_KEY);
                    // Read as double and narrowed to float to match the IllegalPoint fields.
                    illegalPoint.fallX = (float) object.getDouble(JSON_KEY_FALL_X);
                    illegalPoint.fallY = (float) object.getDouble(JSON_KEY_FALL_Y);
                    list.add(illegalPoint);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Example: the list 3, 7 becomes [3,7], an empty list becomes [], and null becomes an empty
     * string.
     */
    private String getClueKeyJson(List<Integer> list) {
        if (list != null) {
            return new JSONArray(list).toString();
        }
        return "";
    }

    /**
     * Gson parses the text into a LinkedList of Integer that is copied into the result. Malformed
     * text, or the text null, whose parse gives null and makes addAll throw, is logged and yields
     * an empty list.
     */
    private List<Integer> getClueKeyList(String json) {
        List<Integer> list = new LinkedList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                list.addAll(new Gson().fromJson(json, new TypeToken<LinkedList<Integer>>() {
                }.getType()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private String getMergeKeyJson(List<Integer> list) {
        if (list != null) {
            return new JSONArray(list).toString();
        }
        return "";
    }

    /**
     * Same encoding and parsing as the clue list, so the two columns can be read the same way.
     */
    private List<Integer> getMergeKeyList(String json) {
        List<Integer> list = new LinkedList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                list.addAll(new Gson().fromJson(json, new TypeToken<LinkedList<Integer>>() {
                }.getType()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    // one shared connection, counted by LOCK and closed when the last user releases it
    private synchronized SQLiteDatabase getSQLiteDatabase(boolean readOnly) {
        // Each call has to be paired with exactly one closeSQLiteDatabase call, because this count
        // tells the close side how many borrowers remain.
        LOCK.incrementAndGet();
        // Both modes open through getReadableDatabase, which SQLiteOpenHelper normally serves with
        // a writable database unless the disk forbids writing; that is what lets writePlayData
        // write through it.
        if (mDb == null || !mDb.isOpen()) {
            mDb = getReadableDatabase();
        }
        return mDb;
    }

    private synchronized void closeSQLiteDatabase(SQLiteDatabase db) {
        // Example: two overlapping borrowers raise the count to 2, the first release leaves 1 and
        // keeps the connection open, and the second reaches 0 and closes it.
        if (LOCK.decrementAndGet() == 0 && db != null) {
            db.close();
        }
    }
}
