/*
 * Static helpers and shared state used across screens: the API and zip lookup URLs, fields that
 * carry profile-completion values from step to step, name and email checks, a connectivity check
 * and an OK-only message dialog.
 */
package com.fennoza.truesingle.Utills;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

public class Global {

    // settings: the app's API server, and the zip code lookup, asked as ZIP_URL + zipcode
    public static String URL = "http://127.0.0.1:8080/api";
    public static String ZIP_URL = "http://127.0.0.1:8080/zip/";

    // carried from the profile completion steps to the final submit
    public static String zipcode, address_String, image;

    public static boolean validatename(String name) {
        // Trimming first makes a name of only spaces fail: "  " has length 0 after trim.
        return name != null && name.trim().length() > 0;
    }

    public static boolean ValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True only when there is an active network and it reports itself connected. With no active
     * network, info is null and the result is false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void msgDialog(Context context, String msg) {
        // The OK button's listener is null, so pressing it just dismisses the dialog.
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("OK", null).show();
    }

    public static void showDialog(Context context) {
        msgDialog(context, "No Internet Connection");
    }
}
