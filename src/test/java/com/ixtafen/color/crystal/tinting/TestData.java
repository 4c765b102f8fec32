/*
 * Provides the shared setup for the Robolectric tests: a wipe of the app's three SQLite databases,
 * and builders for picture and theme rows. The builders set a few fields and derive the rest from
 * them. svgCodes turns a picture list into its codes for comparing.
 */
package com.ixtafen.color.crystal.tinting;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtafen.color.crystal.tinting.database.dao.BaseHelper;
import com.ixtafen.color.crystal.tinting.database.dao.RotaDbHelper;
import com.ixtafen.color.crystal.tinting.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.tinting.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.tinting.database.play.PlaySQLHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Test rows and a clean start: the app's database helpers are process-wide singletons. */
public final class TestData {
    public static final String DEFAULT_GROUP = "0000-0000-0000-0000";
    public static final long GRE = 1526313600000L;
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000). HomeScreenTest.rateOn moves the saved times
     * back by this amount so the next start counts as a new day.
     */
    public static final long DAY = 86400000L;

    public static void clearDatabases() {
        for (SQLiteOpenHelper h : new SQLiteOpenHelper[]{BaseHelper.Companion.getINSTANCE(),
                RotaDbHelper.Companion.getINSTANCE(), PlaySQLHelper.getInstance()}) {
            // The database is opened only to learn its file path. It is closed before the file is
            // deleted so no open handle is left on it. SQLiteDatabase.deleteDatabase also removes
            // the journal and WAL side files. The next getWritableDatabase call then creates a
            // new, empty file.
            SQLiteDatabase db = h.getWritableDatabase();
            String path = db.getPath();
            db.close();
            SQLiteDatabase.deleteDatabase(new File(path));
        }
    }

    /**
     * Derives the file fields from the code: code "a" gives name "a.svg", path "/none/a.svg" and
     * indexPath "/none/a.png".
     */
    public static SvgInfoBean svg(String code, String group, long showAt, int type) {
        SvgInfoBean b = new SvgInfoBean();
        b.code = code;
        b.name = code + ".svg";
        b.path = "/none/" + b.name;
        b.indexPath = "/none/" + code + ".png";
        b.groupCode = group;
        b.showAt = showAt;
        b.type = type;
        return b;
    }

    /**
     * Colours are fixed valid hex strings, so Color.parseColor on bgColor or btColor does not
     * throw.
     */
    public static ThemeInfoBean theme(String code, String name, long createdAt) {
        ThemeInfoBean t = new ThemeInfoBean();
        t.code = code;
        t.name = name;
        t.createdAt = createdAt;
        t.bgColor = "#ffffff";
        t.btColor = "#000000";
        return t;
    }

    /**
     * Keeps the list's order, one code per bean. An empty list gives an empty list.
     */
    public static List<String> svgCodes(List<SvgInfoBean> list) {
        List<String> codes = new ArrayList<>();
        for (SvgInfoBean b : list) codes.add(b.code);
        return codes;
    }
}
