/*
 * Wraps one private SharedPreferences file holding app state. It stores login and logout flags,
 * the cached client and account list as Gson JSON, whitelists, ad and premium flags, and profile
 * details. It also keeps per-feature remaining-action counters with timestamps. The store and a
 * shared editor live in static fields, set by initPreference or by the first getInstance call, and
 * one of those must run before any getter or setter. Every setter commits synchronously.
 */
package com.valbetec.massunfollower.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valbetec.massunfollower.Instagram4Android;
import com.valbetec.massunfollower.Pojo.AccountList;
import com.valbetec.massunfollower.Pojo.WhiteList;
import com.google.gson.Gson;

import java.util.Calendar;

public class MyPreferences {

    private static final String PREFERENCES_NAME = "instapreferences";
    /**
     * Static, so static and instance accessors share it; it stays null until initPreference or
     * getInstance runs.
     */
    private static SharedPreferences preferences;
    /**
     * The singleton is built once; later getInstance calls return it whatever Context they pass.
     */
    private static MyPreferences medquilPreferences;
    /**
     * Shared by most setters; each put is followed by commit, which also flushes any other edits
     * pending on it.
     */
    private static SharedPreferences.Editor editor;
    private static final String PASSWORD = "password";

    private MyPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Rebinds the static store and editor on every call without creating the singleton, which is
     * enough for the static accessors.
     */
    public static void initPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * synchronized so that concurrent first calls create only one instance; the Context is used
     * only on that first call.
     */
    public static synchronized MyPreferences getInstance(Context context) {

        if (medquilPreferences == null) {
            medquilPreferences = new MyPreferences(context);
        }
        return medquilPreferences;
    }

    private static final String PREF_LAST_AD_TIME = "cacheoffline";
    private static final String PREF_ISLOGOUT = "islogout";

    public static String getLastAdTime() {
        return preferences.getString(PREF_LAST_AD_TIME, "1");
    }

    public static void setLastAdTime(String param) {
        editor.putString(PREF_LAST_AD_TIME, param);
        editor.commit();
    }

    public static Boolean getLoggedOut() {
        return preferences.getBoolean(PREF_ISLOGOUT, false);
    }

    public static void setLoggedOut(Boolean param) {
        editor.putBoolean(PREF_ISLOGOUT, param);
        editor.commit();
    }

    private static Instagram4Android instagram4Android;
    private static final String PREF_INSTACLIENT = "insta_main";

    /**
     * Rebuilds the client from the JSON written by setInstagram4Android.
     */
    public Instagram4Android getInstagram4Android() {
        String res = preferences.getString(PREF_INSTACLIENT, "");
        return new Gson().fromJson(res, Instagram4Android.class);
    }

    public void setInstagram4Android(Instagram4Android client) {
        // Uses a fresh local editor that shadows the static one.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_INSTACLIENT, new Gson().toJson(client));
        editor.commit();
    }

    private static final String PREF_INSTACC = "insta_acc";

    public AccountList getAccList() {
        // The null default passes straight to Gson.fromJson, which returns null, so callers get
        // null until an account list is saved.
        String res = preferences.getString(PREF_INSTACC, null);
        return new Gson().fromJson(res, AccountList.class);
    }

    public void setAccList(AccountList accountList) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_INSTACC, new Gson().toJson(accountList));
        editor.commit();
    }

    /**
     * The caller chooses the key, so several whitelists can be kept side by side under different
     * keys.
     */
    public WhiteList getWhiteList(String res) {
        return new Gson().fromJson(this.preferences.getString(res, ""), WhiteList.class);
    }

    public void setWhiteList(WhiteList whiteList, String res) {
        SharedPreferences.Editor edt = this.preferences.edit();
        edt.putString(res, new Gson().toJson(whiteList));
        edt.commit();
    }

    private static final String PREF_ISADSDISABLED = "PrefAdsDisabled";

    public boolean getIsAdsDisabled() {
        return this.preferences.getBoolean(PREF_ISADSDISABLED, false);
    }

    private static final String PREF_ISONLYADSDISABLED = "PrefAdsOnlyDisabled";

    public void setIsOnlyAdsDisabled(boolean param) {
        editor.putBoolean(PREF_ISONLYADSDISABLED, param);
        editor.commit();
    }

    public boolean getIsOnlyAdsDisabled() {
        return preferences.getBoolean(PREF_ISONLYADSDISABLED, false);
    }

    public void setIsAdsDisabled(boolean param) {
        editor.putBoolean(PREF_ISADSDISABLED, param);
        editor.commit();
    }

    private static final String PREF_white_list = "WhiteList";

    public boolean getIsWhiteList() {
        return this.preferences.getBoolean(PREF_white_list, false);
    }

    private static final String PREF_IS_PRIME = "PrefPrime";

    public void setPrime(boolean param) {
        editor.putBoolean(PREF_IS_PRIME, param);
        editor.commit();
    }

    /**
     * True if any of three flags is set; for example, storing only the ads-only flag as true gives
     * true even when PrefPrime is false.
     */
    public boolean isPrime() {
        return getIsAdsDisabled() || getIsOnlyAdsDisabled() || this.preferences.getBoolean(PREF_IS_PRIME, false);
    }

    public void setIsWhiteList(boolean param) {
        editor.putBoolean(PREF_white_list, param);
        editor.commit();
    }

    private static final String IS_FOLLOW_US = "is_follow_us";

    public boolean getIsFollowUs() {
        return this.preferences.getBoolean(IS_FOLLOW_US, false);
    }

    public void setIsFollowUs(boolean param) {
        editor.putBoolean(IS_FOLLOW_US, param);
        editor.commit();
    }

    private static final String USER_NAME = "user_name";

    public String getUserName() {
        return this.preferences.getString(USER_NAME, "");
    }

    public void setUserName(String name) {
        editor.putString(USER_NAME, name);
        editor.commit();
    }

    public String getPassword() {
        return this.preferences.getString(PASSWORD, "");
    }

    public void setPassword(String name) {
        editor.putString(PASSWORD, name);
        editor.commit();
    }

    private static final String USER_FULL_NAME = "user_full_name";

    public String getUserFullName() {
        return this.preferences.getString(USER_FULL_NAME, "");
    }

    public void setUserFullName(String name) {
        editor.putString(USER_FULL_NAME, name);
        editor.commit();
    }

    private static final String USER_PROFILE_PIC_URL = "user_photo";

    public String getUserProfileImg() {
        // Falls back to a fixed placeholder avatar URL until a picture URL is stored.
        return this.preferences.getString(USER_PROFILE_PIC_URL, "https://shop.okanjo.com/img/avatar-blank.jpg");
    }

    public void setUserProfileImg(String name) {
        editor.putString(USER_PROFILE_PIC_URL, name);
        editor.commit();
    }

    //REMAIN MASS UNFOLLOW

    private static final String PREF_REM_MASS_UNFOLLOW = "remMassUnfollow";

    /**
     * Counters are kept as strings and read as "50" before their first write.
     */
    public String getRemainingMassUnfollow() {
        return this.preferences.getString(PREF_REM_MASS_UNFOLLOW, "50");
    }

    public void setRemainingMassUnfollow(String param) {
        editor.putString(PREF_REM_MASS_UNFOLLOW, param);
        editor.commit();
    }


    private static final String PREF_REM_MUTUAL_MASS_UNFOLLOW = "remMutualMassUnfollow";

    //REMAIN MUTUAL MASS UNFOLLOW
    public String getRemainingMutualMassUnfollow() {
        return this.preferences.getString(PREF_REM_MUTUAL_MASS_UNFOLLOW, "50");
    }

    public void setRemainingMutualMassUnfollow(String param) {
        editor.putString(PREF_REM_MUTUAL_MASS_UNFOLLOW, param);
        editor.commit();
    }

    //REMAIN MASS UNFOLLOW TIME

    private static final String PREF_REM_MASS_UNFOLLOW_TIME = "remMassUnfollowTime";
    private static final String PREF_REM_MUTUAL_MASS_UNFOLLOW_TIME = "remMutualMassUnfollowTime";

    /**
     * The key is the base name plus the caller's suffix, so "remMassUnfollowTime" + "true" becomes
     * "remMassUnfollowTimetrue" and each suffix keeps its own timestamp. An unset key returns the
     * current time in milliseconds.
     */
    public Long getRemainingMassUnfollowTime(String isUnFollowers) {
        return this.preferences.getLong(PREF_REM_MASS_UNFOLLOW_TIME + isUnFollowers, Calendar.getInstance().getTimeInMillis());
    }

    //REMAIN MUTUAL MASS UNFOLLOW TIME
    public void setRemainingMutualMassUnfollowTime(Long param, String isUnFollowers) {
        // Uses the mutual-time base key, so a value is read back only by
        // getRemainingMutualMassUnfollowTime with the same suffix.
        editor.putLong(PREF_REM_MUTUAL_MASS_UNFOLLOW_TIME + isUnFollowers, param);
        editor.commit();
    }

    public Long getRemainingMutualMassUnfollowTime(String isUnFollowers) {
        return this.preferences.getLong(PREF_REM_MUTUAL_MASS_UNFOLLOW_TIME + isUnFollowers, Calendar.getInstance().getTimeInMillis());
    }

    public void setRemainingMassUnfollowTime(Long param, String isUnFollowers) {
        editor.putLong(PREF_REM_MASS_UNFOLLOW_TIME + isUnFollowers, param);
        editor.commit();
    }

    //REMAIN MASS UNFOLLOW END

    //REMAIN COPY UNFOLLOW

    private static final String PREF_REM_COPY_FOLLOW = "remCopyUnfollow";
    private static final String PREF_REM_COPY_FOLLOW_TIME = "remCopyUnfollowTime";

    public String getRemainingCopyUnfollow() {
        return this.preferences.getString(PREF_REM_COPY_FOLLOW, "50");
    }

    public void setRemainingCopyUnfollow(String param) {
        editor.putString(PREF_REM_COPY_FOLLOW, param);
        editor.commit();
    }

    public Long getRemainingCopyUnfollowTime(String isUnFollowers) {
        // Same suffix-keyed scheme as the mass-unfollow time; an unset key yields the current
        // time.
        return this.preferences.getLong(PREF_REM_COPY_FOLLOW_TIME + isUnFollowers, Calendar.getInstance().getTimeInMillis());
    }

    public void setRemainingCopyUnfollowTime(Long param, String isUnFollowers) {
        editor.putLong(PREF_REM_COPY_FOLLOW_TIME + isUnFollowers, param);
        editor.commit();
    }//REMAIN COPY UNFOLLOW END

    private static final String PREF_USERID = "prefUserID";


    public Long getUserId() {
        // Reads 0 until a user ID has been stored.
        return this.preferences.getLong(PREF_USERID, 0L);
    }

    public void setUserId(Long param) {
        editor.putLong(PREF_USERID, param);
        editor.commit();
    }

    /**
     * Generic access to any key in the same file, including keys that the typed accessors also
     * use.
     */
    public String getStrings(String key, String init) {
        return this.preferences.getString(key, init);
    }

    /**
     * Writes through the shared static editor and commits immediately.
     */
    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }


}
