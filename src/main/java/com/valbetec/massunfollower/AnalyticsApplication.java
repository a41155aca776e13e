package com.valbetec.massunfollower;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.valbetec.massunfollower.requests.payload.InstagramLoggedInUser;
import com.valbetec.massunfollower.requests.payload.InstagramUserSummary;
import com.valbetec.massunfollower.util.MyPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Holds the session shared by all screens: the logged-in client and user, the follower and
 * following maps (keyed by username) and the username sets computed from them at login.
 * Everything is static, so callers may use it through the instance or the class.
 */
public class AnalyticsApplication extends Application {

    private static Instagram4Android instagram4Android;
    private static InstagramLoggedInUser logged_in_user;

    // mapA: my followers, mapB: whom I follow, both by username
    private static Map<String, InstagramUserSummary> mapA;
    private static Map<String, InstagramUserSummary> mapB;

    // I follow them, they don't follow me
    private static Set<String> retained_copy_following;
    // they follow me, I don't follow them
    private static Set<String> retained_copy_followed;
    // both ways
    private static Set<String> mutual_following;

    @Override
    public void onCreate() {
        super.onCreate();
        // MyPreferences keeps its SharedPreferences in static fields, and some callers use the
        // static methods before any getInstance.
        MyPreferences.initPreference(this);
        MyPreferences.getInstance(this);
    }

    public static Instagram4Android getInstagram4Android() {
        return instagram4Android;
    }

    public static void setInstagram4Android(Instagram4Android client) {
        instagram4Android = client;
    }

    public static InstagramLoggedInUser getLogged_in_user() {
        return logged_in_user;
    }

    public static void setLogged_in_user(InstagramLoggedInUser user) {
        logged_in_user = user;
    }

    public static Map<String, InstagramUserSummary> getMapA() {
        return mapA;
    }

    public static void setMapA(Map<String, InstagramUserSummary> map) {
        mapA = map;
    }

    public static Map<String, InstagramUserSummary> getMapB() {
        return mapB;
    }

    public static void setMapB(Map<String, InstagramUserSummary> map) {
        mapB = map;
    }

    public static Set<String> getRetained_copy_following() {
        return retained_copy_following;
    }

    public static void setRetained_copy_following(Set<String> set) {
        retained_copy_following = set;
    }

    public static Set<String> getRetained_copy_followed() {
        return retained_copy_followed;
    }

    public static void setRetained_copy_followed(Set<String> set) {
        retained_copy_followed = set;
    }

    public static Set<String> getMutual_following() {
        return mutual_following;
    }

    public static void setMutual_following(Set<String> set) {
        mutual_following = set;
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showNoInternetToast(Context context) {
        showShortToast(context, context.getResources().getString(R.string.check_internet));
    }
}
