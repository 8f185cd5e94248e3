/*
 * Static string helpers: null-aware checks, the index letter for sorted name lists built on
 * CharacterParser, a dp-to-pixel conversion, and builders for the JSON bodies of the championship
 * invitation and start requests. The JSON builders catch JSONException themselves. They always
 * return a string, at worst holding only the keys added before the failure.
 */
package com.brateren.pongladder.util;

import android.content.Context;
import android.util.Patterns;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class StringUtils {

    public static boolean isEmpty(String str) {
        // Only null and zero length count as empty; " " is not empty.
        return str == null || str.length() == 0;
    }

    public static boolean isEmail(String str) {
        // Uses the platform's email pattern; null gives false instead of throwing.
        return str != null && Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean isStringEqualToString(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The upper-case first letter of the name's pinyin (or of a Latin name), "#" for anything
     * else. Never null or empty.
     */
    public static String getSortLetter(String nickName) {
        if (isEmpty(nickName)) {
            return "#";
        }
        // Only the first UTF-16 char is spelled. For example, "张三" gives "Z", "bob" gives "B", and
        // "3D" gives "3", which then maps to "#".
        String _letter = CharacterParser.getInstance().getSelling(nickName.substring(0, 1)).toUpperCase();
        // Upper-casing after the parse lets Latin names and pinyin letters share the same A-Z
        // buckets.
        return _letter.matches("[A-Z]") ? _letter : "#";
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10 dp at density 1.5 gives 15, and 1 dp at 0.75 gives 1 instead of 0.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Body of the championship player and referee invitations:
     * {"championship_id": id, "users": [userId, ...]}.
     */
    public static String getUploadChampionship(String championshipId, List<String> userIds) {
        JSONObject _json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null championshipId leaves
            // championship_id out of the body.
            _json.put("championship_id", championshipId);
            // new JSONArray(Collection) copies the ids in list order; a null list gives an empty
            // array.
            _json.put("users", new JSONArray(userIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _json.toString();
    }

    /**
     * Body of championship/start: {"championship_id": id, "max_games": int,
     * "has_group_stage": bool, "group_number": int, "advance_of_first": int (per group),
     * "seeded_players": [userId, ...] in seed order}.
     */
    public static String uploadGroupMatchInfo(String championshipId, int maxGames, boolean hasGroupStage,
                                              int groupNum, int limitPersonNum, List<String> seedUserIds) {
        JSONObject _json = new JSONObject();
        try {
            _json.put("championship_id", championshipId);
            _json.put("max_games", maxGames);
            _json.put("has_group_stage", hasGroupStage);
            _json.put("group_number", groupNum);
            // The limitPersonNum argument is sent under the key advance_of_first.
            _json.put("advance_of_first", limitPersonNum);
            _json.put("seeded_players", new JSONArray(seedUserIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _json.toString();
    }
}
