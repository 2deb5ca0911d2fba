/*
 * Reads both fields from the user_info object; JSONObject.getString throws JSONException when
 * either is missing. Each play address carries both.
 */
package com.lorratec.streamzz;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "user_info" part of the panel's answer.
 */
public class UserInfo {
    private String username, password;

    public UserInfo(JSONObject json) throws JSONException {
        username = json.getString("username");
        password = json.getString("password");
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
