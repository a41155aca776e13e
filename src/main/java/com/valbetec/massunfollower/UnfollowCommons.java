package com.valbetec.massunfollower;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.valbetec.massunfollower.requests.payload.InstagramUserSummary;

import java.util.List;
import java.util.concurrent.CountDownLatch;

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

    /**
     * Runs on a task's thread. The user leaves the shown list on the UI thread, where the list is
     * told at once, and the task waits for it, since the next task reads the list.
     */
    public static void removeShownUser(Activity activity, final List<InstagramUserSummary> users,
            final RecyclerView.Adapter<?> adapter, final InstagramUserSummary user) throws InterruptedException {
        final CountDownLatch removed = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                users.remove(user);
                adapter.notifyDataSetChanged();
                removed.countDown();
            }
        });
        removed.await();
    }
}
