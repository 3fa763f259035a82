/*
 * Every value lives in the private preferences file "UserData". Each save groups its keys into one
 * edit and applies it, so getters see the new values at once while the disk write happens later.
 * Getters fall back to an empty string or false when a key has never been saved.
 */
package com.teltefen.org.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's details and membership state, kept in SharedPreferences.
 */
public class UserDataPreferences {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
    }

    /**
     * Replaces all six profile strings in one edit; a null value removes its key, so the getter
     * returns its default again.
     */
    public static void saveCellNoANdID(Context context, String cell, String name, String cell2,
                                       String education, String email, String image) {
        prefs(context).edit().putString("cell", cell).putString("name", name).putString("cell2", cell2)
                .putString("education", education).putString("email", email).putString("image", image)
                .apply();
    }

    /**
     * Both flags are written in one edit; CheckOtp passes true for each after a valid OTP.
     */
    public static void saveMemberState(Context context, boolean isMember, boolean isAuth) {
        prefs(context).edit().putBoolean("is_member", isMember).putBoolean("is_authenticated", isAuth)
                .apply();
    }

    /**
     * Kept apart from the membership flags, so saving the member state leaves it unchanged.
     */
    public static void saveIsRequestedMember(Context context, boolean isRequested) {
        prefs(context).edit().putBoolean("is_requested", isRequested).apply();
    }

    public static String getCellNo(Context context) {
        return prefs(context).getString("cell", "");
    }

    public static String getUserName(Context context) {
        return prefs(context).getString("name", "");
    }

    public static String getCell2(Context context) {
        return prefs(context).getString("cell2", "");
    }

    public static String getEducation(Context context) {
        return prefs(context).getString("education", "");
    }

    public static String getEmail(Context context) {
        return prefs(context).getString("email", "");
    }

    /**
     * The text "null" while no picture is stored.
     */
    public static String getImageUrl(Context context) {
        return prefs(context).getString("image", "null");
    }

    public static boolean getIsMember(Context context) {
        return prefs(context).getBoolean("is_member", false);
    }

    public static boolean getIsAuth(Context context) {
        return prefs(context).getBoolean("is_authenticated", false);
    }

    public static boolean getIsRequestedMember(Context context) {
        return prefs(context).getBoolean("is_requested", false);
    }
}
