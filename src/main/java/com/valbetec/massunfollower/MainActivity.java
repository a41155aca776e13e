/*
 * Logs a user in from the form, from an account picked in the saved list (the username and
 * password extras), or automatically from saved credentials unless the user logged out.
 * attemptLogin checks the input and connectivity, then LoginTask logs in and pages through the
 * followers and the following off the main thread. onPostExecute then saves the user and the
 * account to MyPreferences, derives the three username sets and publishes everything on
 * AnalyticsApplication before opening ActivityHome. The loginTask field keeps a second login from
 * starting while one runs.
 */
package com.valbetec.massunfollower;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.valbetec.massunfollower.Pojo.AccountList;
import com.valbetec.massunfollower.Pojo.MyAccount;
import com.valbetec.massunfollower.activity.ActivityHome;
import com.valbetec.massunfollower.requests.InstagramRequest;
import com.valbetec.massunfollower.requests.InstagramGetUserFollowersRequest;
import com.valbetec.massunfollower.requests.InstagramGetUserFollowingRequest;
import com.valbetec.massunfollower.requests.payload.InstagramGetUserFollowersResult;
import com.valbetec.massunfollower.requests.payload.InstagramLoggedInUser;
import com.valbetec.massunfollower.requests.payload.InstagramLoginResult;
import com.valbetec.massunfollower.requests.payload.InstagramUserSummary;
import com.valbetec.massunfollower.util.MyLog;
import com.valbetec.massunfollower.util.MyPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The launcher: the login form. A successful login saves the user and the account, loads the
 * followers and the following, publishes them on AnalyticsApplication and opens ActivityHome.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Log tag for the login failures caught in LoginTask.
     */
    public static final String TAG = "MassUnfollower";

    private EditText etUsername, etPassword;
    private Button btnLogin;
    private MyPreferences mPrefs;
    // the running login, null when none
    LoginTask loginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPrefs = MyPreferences.getInstance(this);
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        // A picked account wins: when both extras are present it logs in at once, even after a
        // logout. Otherwise an automatic login needs no isLogout extra, no stored logged-out flag,
        // and a non-empty saved username and password.
        Intent intent = getIntent();
        String selectedUser = intent.getStringExtra("username");
        String selectedPassword = intent.getStringExtra("password");
        if (selectedUser != null && selectedPassword != null) {
            // an account picked in the saved account list
            etUsername.setText(selectedUser);
            etPassword.setText(selectedPassword);
            attemptLogin();
        } else if (!intent.getBooleanExtra("isLogout", false)
                && !MyPreferences.getLoggedOut()
                && mPrefs.getUserName().length() > 0
                && mPrefs.getPassword().length() > 0) {
            etUsername.setText(mPrefs.getUserName());
            etPassword.setText(mPrefs.getPassword());
            attemptLogin();
        }
    }

    /**
     * Empty fields are told and nothing is sent. A login already running is not started twice.
     */
    private void attemptLogin() {
        // The username is trimmed but the password is not, so spaces in a password are sent as
        // typed.
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            AnalyticsApplication.showShortToast(this, getResources().getString(R.string.empty_fields));
            return;
        }
        // Only onPostExecute clears loginTask, so taps before it runs are ignored; the
        // empty-fields check above still answers them.
        if (loginTask != null) {
            return;
        }
        if (!CheckNetwork.isInternetAvailable(this)) {
            AnalyticsApplication.showNoInternetToast(this);
            return;
        }
        // Stays disabled until onPostExecute enables it again, whatever the outcome.
        btnLogin.setEnabled(false);
        loginTask = new LoginTask(username, password);
        loginTask.execute();
    }

    /**
     * Logs in and loads both lists off the main thread. doInBackground returns null on success,
     * otherwise the message to show.
     */
    class LoginTask extends AsyncTask<Void, Void, String> {

        private final String username, password;
        private Instagram4Android client;
        private InstagramLoggedInUser user;
        private Map<String, InstagramUserSummary> followers, following;

        LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Each attempt gets a fresh client, so setup makes new device ids, and a failed
                // login publishes nothing.
                client = Instagram4Android.builder().username(username).password(password).build();
                client.setup();
                InstagramLoginResult result = client.login();
                // A missing result, or a status other than "ok", fails with the server's message
                // when it has one and with the generic text otherwise. An "ok" without a
                // logged_in_user is caught next, so user is non-null from here on.
                if (result == null || !"ok".equals(result.status)) {
                    if (result != null && result.message != null && result.message.length() > 0) {
                        return result.message;
                    }
                    return getResources().getString(R.string.something_failed);
                }
                user = result.logged_in_user;
                if (user == null) {
                    return getResources().getString(R.string.something_failed);
                }
                // Followers are loaded first, then following. An IOException in either one fails
                // the whole login, so partial lists are never published.
                followers = loadAll(user.pk, true);
                following = loadAll(user.pk, false);
                return null;
            } catch (IOException e) {
                MyLog.e(TAG, "login: " + e);
                return getResources().getString(R.string.something_failed);
            } catch (RuntimeException e) {
                MyLog.e(TAG, "login: " + e);
                return getResources().getString(R.string.something_failed);
            }
        }

        /**
         * Every page of followers (or following), keyed by username, in the server's order.
         */
        private Map<String, InstagramUserSummary> loadAll(long userId, boolean loadFollowers) throws IOException {
            // The LinkedHashMap keeps the server's order. A username seen twice keeps its first
            // position but takes its last summary.
            Map<String, InstagramUserSummary> map = new LinkedHashMap<>();
            // A null cursor asks for the first page; after that, each request uses the previous
            // page's next_max_id.
            String maxId = null;
            while (true) {
                InstagramRequest<InstagramGetUserFollowersResult> request;
                if (loadFollowers) {
                    request = maxId == null ? new InstagramGetUserFollowersRequest(userId)
                            : new InstagramGetUserFollowersRequest(userId, maxId);
                } else {
                    request = maxId == null ? new InstagramGetUserFollowingRequest(userId)
                            : new InstagramGetUserFollowingRequest(userId, maxId);
                }
                InstagramGetUserFollowersResult page = client.sendRequest(request);
                // A missing page or user list ends the load and keeps what was already gathered,
                // rather than failing.
                if (page == null || page.users == null) {
                    break;
                }
                for (InstagramUserSummary u : page.users) {
                    map.put(u.username, u);
                }
                // Paging stops when the server says the list is not big, gives no cursor, or
                // repeats the current cursor, which would otherwise loop forever. Example: a first
                // page with cursor "A" and a second page that returns "A" again stop the load
                // after two requests.
                if (!page.big_list || page.next_max_id == null || page.next_max_id.equals(maxId)) {
                    break;
                }
                maxId = page.next_max_id;
            }
            return map;
        }

        @Override
        protected void onPostExecute(String error) {
            // Cleared first, so a failed attempt can be retried.
            loginTask = null;
            btnLogin.setEnabled(true);
            if (error != null) {
                AnalyticsApplication.showShortToast(MainActivity.this, error);
                return;
            }
            // The shared state is set before the next activity starts, and finish drops the login
            // form from the back stack.
            saveUser();
            publish();
            startActivity(new Intent(MainActivity.this, ActivityHome.class));
            finish();
        }

        private void saveUser() {
            mPrefs.setUserName(username);
            mPrefs.setPassword(password);
            mPrefs.setUserFullName(user.full_name);
            mPrefs.setUserProfileImg(user.profile_pic_url);
            mPrefs.setUserId(user.pk);

            // Accounts are matched by exact username. An existing entry is updated in place, so
            // logging in again refreshes its name, picture, password and id without adding a
            // duplicate. A null stored list, or a null list inside it, is replaced with an empty
            // one.
            AccountList accountList = mPrefs.getAccList();
            if (accountList == null) {
                accountList = new AccountList();
            }
            if (accountList.getMyAccounts() == null) {
                accountList.setMyAccounts(new ArrayList<MyAccount>());
            }
            MyAccount account = null;
            for (MyAccount a : accountList.getMyAccounts()) {
                if (username.equals(a.getMyUserName())) {
                    account = a;
                    break;
                }
            }
            if (account == null) {
                account = new MyAccount();
                account.setMyUserName(username);
                accountList.getMyAccounts().add(account);
            }
            account.setMyFullName(user.full_name);
            account.setMyPicUrl(user.profile_pic_url);
            account.setMyPassword(password);
            account.setMyUserId(user.pk);
            mPrefs.setAccList(accountList);

            // Clears the logged-out flag, so the next launch logs in automatically.
            MyPreferences.setLoggedOut(false);
        }

        private void publish() {
            // Linked sets keep the server's order. Example: following {a,b} and followers {b,c}
            // give mutual {b}, notFollowingBack {a} and notFollowedBack {c}.
            Set<String> notFollowingBack = new LinkedHashSet<>();
            Set<String> notFollowedBack = new LinkedHashSet<>();
            Set<String> mutual = new LinkedHashSet<>();
            for (String name : following.keySet()) {
                if (followers.containsKey(name)) {
                    mutual.add(name);
                } else {
                    notFollowingBack.add(name);
                }
            }
            for (String name : followers.keySet()) {
                if (!following.containsKey(name)) {
                    notFollowedBack.add(name);
                }
            }
            // The whole session is replaced together, from the UI thread.
            AnalyticsApplication.setInstagram4Android(client);
            AnalyticsApplication.setLogged_in_user(user);
            AnalyticsApplication.setMapA(followers);
            AnalyticsApplication.setMapB(following);
            AnalyticsApplication.setRetained_copy_following(notFollowingBack);
            AnalyticsApplication.setRetained_copy_followed(notFollowedBack);
            AnalyticsApplication.setMutual_following(mutual);
        }
    }
}
