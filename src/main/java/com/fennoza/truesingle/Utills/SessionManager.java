/*
 * Static helpers that store the signed-in user's details and a login flag under fixed keys in
 * whatever SharedPreferences the caller passes. Each save uses apply, so the write is queued to
 * disk in the background while later reads in the same process already see the new value. Clearing
 * those preferences, as MainActivity's logout does, removes every key at once.
 */
package com.fennoza.truesingle.Utills;

import android.content.SharedPreferences;

// the signed-in user's session, kept in the given preferences
public class SessionManager {

    public static void save_user_id(SharedPreferences prefs, String user_id) {
        prefs.edit().putString("user_id", user_id).apply();
    }

    public static String get_user_id(SharedPreferences prefs) {
        // Returns an empty string, not null, when no user id is stored, so callers test for
        // emptiness rather than null.
        return prefs.getString("user_id", "");
    }

    public static void save_name(SharedPreferences prefs, String name) {
        prefs.edit().putString("name", name).apply();
    }

    public static void save_emailid(SharedPreferences prefs, String emailid) {
        prefs.edit().putString("emailid", emailid).apply();
    }

    public static void save_sex(SharedPreferences prefs, String sex) {
        prefs.edit().putString("sex", sex).apply();
    }

    public static String get_sex(SharedPreferences prefs) {
        // Also defaults to an empty string when no sex has been saved.
        return prefs.getString("sex", "");
    }

    public static void save_password(SharedPreferences prefs, String password) {
        prefs.edit().putString("password", password).apply();
    }

    public static void save_address(SharedPreferences prefs, String address) {
        prefs.edit().putString("address", address).apply();
    }

    public static void save_image(SharedPreferences prefs, String image) {
        prefs.edit().putString("image", image).apply();
    }

    public static void save_check_login(SharedPreferences prefs, boolean check_login) {
        prefs.edit().putBoolean("check_login", check_login).apply();
    }
}
