/*
 * Saves and loads play data per picture code across two stores: the Paper book and the SQLite
 * table in PlaySQLHelper. A write goes first to the store that already holds the code, with the
 * other store as fallback. A read tries Paper first and uses SQL only when Paper yields null.
 */
package com.ixtafen.color.crystal.tinting.database.play;

import com.ixtafen.color.crystal.tinting.game.model.SvgPlayData;

public class PlayDBUtil {

    public static boolean write(String code, SvgPlayData data) {
        boolean ret;
        boolean inPaper = PaperDbUtil.contains(PaperDbUtil.PAPER_DB_PLAY_DATA, code);
        boolean inSql = PlaySQLHelper.getInstance().contains(code);
        // The || short-circuits, so the fallback store is touched only when the first write
        // returns false, and a code found in neither store or in both goes to Paper first.
        if(!inPaper && inSql) {
            //only stored in SQL so far: write there first, fall back to paper
            ret = PlaySQLHelper.getInstance().writePlayData(code, data) ||
                    PaperDbUtil.write(PaperDbUtil.PAPER_DB_PLAY_DATA, code, data);
        } else{
            ret = PaperDbUtil.write(PaperDbUtil.PAPER_DB_PLAY_DATA, code, data) ||
                    PlaySQLHelper.getInstance().writePlayData(code, data);
        }
        return ret;
    }

    public static SvgPlayData read(String code) {
        SvgPlayData data = PaperDbUtil.read(PaperDbUtil.PAPER_DB_PLAY_DATA, code);
        // Null here covers both a missing key and a failed Paper read, so either case falls
        // through to SQL.
        if(data == null) {
            data = PlaySQLHelper.getInstance().readPlayData(code);
        }
        return data;
    }
}
