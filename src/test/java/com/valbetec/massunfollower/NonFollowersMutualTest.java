/*
 * Exercises the Non-followers and Mutual screens after a login through the form: listing, single
 * unfollows, mass unfollows limited by a per-list quota and a thirty-minute cooldown, whitelisting
 * by swipe, opening profiles and the upgrade purchase. Clicks post work to AsyncTask's serial
 * executor and the main looper, so each test calls drainTasks or list before reading results.
 * Follow state is read back from InstagramStandIn, and quotas are read from MyPreferences, which
 * prefs() stores in the prefs field. Billing is set back to unpaid after each test so that a
 * purchase does not carry into the next one.
 */
package com.valbetec.massunfollower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valbetec.massunfollower.activity.ActivityHome;
import com.valbetec.massunfollower.activity.ActivityNonFollowers;
import com.valbetec.massunfollower.util.MyPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.billing.BillingStandIn;
import standin.instagram.InstagramStandIn;

/**
 * Non-followers and Mutual screens from the launcher: list, unfollow one, mass unfollow within
 * the quota and cooldown, whitelist by swipe, open profile, and the upgrade.
 */
public class NonFollowersMutualTest extends AppTestBase {

    /**
     * Rows in the order the Non-followers screen shows them; unfollow and swipe tests pick users
     * by these positions.
     */
    private static final String[] NON_FOLLOWERS = {"emma_fox", "finn_gray", "grace_hill", "henry_ives"};
    /**
     * The Mutual screen's rows, in order.
     */
    private static final String[] MUTUAL = {"anna_bell", "ben_carter", "chloe_dunn", "dan_evans"};

    /**
     * Set by screen(), or by tests that log in themselves; further screens are opened from it.
     */
    private ActivityHome home;
    private MyPreferences prefs;

    @After
    public void unpaid() {
        BillingStandIn.answerPaidForTest(false);
    }

    @Test
    public void listsNonFollowersAndMutual() {
        ActivityNonFollowers nonFollowers = screen(R.id.home_non_followers);
        assertEquals(names(NON_FOLLOWERS), rows(nonFollowers));
        // Both lists show the mass-unfollow bar.
        assertEquals(View.VISIBLE, nonFollowers.findViewById(R.id.mass_unfollow_layout).getVisibility());
        ActivityNonFollowers mutual = screen(R.id.home_mutual);
        assertEquals(names(MUTUAL), rows(mutual));
        assertEquals(View.VISIBLE, mutual.findViewById(R.id.mass_unfollow_layout).getVisibility());
    }

    @Test
    public void unfollowOneSendsAndRemovesTheRow() throws InterruptedException {
        ActivityNonFollowers screen = screen(R.id.home_non_followers);
        RecyclerView list = list(screen);
        // Row 1 is the second non-follower; the first must stay followed to show that only the
        // tapped account is sent.
        row(list, 1).findViewById(R.id.unfollow).performClick();
        drainTasks();
        assertFalse(InstagramStandIn.follows("sample_user", "finn_gray"));
        assertTrue(InstagramStandIn.follows("sample_user", "emma_fox"));
        // The toast uses the display name, not the username.
        assertEquals("Unfollowed Finn Gray", ShadowToast.getTextOfLatestToast());
        assertFalse(rows(screen).contains("finn_gray"));
    }

    @Test
    public void unfollowWithoutNetworkSendsNothing() throws InterruptedException {
        ActivityNonFollowers screen = screen(R.id.home_mutual);
        RecyclerView list = list(screen);
        // With no active network the tap shows the check_internet toast, sends nothing and leaves
        // all four rows.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(list, 0).findViewById(R.id.unfollow).performClick();
        drainTasks();
        assertEquals(screen.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(InstagramStandIn.follows("sample_user", "anna_bell"));
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void primeMassUnfollowTakesAllAndLowersTheQuota() throws InterruptedException {
        home = login("sample_user", "sample_pass");
        // Prime is set before the screen opens, so the button starts the batch without the ad
        // prompt the non-prime test sees.
        prefs().setPrime(true);
        ActivityNonFollowers screen = open(home, R.id.home_non_followers);
        list(screen);
        long before = Calendar.getInstance().getTimeInMillis();
        screen.findViewById(R.id.btn_unfollow).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        drainTasks();
        for (String name : NON_FOLLOWERS) {
            assertFalse(name, InstagramStandIn.follows("sample_user", name));
        }
        // Four unfollows take the Non-followers quota from 50 to 46; the Mutual quota is kept
        // separately and stays 50.
        assertEquals("46", prefs.getRemainingMassUnfollow());
        assertEquals("50", prefs.getRemainingMutualMassUnfollow());
        long end = prefs.getRemainingMassUnfollowTime("sample_user");
        // The stored end is thirty minutes (1,800,000 ms) after some moment between the click and
        // now.
        assertTrue(end >= before + 30 * 60 * 1000 && end <= Calendar.getInstance().getTimeInMillis() + 30 * 60 * 1000);
        TextView empty = screen.findViewById(R.id.no_users_test);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(screen.getString(R.string.no_followers_text), empty.getText().toString());
        // no store app: the empty text's tap opens the store's web page
        onlyBrowserFor("http://play.google.com/store/apps/details?id=com.valbetec.massunfollower");
        empty.performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.valbetec.massunfollower",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void twoQuickTapsUnfollowTheTwoTappedUsers() throws InterruptedException {
        ActivityNonFollowers screen = screen(R.id.home_mutual);
        RecyclerView list = list(screen);
        // Both taps land before any task runs, so the second must still reach row 2's account
        // rather than whatever sits at that position after row 0 leaves.
        row(list, 0).findViewById(R.id.unfollow).performClick();
        row(list, 2).findViewById(R.id.unfollow).performClick();
        drainTasks();
        assertFalse(InstagramStandIn.follows("sample_user", "anna_bell"));
        assertFalse(InstagramStandIn.follows("sample_user", "chloe_dunn"));
        assertTrue(InstagramStandIn.follows("sample_user", "dan_evans"));
        // Rows 1 and 3 remain once rows 0 and 2 are unfollowed.
        assertEquals(names("ben_carter", "dan_evans"), rows(screen));
    }

    @Test
    public void turnedScreensListEachUserOnce() throws InterruptedException {
        home = login("sample_user", "sample_pass");
        // Each list still has four rows after rotation, so reloading does not add to the rows
        // loaded before it.
        assertEquals(4, turned(R.id.home_non_followers).getAdapter().getItemCount());
        assertEquals(4, turned(R.id.home_mutual).getAdapter().getItemCount());
        assertEquals(4, turned(R.id.home_fans).getAdapter().getItemCount());
    }

    @Test
    public void quotaRunsOutThenCountdownAndNothingSent() throws InterruptedException {
        home = login("sample_user", "sample_pass");
        // Two unfollows are left and the cooldown ends one minute ahead, so the batch sends two of
        // the four accounts and stops.
        prefs().setRemainingMutualMassUnfollow("2");
        prefs.setRemainingMutualMassUnfollowTime(Calendar.getInstance().getTimeInMillis() + 60000, "sample_user");
        ActivityNonFollowers screen = open(home, R.id.home_mutual);
        list(screen);
        Button unfollow = screen.findViewById(R.id.btn_unfollow);
        unfollow.performClick();
        drainTasks();
        assertEquals("0", prefs.getRemainingMutualMassUnfollow());
        assertFalse(InstagramStandIn.follows("sample_user", "anna_bell"));
        assertFalse(InstagramStandIn.follows("sample_user", "ben_carter"));
        assertTrue(InstagramStandIn.follows("sample_user", "chloe_dunn"));
        // Running out shows an alert and turns the cancel button's text into a warning.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(screen.getString(R.string.warning_mass_unfollow),
                ((Button) screen.findViewById(R.id.btn_cancel)).getText().toString());
        // The label counts down from a fresh thirty minutes, replacing the one-minute cooldown set
        // above; 29:5x allows for a few seconds passing.
        assertTrue(unfollow.getText().toString(), unfollow.getText().toString().matches("(29:5\\d|30:00)"));
        // a quota of "0" with a future cooldown: the screen opened again counts down and sends nothing
        ShadowAlertDialog.reset();
        ActivityNonFollowers again = open(home, R.id.home_mutual);
        list(again);
        Button unfollowAgain = again.findViewById(R.id.btn_unfollow);
        // the list's label comes first; the countdown's next tick, a second on, replaces it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(unfollowAgain.getText().toString().matches("\\d\\d:\\d\\d"));
        // Tapping during the countdown shows the alert again and leaves the other two accounts
        // followed.
        unfollowAgain.performClick();
        drainTasks();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(InstagramStandIn.follows("sample_user", "chloe_dunn"));
        assertTrue(InstagramStandIn.follows("sample_user", "dan_evans"));
    }

    @Test
    public void pastCooldownRestoresTheQuota() {
        home = login("sample_user", "sample_pass");
        prefs().setRemainingMassUnfollow("0");
        // A zero quota whose cooldown ended a second ago.
        prefs.setRemainingMassUnfollowTime(Calendar.getInstance().getTimeInMillis() - 1000, "sample_user");
        ActivityNonFollowers screen = open(home, R.id.home_non_followers);
        list(screen);
        // Opening the screen refills the quota to 50 and labels the button with the row count, 4.
        assertEquals("50", prefs.getRemainingMassUnfollow());
        assertEquals("Unfollow 4 users", ((Button) screen.findViewById(R.id.btn_unfollow)).getText().toString());
    }

    @Test
    public void cancelStopsTheAccountsNotYetSent() throws InterruptedException {
        ActivityNonFollowers screen = screen(R.id.home_mutual);
        list(screen);
        screen.findViewById(R.id.btn_unfollow).performClick();
        // The Mutual button starts its batch without a prompt, even without prime.
        assertNull(ShadowDialog.getLatestDialog());
        // Cancel comes straight after the click, so at most the first account may be sent before
        // the batch stops.
        screen.findViewById(R.id.btn_cancel).performClick();
        drainTasks();
        int left = 0;
        for (String name : MUTUAL) {
            left += InstagramStandIn.follows("sample_user", name) ? 1 : 0;
        }
        // At least three of the four stay followed, and the list keeps exactly those rows.
        assertTrue("left " + left, left >= 3);
        assertEquals(left, list(screen).getAdapter().getItemCount());
    }

    @Test
    public void nonPrimePromptOkPlaysTheAdThenStartsTheBatch() throws InterruptedException {
        ActivityNonFollowers screen = screen(R.id.home_non_followers);
        // Without prime, the Non-followers button opens a prompt dialog instead of unfollowing.
        screen.findViewById(R.id.btn_unfollow).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btnDialogOK).performClick();
        drainTasks();
        assertFalse(prompt.isShowing());
        // OK dismisses the prompt and runs the whole batch: the last row's account is unfollowed
        // and the quota drops to 46.
        assertFalse(InstagramStandIn.follows("sample_user", "henry_ives"));
        assertEquals("46", prefs().getRemainingMassUnfollow());
        assertFalse(prefs.isPrime());
    }

    @Test
    public void upgradeUnpaidChangesNothingPaidMakesPrime() {
        ActivityNonFollowers screen = screen(R.id.home_non_followers);
        screen.findViewById(R.id.btn_unfollow).performClick();
        // Cancel in the prompt leads to the purchase screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogCancel).performClick();
        BuyActivity buy = next(screen, BuyActivity.class);
        assertEquals(buy.getString(R.string.buy_offer), ((TextView) buy.findViewById(R.id.buy_offer)).getText().toString());
        buy.findViewById(R.id.btn_buy).performClick();
        // An unpaid answer toasts a failure, leaves prime off and keeps the first account
        // followed.
        assertEquals(buy.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().isPrime());
        assertTrue(InstagramStandIn.follows("sample_user", "emma_fox"));
        // Once billing answers paid, the same button sets prime.
        BillingStandIn.answerPaidForTest(true);
        buy.findViewById(R.id.btn_buy).performClick();
        assertEquals(buy.getString(R.string.purchase_done), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.isPrime());
    }

    @Test
    public void swipeWhitelistsTheUserAndLeavesThemOut() {
        ActivityNonFollowers screen = screen(R.id.home_non_followers);
        RecyclerView list = list(screen);
        // The fragment's swipe callback is read by reflection so the test can drive drawing and
        // swiping directly.
        ItemTouchHelper.Callback swipe = ReflectionHelpers.getField(fragment(screen), "swipeController");
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(2);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // A 200-pixel right swipe on row 2 draws a Whitelist label and one rounded rectangle
        // behind the row.
        swipe.onChildDraw(canvas, list, holder, 200, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        list.draw(canvas);
        assertEquals("Whitelist", shadowOf(canvas).getDrawnTextEvent(0).text);
        assertEquals(1, shadowOf(canvas).getRoundRectPaintHistoryCount());
        // Completing the swipe whitelists the row's account, removes its row and toasts the
        // whitelist_action text followed by the display name.
        swipe.onSwiped(holder, ItemTouchHelper.RIGHT);
        assertEquals(screen.getString(R.string.whitelist_action) + "Grace Hill", ShadowToast.getTextOfLatestToast());
        assertEquals(names("emma_fox", "finn_gray", "henry_ives"), rows(screen));
        // The whitelist is stored under the display name, and 1008 is the swiped account's pk.
        assertEquals(1008, prefs().getWhiteList("Sample User").getiSummary().get(0).pk);
        // A newly opened Non-followers screen leaves the whitelisted account out, and the
        // Whitelist screen shows it as its only row.
        assertFalse(rows(open(home, R.id.home_non_followers)).contains("grace_hill"));
        ActivityNonFollowers whitelist = open(home, R.id.home_whitelist);
        waitUntil(() -> list(whitelist).getAdapter().getItemCount() == 1);
        assertEquals(names("grace_hill"), rows(whitelist));
    }

    @Test
    public void tapOpensTheProfileInTheAppOrOnTheWeb() {
        ActivityNonFollowers screen = screen(R.id.home_mutual);
        RecyclerView list = list(screen);
        // With no app resolving the in-app profile intent, a tap opens the https web profile.
        row(list, 1).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://instagram.com/ben_carter"), web.getData());
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/chloe_dunn")).setPackage("com.instagram.android");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.instagram.android";
        info.activityInfo.name = "Profile";
        // Once a resolver is registered for the package-bound intent, the next tap opens the
        // profile in that app with the _u path.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(app, info);
        row(list, 2).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.instagram.android", started.getPackage());
        assertEquals(app.getData(), started.getData());
    }

    private MyPreferences prefs() {
        // Stores the instance in the field as well as returning it.
        return prefs = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Logs in as the sample account and opens a home entry. */
    private ActivityNonFollowers screen(int entry) {
        home = login("sample_user", "sample_pass");
        return open(home, entry);
    }

    /** Opens a home entry, turns the screen once its list is loaded and returns the list then. */
    private RecyclerView turned(int entry) throws InterruptedException {
        ActivityController<ActivityNonFollowers> controller = openController(home, entry);
        // Waits for the first load so that the recreate happens after rows exist.
        list(controller.get());
        ActivityNonFollowers turned = controller.recreate().get();
        ((Thread) ReflectionHelpers.getField(fragment(turned), "mThread")).join();
        // The fragment's mThread was joined above, so the recreated screen has finished loading
        // before its rows are counted.
        return list(turned);
    }

    /** The screen's list once its rows are loaded and laid out by the window. */
    private static RecyclerView list(ActivityNonFollowers screen) {
        RecyclerView list = screen.findViewById(R.id.listUser);
        // Children appear only after layout, so this wait also lets row() find view holders.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // The position must be laid out; for any other position the holder lookup gives null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The usernames the rows show. */
    private static List<String> rows(ActivityNonFollowers screen) {
        RecyclerView list = list(screen);
        List<String> names = new ArrayList<>();
        // Walks adapter positions, each of which must also be laid out for row() to read it.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.text1)).getText().toString());
        }
        return names;
    }

    private static List<String> names(String... names) {
        return Arrays.asList(names);
    }

    /**
     * Waits until every unfollow task queued so far has run, then runs what they posted. The main
     * looper runs meanwhile, as on a device: the tasks take rows out of the list on it.
     */
    private static void drainTasks() {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this countdown runs only after every task
        // queued on it earlier.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitUntil(() -> done.getCount() == 0);
    }
}
