/*
 * Thin wrapper over the Paper key-value store that opens the named book on every call and swallows
 * every exception, turning failures into false or null results. A read or write that throws is
 * retried once. contains is not retried.
 */
package com.ixtafen.color.crystal.tinting.database.play;

import io.paperdb.Paper;

public class PaperDbUtil {

    public static final String PAPER_DB_PLAY_DATA = "db_play_data";

    /**
     * Returns false both when the key is absent and when the lookup throws, so callers cannot tell
     * the two cases apart.
     */
    public static boolean contains(String bookName, String key) {
        boolean result = false;
        try {
            result = Paper.book(bookName).contains(key);
        } catch (Exception e) {
        }
        return result;
    }

    public static <T> T read(String bookName, String key) {
        return read(bookName, key, null);
    }

    /**
     * Paper hands back defaultValue when the key is missing, but if both attempts throw, this
     * returns null rather than defaultValue.
     */
    public static <T> T read(String bookName, String key, T defaultValue) {
        T result = null;
        try {
            result = Paper.book(bookName).read(key, defaultValue);
        } catch (Exception e) {
            //retry
            try {
                result = Paper.book(bookName).read(key, defaultValue);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Returns true when either the first attempt or the single retry finishes without throwing.
     */
    public static <T> boolean write(String bookName, String key, T value) {
        boolean result = true;
        try {
            Paper.book(bookName).write(key, value);
        } catch (Exception e) {
            result = false;
            //retry
            try {
                Paper.book(bookName).write(key, value);
                result = true;
            } catch (Exception ignored) {
            }
        }
        return result;
    }
}
