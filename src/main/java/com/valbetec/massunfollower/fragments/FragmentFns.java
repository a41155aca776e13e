/*
 * Shows a list of users built from application-wide cached data and lets the user follow one per
 * tap, removing each followed row from the screen, the spare list and the shared cache. When the
 * view is created, a background thread looks up each name of the application's retained set in the
 * shared username map and fills two lists, one shown and one spare; it then installs the adapter
 * on the UI thread. A row tap records the user and starts an AsyncTask that sends the follow
 * request. If the connection resets, times out or returns JSON that cannot be mapped, the task
 * logs in again with the saved credentials and retries once. Cancel rebuilds the shown list from
 * the spare one, and while the screen is resumed a Unity banner is polled for and shown unless the
 * user is prime.
 */
package com.valbetec.massunfollower.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.valbetec.massunfollower.AnalyticsApplication;
import com.valbetec.massunfollower.CheckNetwork;
import com.valbetec.massunfollower.Instagram4Android;
import com.valbetec.massunfollower.MainActivity;
import com.valbetec.massunfollower.R;
import com.valbetec.massunfollower.UnfollowCommons;
import com.valbetec.massunfollower.activity.ActivityNonFollowers;
import com.valbetec.massunfollower.adapter.AdapterListFans;
import com.valbetec.massunfollower.requests.InstagramFollowRequest;
import com.valbetec.massunfollower.requests.payload.InstagramGetUserFollowersResult;
import com.valbetec.massunfollower.requests.payload.InstagramUserSummary;
import com.valbetec.massunfollower.util.MyLog;
import com.valbetec.massunfollower.util.MyPreferences;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.internal.http2.StreamResetException;

public class FragmentFns extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Only cancel has a real action; the unfollow-all button only hides the mass-action bar.
     */
    Button _unfollowAllButton, _cancelUnfollowButton;
    private RecyclerView mListView;
    private AdapterListFans mAdapter;
    private Context mContext;
    private String mQuery;
    private ProgressDialog pDialog;
    private LinearLayout bannerContainer;
    private SwipeRefreshLayout swipeView;
    private MenuItem mSearchMenuItem;
    Handler handler;
    boolean refreshToggle;
    CardView wheel;
    List<Picture> mPictures;
    EditText mText;

    private InstagramUserSummary mCurrentUser;
    private MyPreferences mPrefs;
    /**
     * Primary keys (as strings) of the users tapped for following; cleared by clearSelectionMid.
     */
    private ArrayList<String> selected_ids;
    /**
     * mUsers backs the adapter, and mUsersSpare holds the same users so clearSelectionMid can
     * rebuild mUsers; every add and every successful follow touches both lists.
     */
    private ArrayList<InstagramUserSummary> mUsers, mUsersSpare;
    private View pBar;
    private View viewMass, viewAd;
    /**
     * Background builder of the list, kept so onDestroyView and onDetach can interrupt it.
     */
    private Thread mThread;
    private SearchView mSearchView;
    private int unfollowedCount = 0;

    /**
     * Replaced in createListeners by the application's shared maps, so removals made here change
     * data that other screens also read.
     */
    private Map<String, InstagramUserSummary> mapA;
    private Map<String, InstagramUserSummary> mapB;
    private Map<String, InstagramUserSummary> mapC;
    /**
     * Names taken from the application; each one is looked up in mapA to build a row.
     */
    Set<String> retained_copy;

    TextView tvEmpty, tvEmpty1;


    /**
     * Stores the token in the arguments under "AUTH_TOKEN", because the framework re-creates
     * fragments through the empty constructor.
     */
    public static Fragment newInstance(String authToken) {
        Fragment fragment = new FragmentFns();
        Bundle args = new Bundle();
        args.putString("AUTH_TOKEN", authToken);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentFns() {
        // Required empty public constructor
    }

    /**
     * Everything made here depends on a Context, so it is created on attach rather than in the
     * constructor.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Wait...");
        mPrefs = MyPreferences.getInstance(mContext);
        refreshToggle = true;
        selected_ids = new ArrayList<String>();
        mapA = new HashMap<>();
        mapB = new HashMap<>();
        mapC = new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so the running mThread survives;
        // onCreateView starts mUsers afresh, since its thread lists every user again.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    /**
     * Callers may check the network first as well; this second check covers a direct call, showing
     * a toast instead of starting the task.
     */
    public void unfollowAPI(long id) throws IOException {
        if (CheckNetwork.isInternetAvailable(mContext)) {
            new UnfollowUser().execute(id);
        } else {
            AnalyticsApplication.showNoInternetToast(mContext);
        }
    }

    /**
     * Runs on the UI thread after mRunnableSetData has filled mUsers. A non-empty list gets a new
     * adapter that carries the row listeners. An empty list shows the no-followers text, and
     * tapping it opens the store page.
     */
    private void setData() {
        pBar.setVisibility(View.GONE);
        if (mUsers != null && mUsers.size() > 0) {
            mAdapter = new AdapterListFans(mContext, mUsers, onRemoveListener, onOpenProfileListener);
            mListView.setAdapter(mAdapter);
            tvEmpty.setVisibility(View.GONE);
            tvEmpty1.setVisibility(View.GONE);
        } else {
            tvEmpty.setText(getResources().getString(R.string.no_followers_text));
            tvEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionRateUs();
                }
            });
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty1.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the primary key of the user logged in to the shared client; any exception, such as
     * when no user is logged in yet, falls back to the id saved in preferences.
     */
    public void getSelf() {
        try {
            myuserid = AnalyticsApplication.getLogged_in_user().pk;
        } catch (Exception e) {
            myuserid = mPrefs.getUserId();
        }
    }

    /**
     * wheel and pBar are looked up by the same id, so this shows the same view that setData hides.
     */
    public void showWheel() {
        wheel.setVisibility(View.VISIBLE);
    }

    public void hideWheel() {
        wheel.setVisibility(View.GONE);
    }

    /**
     * Written on the task's worker thread and read in onPostExecute; true only after a follow
     * request succeeded.
     */
    boolean isUnfollowed = false;

    /**
     * A stale or out-of-range position makes mUsers.get throw, and that exception is only printed,
     * so the tap does nothing.
     */
    private void unFollowUser(final int position) {
        if (CheckNetwork.isInternetAvailable(mContext)) {
            try {
                long id = mUsers.get(position).pk;
                unfollowAPI(id);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * The background thread is started here before the list views are looked up. This works
     * because setData reaches the UI thread through runOnUiThread from a worker thread, so it is
     * queued behind this method and runs after every view below is assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_unfollowers, container, false);
        viewMass = rootView.findViewById(R.id.mass_unfollow_layout);
        instagram4Android = AnalyticsApplication.getInstagram4Android();

        wheel = rootView.findViewById(R.id.pBar);

        // load self
        getSelf();

        // load the cached maps and build the user list in the background; a view made again, as
        // when the screen turns, builds its rows anew rather than after the ones still held
        mUsers = new ArrayList<InstagramUserSummary>();
        mUsersSpare = new ArrayList<InstagramUserSummary>();
        // Starts mRunnableSetData, which appends to the mUsers and mUsersSpare created just above.
        createListeners();

        _unfollowAllButton = rootView.findViewById(R.id.btn_unfollow);
        _cancelUnfollowButton = rootView.findViewById(R.id.btn_cancel);
        tvEmpty = rootView.findViewById(R.id.no_users_test);
        tvEmpty1 = rootView.findViewById(R.id.no_users_test1);
        // The banner container belongs to the host activity, not to this fragment's layout.
        viewAd = getActivity().findViewById(R.id.bannerAdContainer);


        _unfollowAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewMass.setVisibility(View.GONE);
            }
        });


        _cancelUnfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelectionMid();
            }
        });

        mListView = rootView.findViewById(R.id.listUser);
        mListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(layoutManager);

        if (mUsers == null) {
            mUsers = new ArrayList<InstagramUserSummary>();
        }
        // The row listeners are created further down, so this adapter gets their earlier values;
        // setData later installs a new adapter with the listeners made below.
        mAdapter = new AdapterListFans(mContext, mUsers, onRemoveListener, onOpenProfileListener);
        mListView.setAdapter(mAdapter);

        pBar = rootView.findViewById(R.id.pBar);

        // Each row stores its position as a string tag under the R.string.app_name key; the
        // listeners read it back to find the user in mUsers.
        onRemoveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // A missing tag or a non-numeric tag throws here and ends in the failure toast
                    // below.
                    int pos = Integer.valueOf(v.getTag(R.string.app_name).toString());
                    // mCurrentUser is the user UnfollowUser later removes, so it must be set
                    // before the request starts. Each task keeps the one it was started for, so
                    // a second tap before the first task finishes does not change it.
                    mCurrentUser = mUsers.get(pos);
                    selected_ids.add(String.valueOf(mUsers.get(pos).pk));
                    unFollowUser(pos);

                } catch (Exception e) {
                    // Only the message goes to Crashlytics; the toast is wrapped again because
                    // getResources throws once the fragment is detached.
                    Crashlytics.log(e.getMessage());
                    try {
                        AnalyticsApplication.showShortToast(mContext,
                                getResources().getString(R.string.something_failed));
                    } catch (Exception e1) {

                    }
                }
            }
        };

        // Opens the tapped user's profile and also leaves that user in mCurrentUser.
        onOpenProfileListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = Integer.valueOf(v.getTag(R.string.app_name).toString());
                mCurrentUser = mUsers.get(pos);
                UnfollowCommons.openInstagram(mCurrentUser.username, getActivity());
            }
        };

        return rootView;
    }


    // Builds the user list from the retained ids, then shows it on the UI thread
    class mRunnableSetData implements Runnable {

        /**
         * Runs off the UI thread, so every view change is posted through the host activity; the
         * cast requires the host to be ActivityNonFollowers.
         */
        @Override
        public void run() {
            try {
                // Rows appear in the iteration order of the retained set, which depends on the
                // set's implementation.
                for (String s : retained_copy) {

                    MyLog.e("Map A size:" + mapA.size());
                    // a name UnfollowUser removed from mapA after a follow back is skipped
                    if (mapA.get(s) != null) {
                        addNonFollower(mapA.get(s));
                    }
                }
                ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {

                    // Installs the adapter only after every name has been looked up, so the list
                    // appears once, fully built.
                    public void run() {
                        setData();
                    }
                });
            } catch (Exception e) {
                // If the cast itself caused the failure, this second cast throws as well and only
                // the log below records it.
                try {
                    ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {

                        public void run() {
                            AnalyticsApplication.showShortToast(mContext,
                                    getResources().getString(R.string.something_failed_try));
                        }
                    });
                } catch (Exception e1) {
                    Crashlytics.log(e1.getMessage());
                }
            }
        }
    }

    /**
     * mapA and the retained set must be fetched before the thread starts, since its run loop reads
     * both.
     */
    private void createListeners() {
        mapA = AnalyticsApplication.getMapA();
        mapB = AnalyticsApplication.getMapB();
        retained_copy = AnalyticsApplication.getRetained_copy_followed();

        mThread = new Thread(new mRunnableSetData());
        mThread.start();
    }

    /**
     * Linear search by primary key; a missing id returns 0, the same as a match in the first row.
     */
    private int getPosition(String uid) {
        for (int i = 0; i < mUsers.size(); i++) {
            if (uid.equals(String.valueOf(mUsers.get(i).pk))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Creates either list on first use, then appends the user to both, keeping the spare list in
     * step with the shown one.
     */
    public void addNonFollower(InstagramUserSummary follower) {
        if (mUsers == null) {
            mUsers = new ArrayList<>();
        }
        if (mUsersSpare == null) {
            mUsersSpare = new ArrayList<>();
        }
        mUsersSpare.add(follower);
        mUsers.add(follower);
    }


    /**
     * Checks only mUsers for null, because both lists are created together; the adapter is told so
     * the screen empties too.
     */
    public void removeAllChild() {
        if (mUsers != null) {
            mUsers.clear();
            mUsersSpare.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds no items; the options menu is enabled in onCreate but only the superclass handles it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the shown list from the spare copy and drops every selection. Followed users were
     * removed from both lists, so they do not come back.
     */
    private void clearSelectionMid() {
        MyLog.e("ClearMid", mUsers.size() + "--");
        mUsers.clear();
        mAdapter.notifyDataSetChanged();
        // The adapter is told again after the refill so that the new rows are drawn.
        mUsers.addAll(mUsersSpare);
        mAdapter.notifyDataSetChanged();
        selected_ids.clear();
        viewMass.setVisibility(View.GONE);

        if (mUsers.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty1.setVisibility(View.GONE);
            tvEmpty.setText(getResources().getString(R.string.no_followers_text));
            tvEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionRateUs();
                }
            });
        } else {
            tvEmpty.setVisibility(View.GONE);
            tvEmpty1.setVisibility(View.GONE);
        }
        // Shows the activity's banner container again unless the user has switched off ads.
        if (!mPrefs.getIsOnlyAdsDisabled()) {
            viewAd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dismissing only a showing dialog avoids acting on one that was never shown.
     */
    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Interrupting a null thread throws; the catch still dismisses the dialog and calls super,
     * which the framework requires.
     */
    @Override
    public void onDetach() {
        try {
            mThread.interrupt();
            dismissProgressDialog();
            super.onDetach();
        } catch (Exception e) {
            dismissProgressDialog();
            super.onDetach();
        }
    }

    /**
     * Same order as onDetach: stop the builder thread, dismiss the dialog, then let the superclass
     * tear down the view.
     */
    @Override
    public void onDestroyView() {
        try {
            mThread.interrupt();
            dismissProgressDialog();
            super.onDestroyView();
        } catch (Exception e) {
            dismissProgressDialog();
            super.onDestroyView();
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread. The shown
     * list changes on the main thread, with the adapter told at once. isUnfollowed is a shared
     * field: onPreExecute resets it, and the outcome of the request sets it.
     */
    private class UnfollowUser extends AsyncTask<Long, Void, String> {
        // the tapped row's user
        private final InstagramUserSummary user = mCurrentUser;

        /**
         * Runs on the worker thread; the three network and parse failures trigger one retry on
         * this same thread, after a new login.
         */
        @Override
        protected String doInBackground(Long... params) {
            try {
                // params[0] is the primary key passed from unfollowAPI.
                instagram4Android.sendRequest(new InstagramFollowRequest(params[0]));
                isUnfollowed = true;
                // Removes the tapped user, not the element at the request's id, from both lists,
                // so a cancel does not bring it back. mapA is keyed by username here and is
                // written back to the application so other screens see the removal.
                if (mUsers.size() > 0) {
                    UnfollowCommons.removeShownUser((ActivityNonFollowers) mContext, mUsers, mAdapter, user);
                    mUsersSpare.remove(user);
                    mapA.remove(user.username);
                    AnalyticsApplication.setMapA(mapA);

                }
            } catch (StreamResetException e) {
                // isUnfollowed is cleared before the retry, so only a successful retry sets it
                // again.
                isUnfollowed = false;
                tryRelogin(params[0], user);

            } catch (SocketTimeoutException e) {
                isUnfollowed = false;
                tryRelogin(params[0], user);

            } catch (JsonMappingException e) {
                isUnfollowed = false;
                tryRelogin(params[0], user);

            } catch (Exception e) {
                // Any other failure, such as an index error in the list update, is printed and
                // reported as failed.
                isUnfollowed = false;
                e.printStackTrace();
            }
            // The result string is never read; onPostExecute relies on isUnfollowed.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Runs on the UI thread. It shows the success toast with the captured user's full name, or
         * the failure toast, and then hides the spinner in both cases.
         */
        @Override
        protected void onPostExecute(String result) {
            // The shared flag can be overwritten by a later task that starts before this one
            // finishes.
            if (isUnfollowed) {
                mAdapter.notifyDataSetChanged();
                try {
                    AnalyticsApplication.showShortToast(mContext,
                            getResources().getString(R.string.followed_toast) + " " + user.full_name);
                } catch (Exception e) {

                }
            } else {
                try {
                    AnalyticsApplication.showShortToast(mContext,
                            getResources().getString(R.string.something_failed));
                } catch (Exception e) {

                }
            }
            // Hidden after either outcome, so a failed request still clears the spinner shown in
            // onPreExecute.
            hideWheel();
        }

        /**
         * Resets the shared flag before the background step, so a success left over from an
         * earlier task is not reported.
         */
        @Override
        protected void onPreExecute() {
            isUnfollowed = false;
            showWheel();
        }
    }

    /**
     * If the first store intent throws, the second opens the store's web page for the package name
     * from resources instead.
     */
    private void actionRateUs() {
        // The market scheme needs a store app to handle it; without one, startActivity throws and
        // the catch opens the web page.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getResources().getString(R.string.mypackagename)));
            startActivity(intent);
        }
    }

    /**
     * Called from doInBackground, so this runs on the worker thread; toasts must therefore be
     * posted to the UI thread.
     */
    private void tryRelogin(Long id, InstagramUserSummary user) {
        // Builds a new client from the saved username and password, replacing the one used for the
        // failed request.
        instagram4Android = Instagram4Android.builder().username(mPrefs.getUserName())
                .password(mPrefs.getPassword()).build();
        instagram4Android.setup();
        try {
            instagram4Android.login();
            AnalyticsApplication.setInstagram4Android(instagram4Android);

            // Only after a successful login is the new client stored in the application and the
            // same follow request retried once.
            instagram4Android.sendRequest(new InstagramFollowRequest(id.longValue()));
            isUnfollowed = true;
            if (mUsers.size() > 0) {
                UnfollowCommons.removeShownUser((ActivityNonFollowers) mContext, mUsers, mAdapter, user);
                mUsersSpare.remove(user);
                mapA.remove(user.username);
                AnalyticsApplication.setMapA(mapA);
            }
        } catch (StreamResetException e) {
            // A second failure of the same kinds is shown as the too-many-actions message rather
            // than retried again.
            isUnfollowed = false;
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {

                public void run() {
                    try {
                        AnalyticsApplication.showShortToast(mContext,
                                getResources().getString(R.string.too_many_actions));
                    } catch (Exception e) {

                    }
                }
            });
        } catch (SocketTimeoutException e) {
            isUnfollowed = false;
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {

                public void run() {
                    try {
                        AnalyticsApplication.showShortToast(mContext,
                                getResources().getString(R.string.too_many_actions));
                    } catch (Exception e) {

                    }
                }
            });

        } catch (JsonMappingException e) {
            isUnfollowed = false;
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {

                public void run() {
                    try {
                        AnalyticsApplication.showShortToast(mContext,
                                getResources().getString(R.string.too_many_actions));
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {
            // Any other failure, such as a failed login, sends the user to MainActivity.
            e.printStackTrace();
            mContext.startActivity(new Intent(mContext, MainActivity.class));
        }
    }

    /**
     * The refresh indicator is shown after one second, and then message 0 goes to handler.
     */
    @Override
    public void onRefresh() {
        swipeView.postDelayed(new Runnable() {
            @Override
            public void run() {

                swipeView.setRefreshing(true);

                // What message 0 does depends on the handler set on this fragment.
                handler.sendEmptyMessage(0);
            }
        }, 1000);
    }

    /**
     * UnityAds Support
     */

    @Override
    public void onResume() {
        // Loads the banner on each resume because onPause destroys it.
        super.onResume();
        if (!mPrefs.isPrime())
            showBannerAd(getActivity());
    }

    /**
     * Cancelling the timer prevents a banner load for a screen that is no longer shown.
     */
    @Override
    public void onPause() {
        super.onPause();
        // the banner poll stops with the screen; onResume starts a new one
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        if (!mPrefs.isPrime()) {
            destroyBanner();
        }
    }


    /**
     * Last banner view the listener received; null after an unload.
     */
    private View bannerView;
    InstagramGetUserFollowersResult followersResult, followingResult;
    private boolean isFollowingDataDone, isFollowedByDataDone;
    /**
     * Set true when a banner loads and false on a banner error.
     */
    public boolean bannerLoad = true;
    String TAG = MainActivity.TAG, mAuthToken;
    /**
     * Filled by getSelf.
     */
    Long myuserid;
    /**
     * Both row listeners are assigned in onCreateView after the first adapter is built.
     */
    View.OnClickListener onOpenProfileListener;
    View.OnClickListener onRemoveListener;
    /**
     * Shared client taken from the application; tryRelogin replaces it with a newly logged-in one.
     */
    private Instagram4Android instagram4Android;

    /**
     * Expects Unity Ads to be initialized already; showBannerAd calls it only once isInitialized
     * is true.
     */
    public void showBannerAdPre(final Activity activity) {
        Log.d(TAG, "showBannerAd: outside");

        bannerContainer = activity.findViewById(R.id.bannerAdContainer);

        // Both branches load the same placement id; only the first also sets the bottom-center
        // position.
        if (bannerView == null) {
            Log.d(TAG, "showBannerAd: banner is null");
            UnityBanners.setBannerPosition(BannerPosition.BOTTOM_CENTER);
            UnityBanners.loadBanner(activity, activity.getResources().getString(R.string.unity_bannerId));
        } else {
            Log.d(TAG, "showBannerAd: banner is not null");
            UnityBanners.loadBanner(activity, activity.getResources().getString(R.string.unity_bannerId));
        }

        // The listener is registered after loadBanner, and the container is looked up in the
        // activity passed in.
        UnityBanners.setBannerListener(new IUnityBannerListener() {
            @Override
            public void onUnityBannerLoaded(String placementId, View view) {
                bannerLoad = true;
                Log.d(TAG, "onUnityBannerLoaded: upper " + bannerLoad);

                // The latest banner replaces any view already in the container, so it holds only
                // one banner.
                bannerView = view;
                if (bannerContainer.getChildCount() <= 0) {
                    bannerContainer.addView(bannerView);
                } else {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(bannerView);
                }
            }

            @Override
            public void onUnityBannerUnloaded(String placementId) {
                // Clearing the reference makes the next load also set the banner position.
                bannerView = null;

                Log.d(TAG, "onUnityBannerUnloaded: ");

            }

            @Override
            public void onUnityBannerShow(String placementId) {
                Log.d(TAG, "onUnityBannerShow: ");

            }

            @Override
            public void onUnityBannerClick(String placementId) {
                Log.d(TAG, "onUnityBannerClick: ");

            }

            @Override
            public void onUnityBannerHide(String placementId) {
                Log.d(TAG, "onUnityBannerHide: ");

            }

            @Override
            public void onUnityBannerError(String message) {
                Log.d(TAG, "onUnityBannerError: " + message);
                // Only the flag and the log record the error; no retry follows.
                bannerLoad = false;
            }
        });
    }

    /**
     * Polls about once a second for ten seconds; the first tick that finds Unity Ads initialized
     * cancels the timer and loads the banner.
     */
    public void showBannerAd(final Activity activity) {
        bannerTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Example: if initialization ends at 3.5 s, the tick at about 4 s loads the banner
                // and no later tick runs.
                if (UnityAds.isInitialized()) {
                    Log.d(TAG, "run: If Condition");
                    cancel();
                    showBannerAdPre(activity);
                }
            }

            // When ten seconds pass without initialization, no banner is loaded until the next
            // onResume starts a new timer.
            public void onFinish() {
                cancel();
                Log.d(TAG, "onFinish: ");
            }
        }.start();
    }

    /**
     * Kept so onPause can cancel a poll that is still running.
     */
    private CountDownTimer bannerTimer;

    /**
     * Removes the Unity banner; onResume loads a new one when the screen returns.
     */
    public void destroyBanner() {
        Log.d(TAG, "destroyBanner: ");
        UnityBanners.destroy();
    }


    /**
     * Unity Ads Support Ended
     */
}
