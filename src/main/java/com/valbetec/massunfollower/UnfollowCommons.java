package com.valbetec.massunfollower;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UnfollowCommons {

    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    /**
     * Opens the profile in the Instagram app when it is installed, otherwise in the browser.
     */
    public static void openInstagram(String username, Activity activity) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + username));
        appIntent.setPackage(INSTAGRAM_PACKAGE);
        if (appIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(appIntent);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://instagram.com/" + username)));
        }
    }
}
