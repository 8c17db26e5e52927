/*
 * Holds one account and converts it to and from the JSON form kept on the device. toJSON and
 * fromJSON use the same keys, so a round trip keeps each field except selected, which is never
 * written. equals and hashCode use userName alone, so list remove and indexOf match an account by
 * name even when its token or time differ.
 */
package com.pt.sdk.lib.bean;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** An account that logged in on this device; two are equal when their user names are. */
public class UserInfo {
    private String userName;
    private String password;
    private String token;
    private String phone;
    private String nickName;
    private int uid;
    /** Last login, in seconds. */
    private long time;
    /**
     * Marks the current account in the saved list. It is not written to JSON, so it reads back
     * false.
     */
    private boolean selected;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * time holds seconds, so it is multiplied by 1000 as a long for Date's milliseconds. It is
     * formatted in the device's time zone.
     */
    public String getLoginDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time * 1000));
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("username", userName).put("password", password).put("token", token).put("phone", phone)
                    .put("nickname", nickName).put("uid", uid).put("time", time);
        } catch (Exception e) {
            // put only fails on a non-finite number, and none is given
        }
        return json;
    }

    /**
     * A key that toJSON left out, such as a null token, comes back as "" from optString. A missing
     * uid or time reads as 0.
     */
    public static UserInfo fromJSON(JSONObject json) {
        UserInfo info = new UserInfo();
        info.userName = json.optString("username");
        info.password = json.optString("password");
        info.token = json.optString("token");
        info.phone = json.optString("phone");
        info.nickName = json.optString("nickname");
        info.uid = json.optInt("uid");
        info.time = json.optLong("time");
        return info;
    }

    @Override
    public boolean equals(Object o) {
        // Only userName is compared, so a saved entry and a freshly logged-in account with the
        // same name are equal.
        return o instanceof UserInfo && userName != null && userName.equals(((UserInfo) o).userName);
    }

    @Override
    public int hashCode() {
        return userName == null ? 0 : userName.hashCode();
    }
}
