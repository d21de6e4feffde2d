/*
 * Holds three profile fields and renders them as a JSON object with the keys userid, nickname and
 * imageurl.
 */
package com.youdao.ydaccount.profile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in account's profile as YDProfileManager keeps it.
 */
public class BaseProfile {
    private String userId;
    private String nickname;
    private String imageUrl;

    public BaseProfile(String userId, String nickname, String imageUrl) {
        this.userId = userId;
        this.nickname = nickname;
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        // If put throws, the trace is printed and the partly filled object is still returned.
        try {
            // With org.json, a null value removes the key, so a null field is simply left out of
            // the string.
            jsonObject.put("userid", userId);
            jsonObject.put("nickname", nickname);
            jsonObject.put("imageurl", imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
