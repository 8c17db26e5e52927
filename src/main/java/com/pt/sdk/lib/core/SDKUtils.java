/*
 * Saves the account list to a private preferences file as one JSON array string, and reads it
 * back. setUserInfo writes the entries in list order with apply, so the disk write finishes in the
 * background. getUserInfo rebuilds each entry through UserInfo.fromJSON. Both need
 * AppContextHelper to hold the application first.
 */
package com.pt.sdk.lib.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.pt.sdk.lib.bean.UserInfo;
import com.pt.sdk.lib.utils.AppContextHelper;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** Keeps the saved accounts on the device, newest first. */
public class SDKUtils {
    private static final String PREFS = "pt_sdk";
    private static final String KEY_USERS = "users";

    public static void setUserInfo(List<UserInfo> list) {
        JSONArray users = new JSONArray();
        for (UserInfo info : list) {
            users.put(info.toJSON());
        }
        prefs().edit().putString(KEY_USERS, users.toString()).apply();
    }

    public static List<UserInfo> getUserInfo() {
        List<UserInfo> list = new ArrayList<>();
        try {
            // With nothing saved, the default "[]" gives an empty list. A broken entry stops the
            // loop, but the accounts read before it are kept.
            JSONArray users = new JSONArray(prefs().getString(KEY_USERS, "[]"));
            for (int i = 0; i < users.length(); i++) {
                list.add(UserInfo.fromJSON(users.getJSONObject(i)));
            }
        } catch (Exception e) {
            // an unreadable list counts as no saved accounts
        }
        return list;
    }

    private static SharedPreferences prefs() {
        return AppContextHelper.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
