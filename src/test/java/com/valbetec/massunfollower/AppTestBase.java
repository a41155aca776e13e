package com.valbetec.massunfollower;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.valbetec.massunfollower.activity.ActivityHome;
import com.valbetec.massunfollower.activity.ActivityNonFollowers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.instagram.InstagramStandIn;

/**
 * Runs the app from its launcher against the Instagram stand-in on 127.0.0.1, started afresh from
 * the sample data for each test, and drives it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startInstagram() throws IOException {
        InstagramStandIn.start(Paths.get("stubs/server/instagram-data.json"));
        System.setProperty("instagram.api.base", InstagramStandIn.baseUrl());
    }

    @After
    public void stopInstagram() {
        InstagramStandIn.stop();
    }

    /** Runs the main looper until the condition holds; the app's tasks run on real threads. */
    static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the launcher, types the name and password and taps login. */
    static MainActivity typeLogin(String username, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.et_username)).setText(username);
        ((EditText) main.findViewById(R.id.et_password)).setText(password);
        main.findViewById(R.id.btn_login).performClick();
        return main;
    }

    static ActivityHome login(String username, String password) {
        return next(typeLogin(username, password), ActivityHome.class);
    }

    /** Waits until the activity starts one of the given class, and starts it as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Taps a home entry and returns the screen it opens. */
    static ActivityNonFollowers open(ActivityHome home, int entry) {
        home.findViewById(entry).performClick();
        return next(home, ActivityNonFollowers.class);
    }

    /** Taps a home entry and returns the controller of the screen it opens, to turn or close it. */
    static ActivityController<ActivityNonFollowers> openController(ActivityHome home, int entry) {
        home.findViewById(entry).performClick();
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(ActivityNonFollowers.class, started[0]).setup();
    }

    /** A device with no store app, only a browser that shows the given page. */
    static void onlyBrowserFor(String page) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(ActivityNonFollowers screen) {
        return (T) screen.getSupportFragmentManager().getFragments().get(0);
    }
}
