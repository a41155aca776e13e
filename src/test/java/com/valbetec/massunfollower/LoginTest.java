/*
 * Drives the login form through AppTestBase helpers and checks what a successful login leaves
 * behind: the two account maps, the three sets derived from them, the logged-in user and the saved
 * preferences. Other cases cover an empty field, a password the server rejects, automatic login
 * from stored credentials (which the logout extra blocks), and a home entry opening its screen.
 */
package com.valbetec.massunfollower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valbetec.massunfollower.activity.ActivityHome;
import com.valbetec.massunfollower.activity.ActivityNonFollowers;
import com.valbetec.massunfollower.fragments.FragmentFns;
import com.valbetec.massunfollower.util.MyPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

public class LoginTest extends AppTestBase {

    /**
     * Builds an unordered set so the assertions below ignore the order the app keeps its keys in.
     */
    private static HashSet<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    public void typedLoginLoadsEveryPageAndOpensHome() {
        ActivityHome home = login("sample_user", "sample_pass");

        // Map A and map B each hold eight accounts and share four, so each derived set below has
        // four names.
        assertEquals(set("anna_bell", "ben_carter", "chloe_dunn", "dan_evans", "iris_jones", "jack_kent",
                "kate_lane", "leo_moore"), AnalyticsApplication.getMapA().keySet());
        assertEquals(set("anna_bell", "ben_carter", "chloe_dunn", "dan_evans", "emma_fox", "finn_gray",
                "grace_hill", "henry_ives"), AnalyticsApplication.getMapB().keySet());
        // The retained following set is B's keys minus A's, the followed set is A's minus B's, and
        // the mutual set is their overlap.
        assertEquals(set("emma_fox", "finn_gray", "grace_hill", "henry_ives"),
                AnalyticsApplication.getRetained_copy_following());
        assertEquals(set("iris_jones", "jack_kent", "kate_lane", "leo_moore"),
                AnalyticsApplication.getRetained_copy_followed());
        assertEquals(set("anna_bell", "ben_carter", "chloe_dunn", "dan_evans"),
                AnalyticsApplication.getMutual_following());
        assertEquals(1001L, AnalyticsApplication.getLogged_in_user().pk);

        // A successful login stores the username, the account id and a first saved account, and
        // clears the logged-out flag.
        MyPreferences prefs = MyPreferences.getInstance(home);
        assertEquals("sample_user", prefs.getUserName());
        assertEquals(Long.valueOf(1001L), prefs.getUserId());
        assertEquals("sample_user", prefs.getAccList().getMyAccounts().get(0).getMyUserName());
        assertFalse(MyPreferences.getLoggedOut());
    }

    @Test
    public void emptyFieldIsToldAndNothingIsSent() {
        MainActivity main = typeLogin("sample_user", "");
        assertEquals(main.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());
        // A null task shows the empty-field check returns before any request starts.
        assertNull(main.loginTask);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        MainActivity main = typeLogin("sample_user", "nope");
        // The result toast is read only once the task field is null again, after the failed
        // request completes.
        waitUntil(() -> main.loginTask == null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("password"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void storedCredentialsLogInByThemselvesUnlessLoggedOut() {
        MyPreferences prefs = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setUserName("second_user");
        prefs.setPassword("second_pass");

        // With the isLogout extra the form stays up although credentials are stored, so no task
        // starts.
        Intent logout = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isLogout", true);
        MainActivity form = Robolectric.buildActivity(MainActivity.class, logout).setup().get();
        assertNull(form.loginTask);

        // Launched without the extra, the same stored credentials log in on their own and reach
        // home as the second account.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next(main, ActivityHome.class);
        assertEquals(1020L, AnalyticsApplication.getLogged_in_user().pk);
    }

    @Test
    public void homeEntryOpensItsScreen() {
        ActivityNonFollowers screen = open(login("sample_user", "sample_pass"), R.id.home_fans);
        assertEquals(screen.getString(R.string.fans), screen.getIntent().getStringExtra("screen"));
        assertTrue(fragment(screen) instanceof FragmentFns);
    }
}
