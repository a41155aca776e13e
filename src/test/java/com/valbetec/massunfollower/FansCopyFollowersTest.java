/*
 * Drives the Fans and Copy followers screens through their views after logging in from the
 * launcher. It checks the rows, toasts, dialogs and button texts, the follow graph
 * InstagramStandIn keeps, and the copy quota and cooldown stored in MyPreferences. On Fans a row
 * tap follows that account and drops its row. Copy followers searches an account and lists its
 * followers the user does not follow yet. One mass tap follows them within a quota that starts at
 * 50 and is spent one per mass follow, and a 30-minute cooldown then refills it. Helpers read the
 * laid-out rows, tap a row's button and wait while idling the main looper.
 */
package com.valbetec.massunfollower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.valbetec.massunfollower.activity.ActivityHome;
import com.valbetec.massunfollower.activity.ActivityNonFollowers;
import com.valbetec.massunfollower.util.MyPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.instagram.InstagramStandIn;

/**
 * The Fans and Copy followers screens, from the launcher, against the Instagram stand-in. A tall
 * screen, so every row of a list is laid out.
 */
@Config(qualifiers = "h900dp")
public class FansCopyFollowersTest extends AppTestBase {

    /**
     * Both lists are sorted, because rows() sorts what it reads and is compared with them
     * directly.
     */
    private static final List<String> FANS = names("iris_jones", "jack_kent", "kate_lane", "leo_moore");
    // copy_target's followers that sample_user doesn't follow yet (on its second and third pages)
    private static final List<String> TO_COPY = names("iris_jones", "mia_nash", "noah_owen", "paul_quinn", "quinn_reed");

    /**
     * Set by each test's login and reused when a test reopens a screen from home.
     */
    private ActivityHome home;
    /**
     * The app's MyPreferences instance, through which tests set and read the copy quota and the
     * cooldown end per user.
     */
    private final MyPreferences prefs = MyPreferences.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void fansFollowBackFromRow() {
        ActivityNonFollowers fans = fans();
        // The Fans screen hides the mass action block; only single-row follows happen there.
        assertEquals(View.GONE, fans.findViewById(R.id.mass_unfollow_layout).getVisibility());
        tap(fans, "jack_kent");
        // The toast shows a display name, not the username.
        waitToast("Followed Jack Kent");
        assertTrue(InstagramStandIn.follows("sample_user", "jack_kent"));
        assertEquals(names("iris_jones", "kate_lane", "leo_moore"), rows(fans));
        // opened again, the screen no longer lists him
        ActivityNonFollowers again = open(home, R.id.home_fans);
        // A reopened screen loads its list again, so the test waits for its three rows before
        // comparing.
        waitUntil(() -> rows(again).size() == 3);
        assertEquals(names("iris_jones", "kate_lane", "leo_moore"), rows(again));
    }

    @Test
    public void fansFailedRequestAndNoNetwork() {
        ActivityNonFollowers fans = fans();
        // With the server stopped, the follow request fails: the screen shows something_failed and
        // keeps every row.
        InstagramStandIn.stop();
        tap(fans, "jack_kent");
        waitToast(fans.getString(R.string.something_failed));
        assertEquals(FANS, rows(fans));

        ConnectivityManager cm = (ConnectivityManager) fans.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, check_internet is shown instead, and all four rows still stay.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(fans, "jack_kent");
        waitToast(fans.getString(R.string.check_internet));
        assertEquals(FANS, rows(fans));
    }

    @Test
    public void fansTwoQuickTapsRemoveBothRows() {
        ActivityNonFollowers fans = fans();
        tap(fans, "jack_kent");
        // The second tap comes right after the first, without waiting for its result; both rows
        // must still go and both follows must land.
        tap(fans, "kate_lane");
        waitUntil(() -> rows(fans).equals(names("iris_jones", "leo_moore")));
        assertEquals(names("jack_kent", "kate_lane"), followed("sample_user", FANS));
    }

    @Test
    public void fansScreenClosedWhileARequestFails() throws InterruptedException {
        home = login("sample_user", "sample_pass");
        ActivityController<ActivityNonFollowers> controller = openController(home, R.id.home_fans);
        waitUntil(() -> rows(controller.get()).size() == FANS.size());
        InstagramStandIn.stop();
        tap(controller.get(), "jack_kent");
        CountDownLatch failed = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so the latch opens only after
        // every task queued before it has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(failed::countDown);
        assertTrue(failed.await(20, TimeUnit.SECONDS));
        // The screen is destroyed before the looper runs again, so anything the failed task posted
        // finds the screen gone.
        controller.pause().stop().destroy();
        // A condition that holds at once idles the main looper exactly once, running whatever is
        // still posted.
        waitUntil(() -> true);
        // A failure that ends after the screen closed must show no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyLaterPageLostListsTheFollowersLoaded() {
        home = login("sample_user", "sample_pass");
        ActivityNonFollowers copy = open(home, R.id.home_copy);
        // second_user's followers: anna_bell, iris_jones and mia_nash, then paul_quinn
        InstagramStandIn.breakLaterPagesForTest(true);
        search(copy, "second_user", 2);
        assertEquals(names("iris_jones", "mia_nash"), rows(copy));
    }

    @Test
    public void copySearchShowsAccountAndFollowersNotYetFollowed() {
        ActivityNonFollowers copy = copy("sample_user", "sample_pass", TO_COPY);
        assertEquals(View.VISIBLE, copy.findViewById(R.id.found_layout).getVisibility());
        assertEquals(View.GONE, copy.findViewById(R.id.not_found_layout).getVisibility());
        assertEquals(View.VISIBLE, copy.findViewById(R.id.mass_unfollow_layout).getVisibility());
        assertEquals("Copy Targe | copy_targe", text(copy, R.id.found_name));
        // The counts come from the searched account's profile.
        assertEquals("8 followers.", text(copy, R.id.found_followers));
        assertEquals("2 following.", text(copy, R.id.found_following));
        // The mass button names how many it will follow: 5 rows with a quota of 50 give Follow 5
        // users.
        assertEquals("Follow 5 users", text(copy, R.id.btn_unfollow));
    }

    @Test
    public void copyFollowOneThenSearchAgainLeavesItOut() {
        ActivityNonFollowers copy = copy("sample_user", "sample_pass", TO_COPY);
        tap(copy, "iris_jones");
        waitToast("Followed Iris Jones");
        assertTrue(InstagramStandIn.follows("sample_user", "iris_jones"));
        List<String> rest = names("mia_nash", "noah_owen", "paul_quinn", "quinn_reed");
        assertEquals(rest, rows(copy));
        // A single-row follow does not spend the copy quota, which stays at 50.
        assertEquals("50", prefs.getRemainingCopyUnfollow());

        // A new search leaves out iris_jones, now followed, so four rows are expected.
        search(copy, "copy_target", rest.size());
        assertEquals(rest, rows(copy));
    }

    @Test
    public void massFollowFollowsAllWithinQuotaAndStartsCooldown() {
        // second_user follows emma, mia and noah already
        List<String> toCopy = names("ben_carter", "grace_hill", "iris_jones", "paul_quinn", "quinn_reed");
        ActivityNonFollowers copy = copy("second_user", "second_pass", toCopy);
        long start = System.currentTimeMillis();
        copy.findViewById(R.id.btn_unfollow).performClick();
        waitUntil(() -> copy.findViewById(R.id.no_users_test).getVisibility() == View.VISIBLE);
        assertEquals(toCopy, followed("second_user", toCopy));
        // Five follows spend five of the quota: 50 becomes 45.
        assertEquals("45", prefs.getRemainingCopyUnfollow());
        long end = prefs.getRemainingCopyUnfollowTime("second_user");
        // The cooldown ends 1800000 ms (30 minutes) after the tap; the bounds allow any tap time
        // between start and now.
        assertTrue(end >= start + 1800000L && end <= System.currentTimeMillis() + 1800000L);
        // With every row followed, the list is empty and the no_copyleft_text message shows.
        assertEquals(copy.getString(R.string.no_copyleft_text), text(copy, R.id.no_users_test));
        assertEquals(Collections.emptyList(), rows(copy));
    }

    @Test
    public void massFollowCancelStopsTheRest() {
        ActivityNonFollowers copy = copy("sample_user", "sample_pass", TO_COPY);
        copy.findViewById(R.id.btn_unfollow).performClick();
        // At 49 the first follow is done; the second may already be under way when cancel is
        // tapped.
        waitUntil(() -> prefs.getRemainingCopyUnfollow().equals("49"));
        copy.findViewById(R.id.btn_cancel).performClick();
        // Gives a follow already in flight time to finish before counting.
        pause(2500);
        // the follow already under way when cancel was tapped may still go through
        int done = followed("sample_user", TO_COPY).size();
        assertTrue(done <= 2);
        // The quota and the rows left must match what was really followed: for example, 2 done
        // gives 48 and 3 rows.
        assertEquals(String.valueOf(50 - done), prefs.getRemainingCopyUnfollow());
        assertEquals(TO_COPY.size() - done, rows(copy).size());
    }

    @Test
    public void massFollowStopsAtQuotaWithWarningAndCountdown() {
        prefs.setRemainingCopyUnfollow("2");
        // The cooldown end is set 600000 ms (10 minutes) ahead, so the checks below can tell
        // whether reaching zero sets a new end.
        prefs.setRemainingCopyUnfollowTime(System.currentTimeMillis() + 600000L, "sample_user");
        ActivityNonFollowers copy = copy("sample_user", "sample_pass", TO_COPY);
        // The label is capped by the quota: 5 rows but a quota of 2 give Follow 2 users.
        assertEquals("Follow 2 users", text(copy, R.id.btn_unfollow));
        copy.findViewById(R.id.btn_unfollow).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(copy.getString(R.string.warning_strict_mass_follow), shadowOf(warning).getMessage());
        assertEquals("0", prefs.getRemainingCopyUnfollow());
        assertEquals(2, followed("sample_user", TO_COPY).size());
        assertEquals(copy.getString(R.string.warning_mass_unfollow), text(copy, R.id.btn_cancel));
        // The button now shows a mm:ss countdown starting at 29:5x, so reaching zero set a new
        // 30-minute end rather than keeping the 10 minutes set above.
        assertTrue(text(copy, R.id.btn_unfollow).matches("29:5\\d"));

        // at "0" a tap only warns again
        copy.findViewById(R.id.btn_unfollow).performClick();
        pause(1500);
        // The second tap opens a new warning dialog but follows no one: 5 rows minus 2 followed
        // leave 3.
        assertNotSame(warning, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, followed("sample_user", TO_COPY).size());
        assertEquals(3, rows(copy).size());
    }

    @Test
    public void copyScreenRefillsQuotaOnlyOnceCooldownEnded() {
        home = login("sample_user", "sample_pass");
        prefs.setRemainingCopyUnfollow("0");
        prefs.setRemainingCopyUnfollowTime(System.currentTimeMillis() + 120000L, "sample_user");
        ActivityNonFollowers running = open(home, R.id.home_copy);
        // With the quota at 0 and the end 120000 ms ahead, the button counts down from 01:5x and
        // the quota is not refilled.
        waitUntil(() -> text(running, R.id.btn_unfollow).matches("01:5\\d"));
        assertEquals("0", prefs.getRemainingCopyUnfollow());

        // Once the end lies in the past, simply opening the screen refills the quota to 50.
        prefs.setRemainingCopyUnfollowTime(System.currentTimeMillis() - 1000L, "sample_user");
        open(home, R.id.home_copy);
        assertEquals("50", prefs.getRemainingCopyUnfollow());
    }

    @Test
    public void copySearchOfUnknownUsernameShowsNotFound() {
        home = login("sample_user", "sample_pass");
        ActivityNonFollowers copy = open(home, R.id.home_copy);
        ((SearchView) copy.findViewById(R.id.searchText)).setQuery("nobody_here", true);
        // Waits only on the progress bar, since an empty list already matches before the search
        // ends.
        waitUntil(() -> copy.findViewById(R.id.pBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, copy.findViewById(R.id.not_found_layout).getVisibility());
        assertEquals(View.GONE, copy.findViewById(R.id.found_layout).getVisibility());
        assertEquals(Collections.emptyList(), rows(copy));
    }

    /**
     * Logs in as sample_user, opens Fans and waits until all four expected rows are shown.
     */
    private ActivityNonFollowers fans() {
        home = login("sample_user", "sample_pass");
        ActivityNonFollowers fans = open(home, R.id.home_fans);
        waitUntil(() -> rows(fans).size() == FANS.size());
        assertEquals(FANS, rows(fans));
        return fans;
    }

    /** Opens Copy followers and searches copy_target; expected are the rows it should list. */
    private ActivityNonFollowers copy(String user, String password, List<String> expected) {
        // Logs in as the given user, so each test can choose whose follows are left out of
        // copy_target's list.
        home = login(user, password);
        ActivityNonFollowers copy = open(home, R.id.home_copy);
        search(copy, "copy_target", expected.size());
        assertEquals(expected, rows(copy));
        return copy;
    }

    private static void search(ActivityNonFollowers copy, String username, int rows) {
        ((SearchView) copy.findViewById(R.id.searchText)).setQuery(username, true);
        // Also waits for the progress bar to hide, so a row count that already matches mid-search
        // does not end the wait early.
        waitUntil(() -> rows(copy).size() == rows && copy.findViewById(R.id.pBar).getVisibility() == View.GONE);
    }

    /** The usernames the list shows, sorted. */
    private static List<String> rows(ActivityNonFollowers screen) {
        // Only laid-out children are read, which is why the class asks for a tall screen; sorting
        // makes the result independent of the list order.
        RecyclerView list = screen.findViewById(R.id.listUser);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        }
        Collections.sort(shown);
        return shown;
    }

    /** Taps the follow button on the row of the username. */
    private static void tap(ActivityNonFollowers screen, String username) {
        RecyclerView list = screen.findViewById(R.id.listUser);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.text1)).getText().toString().equals(username)) {
                // The row's action button has the id unfollow, even where it follows.
                row.findViewById(R.id.unfollow).performClick();
                return;
            }
        }
        // Reached when no laid-out row shows the username.
        throw new AssertionError("no row " + username);
    }

    /**
     * Keeps the order of among, so the result can be compared with those lists directly.
     */
    private static List<String> followed(String user, List<String> among) {
        List<String> result = new ArrayList<>();
        for (String name : among) {
            if (InstagramStandIn.follows(user, name)) {
                result.add(name);
            }
        }
        return result;
    }

    private static String text(ActivityNonFollowers screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void waitToast(String text) {
        // Only the latest toast is compared, so a toast quickly replaced by another is missed.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void pause(long millis) {
        // Pausing through waitUntil keeps the main looper running; a pause must stay under its
        // 20-second timeout.
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private static List<String> names(String... names) {
        // A fixed-size list, but equals compares it element by element with any other list.
        return Arrays.asList(names);
    }
}
