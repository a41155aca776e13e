/*
 * Drives the Whitelist and My Accounts screens and the navigation drawer of ActivityNonFollowers,
 * starting each case with a login through the form. Accounts enter the whitelist by a right swipe
 * sent straight to the list's ItemTouchHelper callback, and leave it through the row's unfollow
 * button, which puts them back in the Mutual and Non-followers lists. Drawer items are fired
 * through the menu and checked by the intent or toast they produce. The loaded helper lays each
 * list out at 1080 by 1920 pixels, so names reads only the rows that fit in that area.
 */
package com.valbetec.massunfollower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.valbetec.massunfollower.activity.ActivityHome;
import com.valbetec.massunfollower.activity.ActivityNonFollowers;
import com.valbetec.massunfollower.util.MyPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Whitelist and My accounts screens and the drawer of ActivityNonFollowers, from the launcher.
 */
public class WhitelistAccountsDrawerTest extends AppTestBase {

    @Test
    public void whitelistListsSwipedAccountsOpensProfileAndRemovesOne() throws Exception {
        ActivityHome home = login("sample_user", "sample_pass");
        // Swiping row 0 whitelists the first non-follower; row 0 of Mutual then whitelists the
        // first mutual account.
        swipe(loaded(open(home, R.id.home_non_followers)), 0);
        assertEquals("Added to the whitelist: Emma Fox", ShadowToast.getTextOfLatestToast());
        swipe(loaded(open(home, R.id.home_mutual)), 0);
        assertEquals(Arrays.asList("ben_carter", "chloe_dunn", "dan_evans"), names(loaded(open(home, R.id.home_mutual))));
        ActivityNonFollowers white = open(home, R.id.home_whitelist);
        RecyclerView list = loaded(white);
        // The whitelist keeps the order the accounts were added in and hides the mass-unfollow
        // bar.
        assertEquals(Arrays.asList("emma_fox", "anna_bell"), names(list));
        assertEquals(View.GONE, white.findViewById(R.id.mass_unfollow_layout).getVisibility());

        // Tapping the row opens the account's web profile.
        list.getChildAt(1).performClick();
        assertEquals("https://instagram.com/anna_bell", shadowOf(white).getNextStartedActivity().getDataString());
        // On this screen the row's unfollow button removes the account from the whitelist and
        // drops its row.
        list.getChildAt(1).findViewById(R.id.unfollow).performClick();
        assertEquals("Removed from the whitelist: Anna Bell", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("emma_fox"), names(loaded(white)));
        assertEquals(1, MyPreferences.getInstance(white).getWhiteList("Sample User").getiSummary().size());
        // The removed account is back in Mutual, while the one still whitelisted stays out of
        // Non-followers.
        assertEquals(Arrays.asList("anna_bell", "ben_carter", "chloe_dunn", "dan_evans"),
                names(loaded(open(home, R.id.home_mutual))));
        assertEquals(Arrays.asList("finn_gray", "grace_hill", "henry_ives"),
                names(loaded(open(home, R.id.home_non_followers))));
    }

    @Test
    public void removingTheLastWhitelistedAccountOpensHome() throws Exception {
        ActivityHome home = login("sample_user", "sample_pass");
        // Row 3 is the last non-follower; it becomes the only whitelisted account.
        swipe(loaded(open(home, R.id.home_non_followers)), 3);
        ActivityNonFollowers white = open(home, R.id.home_whitelist);
        loaded(white).getChildAt(0).findViewById(R.id.unfollow).performClick();
        // Emptying the whitelist starts home with the back extra and returns the account to
        // Non-followers.
        Intent next = shadowOf(white).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        assertEquals("back", next.getStringExtra("back"));
        assertEquals(0, MyPreferences.getInstance(white).getWhiteList("Sample User").getiSummary().size());
        assertEquals(Arrays.asList("emma_fox", "finn_gray", "grace_hill", "henry_ives"),
                names(loaded(open(home, R.id.home_non_followers))));
    }

    @Test
    public void myAccountsRemovesOneAndSelectLoadsThatAccount() {
        // Logging in as the second account, logging out, then logging in as the sample account
        // saves both accounts in login order.
        ActivityHome home = login("second_user", "second_pass");
        home = loginAgain(logout(open(home, R.id.home_whitelist)), "sample_user", "sample_pass");
        ActivityNonFollowers accounts = open(home, R.id.home_accounts);
        RecyclerView list = loaded(accounts);
        assertEquals(Arrays.asList("second_user", "sample_user"), names(list));
        // Each row's second line shows the display name.
        assertEquals("Sample User", ((TextView) list.getChildAt(1).findViewById(R.id.text2)).getText().toString());

        // Removing row 1 drops the sample account from the saved list, leaving one.
        list.getChildAt(1).findViewById(R.id.unfollow).performClick();
        assertEquals(Arrays.asList("second_user"), names(loaded(accounts)));
        assertEquals(1, MyPreferences.getInstance(accounts).getAccList().getMyAccounts().size());

        // Select goes through the login form and on to home with that account's data.
        loaded(accounts).getChildAt(0).findViewById(R.id.select).performClick();
        home = next(next(accounts, MainActivity.class), ActivityHome.class);
        // Map A has four keys and map B five; two of B's keys are also in A, so Non-followers
        // shows the other three.
        assertEquals(Arrays.asList("anna_bell", "iris_jones", "mia_nash", "paul_quinn"),
                new ArrayList<>(AnalyticsApplication.getMapA().keySet()));
        assertEquals(Arrays.asList("anna_bell", "emma_fox", "mia_nash", "noah_owen", "olivia_park"),
                new ArrayList<>(AnalyticsApplication.getMapB().keySet()));
        ActivityNonFollowers non = open(home, R.id.home_non_followers);
        assertEquals(Arrays.asList("emma_fox", "noah_owen", "olivia_park"), names(loaded(non)));
        // The drawer header now shows the selected account.
        assertEquals("second_user", header(non, R.id.tvUserName));
    }

    @Test
    public void withNoSavedAccountMyAccountTellsSo() {
        ActivityNonFollowers accounts = open(login("sample_user", "sample_pass"), R.id.home_accounts);
        // Removing the only saved account empties the list and shows the empty text.
        loaded(accounts).getChildAt(0).findViewById(R.id.unfollow).performClick();
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.no_users_test).getVisibility());
        // My Accounts in the drawer then toasts instead of opening a screen.
        drawer(accounts, R.id.nav_myaccount);
        assertEquals("No saved accounts.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(accounts).getNextStartedActivity());
    }

    @Test
    public void drawerItemsAndHeader() {
        ActivityNonFollowers screen = open(login("sample_user", "sample_pass"), R.id.home_whitelist);
        // The header's email field holds the display name, and its user-name field holds the
        // username.
        assertEquals("Sample User", header(screen, R.id.tvUserEmail));
        assertEquals("sample_user", header(screen, R.id.tvUserName));

        // Share sends the store's web address as text.
        drawer(screen, R.id.nav_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.valbetec.massunfollower",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // Rate first opens a market: link; after onlyBrowserFor below it opens the web page
        // instead.
        drawer(screen, R.id.nav_rate);
        assertEquals("market://details?id=com.valbetec.massunfollower",
                shadowOf(screen).getNextStartedActivity().getDataString());
        // Follow opens a fixed Instagram profile page.
        drawer(screen, R.id.nav_follow);
        assertEquals("https://www.instagram.com/sample_profile/",
                shadowOf(screen).getNextStartedActivity().getDataString());
        // My Accounts starts a screen whose screen extra is My Accounts.
        drawer(screen, R.id.nav_myaccount);
        assertEquals("My Accounts", shadowOf(screen).getNextStartedActivity().getStringExtra("screen"));
        drawer(screen, R.id.nav_home);
        assertEquals(ActivityHome.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // no store app: rating opens the store's web page
        onlyBrowserFor("http://play.google.com/store/apps/details?id=com.valbetec.massunfollower");
        drawer(screen, R.id.nav_rate);
        assertEquals("http://play.google.com/store/apps/details?id=com.valbetec.massunfollower",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void logoutCancelKeepsTheScreenAndOkShowsTheLoginForm() {
        ActivityNonFollowers screen = open(login("sample_user", "sample_pass"), R.id.home_whitelist);
        drawer(screen, R.id.nav_logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel dismisses the dialog and leaves the screen open with nothing started.
        dialog.findViewById(R.id.btnDialogCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        drawer(screen, R.id.nav_logout);
        // OK sets the logged-out flag, shows a toast, finishes the screen and starts the login
        // form with isLogout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
        assertEquals("You are logged out.", ShadowToast.getTextOfLatestToast());
        assertTrue(MyPreferences.getLoggedOut());
        assertTrue(screen.isFinishing());
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertTrue(login.getBooleanExtra("isLogout", false));
        // A form opened with that intent shows an empty username and an enabled login button
        // rather than logging in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login).setup().get();
        assertEquals("", ((EditText) main.findViewById(R.id.et_username)).getText().toString());
        assertTrue(main.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void backOpensHome() {
        ActivityNonFollowers screen = open(login("sample_user", "sample_pass"), R.id.home_whitelist);
        // Back is handled on key up after a tracked key down, so both events are sent.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
        // Back opens home with the same back extra that emptying the whitelist uses.
        assertEquals("back", home.getStringExtra("back"));
    }

    /** Taps Logout in the drawer, then OK, and starts the login form it opens. */
    private static MainActivity logout(ActivityNonFollowers screen) {
        drawer(screen, R.id.nav_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
        return next(screen, MainActivity.class);
    }

    private static ActivityHome loginAgain(MainActivity main, String username, String password) {
        ((EditText) main.findViewById(R.id.et_username)).setText(username);
        ((EditText) main.findViewById(R.id.et_password)).setText(password);
        main.findViewById(R.id.btn_login).performClick();
        return next(main, ActivityHome.class);
    }

    private static String header(ActivityNonFollowers screen, int id) {
        // Reads a text field from the drawer's first header view.
        View header = ((NavigationView) screen.findViewById(R.id.nav_view)).getHeaderView(0);
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    private static void drawer(ActivityNonFollowers screen, int item) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // waitUntil runs the main looper while it checks, so work the item posted runs before the
        // caller asserts; the condition already holds.
        waitUntil(() -> true);
    }

    /** Waits until the screen's list is filled, lays it out and returns it. */
    private static RecyclerView loaded(Activity screen) {
        // The list counts as ready once it exists and any progress bar is gone.
        waitUntil(() -> screen.findViewById(R.id.listUser) != null
                && (screen.findViewById(R.id.pBar) == null || screen.findViewById(R.id.pBar).getVisibility() == View.GONE));
        RecyclerView list = screen.findViewById(R.id.listUser);
        // Measuring and laying out at a fixed size creates the child views that names and
        // getChildAt read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads laid-out children, not adapter items, so only the rows that fit are listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        }
        return names;
    }

    /** Swipes a row right through the ItemTouchHelper the fragment attached to its list. */
    private static void swipe(RecyclerView list, int position) throws Exception {
        // ItemTouchHelper attaches itself to the list as an item decoration, so it is found among
        // them.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // The callback is held in the private mCallback field; reading it by reflection
                // lets the test call onSwiped without simulating touches.
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.RIGHT);
                return;
            }
        }
        // Fails the test when the fragment attached no swipe helper.
        throw new AssertionError("no ItemTouchHelper on the list");
    }
}
