/*
 * Builds a follow-prompt configuration from a JSON string, merged with values kept in a private
 * SharedPreferences file. parse reads the show limit, the first-launch flag and the ratio. It then
 * turns each URL object into a FollowEntry whose weight a stored value may override, drops
 * negative weights and sorts the rest by descending weight. Callers take entries through peekEntry
 * or pollEntry, highest weight first.
 */
package com.ixtafen.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FollowConfig {
    boolean firstLaunch;
    boolean shouldShow=true;
    int showTime;
    int offset;
    double followRatio;
    SharedPreferences prefs;
    List<FollowEntry> entries = new ArrayList<>();

    FollowEntry peekEntry(){
        return entries.isEmpty()? null : entries.get(0);
    }

    FollowEntry pollEntry(){
        if (entries.isEmpty()) return null;
        return entries.remove(0);
    }


    static FollowConfig parse(Context context,String data){
        FollowConfig fc = new FollowConfig();
        fc.prefs = context.getSharedPreferences(".ewc_follow",Context.MODE_PRIVATE);
        try {
            JSONObject json = new JSONObject(data);
            fc.firstLaunch = json.getBoolean("first_launch");
            fc.offset = json.optInt("offset");
            fc.showTime = fc.prefs.getInt("showTime",0);

            // The prompt is shown only while the stored count is below the limit, e.g. offset 3
            // allows counts 0, 1 and 2; a missing offset reads as 0 and never shows.
            fc.shouldShow = fc.showTime < fc.offset;

            // JSON can only turn first launch off; when it is on, the stored "firstLaunch" flag
            // decides, defaulting to true when never written.
            if(fc.firstLaunch) {
                fc.firstLaunch = context.getSharedPreferences(".ewc_follow", Context.MODE_PRIVATE).getBoolean("firstLaunch", true);
            }

            fc.followRatio = json.getDouble("follow_ratio");
            JSONArray urls = json.getJSONArray("urls");
            for (int i=0;i<urls.length();i++){
                JSONObject config = urls.getJSONObject(i);
                try {
                    FollowEntry fe = FollowEntry.fromJson(config);
                    // Stored weights are keyed by the url's hashCode string, so a stored value
                    // replaces the JSON weight, and a stored negative value removes the entry.
                    if (fc.prefs.contains(fe.urlKey())){
                        fe.weight = fc.prefs.getInt(fe.urlKey(),fe.weight);
                    }
                    if (fe.weight>=0){
                        fc.entries.add(fe);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Collections.sort(fc.entries);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown unchecked, so callers get a RuntimeException instead of a partly filled
            // config.
            throw new RuntimeException(e);
        }
        return fc;
    }

    static class FollowEntry implements Comparable<FollowEntry>{
        static Random random = new Random();
        String url;
        String type;
        int weight;

        static FollowEntry fromJson(JSONObject json) throws JSONException {
            FollowEntry fe = new FollowEntry();
            fe.url = json.getString("url");
            fe.type = json.getString("type");
            fe.weight = json.getInt("weight");
            return fe;
        }

        @Override
        public int compareTo(FollowEntry o) {
            return compareWeight(o);
        }

        public int compareWeight(FollowEntry o) {
            // Higher weights sort first: weights 5 and 2 give 2 - 5 = -3, placing 5 ahead; equal
            // weights get a random order on each comparison.
            if (o.weight==weight) return random.nextBoolean()?1:-1;
            return o.weight-weight;
        }

        String urlKey(){
            return String.valueOf(url.hashCode());
        }
    }
}
