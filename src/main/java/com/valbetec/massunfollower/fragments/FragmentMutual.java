/*
 * Shows the signed-in account's mutual followers in a swipeable list and unfollows them one at a
 * time or in a capped batch. A background thread fills mUsers from the application's retained key
 * set and mapB, leaving out whitelisted users and one fixed id, then posts setData to the UI
 * thread to draw the rows. Each unfollow runs as an UnfollowUser task that sends the request,
 * drops the row and its mapB entry, and on certain network errors logs in afresh through
 * tryRelogin. Batch unfollows draw on a counter kept in preferences; at "0" a stored lock time
 * drives a countdown on the button, after which the counter is restored. Swiping a row right
 * whitelists it, and a banner is loaded while the account is not prime.
 */
package com.valbetec.massunfollower.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.valbetec.massunfollower.AnalyticsApplication;
import com.valbetec.massunfollower.CheckNetwork;
import com.valbetec.massunfollower.Instagram4Android;
import com.valbetec.massunfollower.MainActivity;
import com.valbetec.massunfollower.Pojo.WhiteList;
import com.valbetec.massunfollower.R;
import com.valbetec.massunfollower.SwipeController;
import com.valbetec.massunfollower.SwipeControllerActions;
import com.valbetec.massunfollower.UnfollowCommons;
import com.valbetec.massunfollower.activity.ActivityNonFollowers;
import com.valbetec.massunfollower.adapter.AdapterList;
import com.valbetec.massunfollower.requests.InstagramUnfollowRequest;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okhttp3.internal.http2.StreamResetException;

public class FragmentMutual extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private AdapterList mAdapter;
    private Context mContext;
    private Thread mThread;
    private ProgressDialog pDialog;
    private Instagram4Android instagram4Android;
    private View pBar;
    String mAuthToken;
    /**
     * Rows on screen and the list the adapter is built on; removals made here by the unfollow
     * tasks show up once the adapter is notified. mUsersSpare gets the same additions and is
     * cleared together with mUsers.
     */
    private ArrayList<InstagramUserSummary> mUsers, mUsersSpare;
    private RecyclerView mListView;
    private InstagramUserSummary mCurrentUser;
    /**
     * mapA and mapB start empty in onAttach and are swapped for the application's maps in
     * createListeners; mapB is looked up by each retained key, and an entry is removed by username
     * after each unfollow, then handed back to the application.
     */
    private Map<String, InstagramUserSummary> mapA, mapB, mapC;
    private boolean isFollowedByDataDone, isFollowingDataDone;
    private String mQuery;
    private SearchView mSearchView;
    private MenuItem mSearchMenuItem;
    InstagramGetUserFollowersResult followersResult, followingResult;
    List<InstagramUserSummary> list;
    List<Picture> mPictures;
    TextView tvEmpty, tvEmpty1;
    boolean refreshToggle;
    /**
     * Batch allowance as a decimal string, mirrored in preferences; "0" means batch unfollow is
     * locked until the stored lock time passes.
     */
    String remaining_users;
    Handler handler;
    EditText mText;
    Button _unfollowAllButton, _cancelUnfollowButton;
    private MyPreferences mPrefs;
    WhiteList myList;
    LinearLayout whiteListHint;
    ImageView whiteListHintClose;
    CardView wheel;
    /**
     * Keys from the application's mutual-following set; mRunnableSetData walks them to build the
     * rows, and a null set sends the user back to the login screen.
     */
    Set<String> retained_copy;
    Long myuserid;
    private View viewMass, viewAd;
    /**
     * Shared by every UnfollowUser task: onPreExecute clears it, doInBackground or tryRelogin sets
     * it on success, and onPostExecute reads it to decide on the toast and the empty-list check.
     */
    boolean isUnfollowed = false;

    SwipeController swipeController = null;
    /**
     * While true, queued batch tasks send nothing; the batch button sets it false before queueing
     * and actionCancel sets it back to true.
     */
    boolean isCancel = true;
    /**
     * Lock length for batch unfollow: 30 × 60 × 1000 = 1,800,000 ms.
     */
    Long millis30Min = 30 * 60 * 1000L;
    /**
     * Second parameter of each UnfollowUser task; doInBackground tests it against the literal 1,
     * so the two must stay in step.
     */
    Integer MODE_MASS_UNFOLLOW = 1, MODE_NORMAL_UNFOLLOW = 0;
    private int unfollowedCount = 0;
    String TAG = MainActivity.TAG;
    /**
     * Collects, as strings, the pk of each row tapped for a single unfollow.
     */
    private ArrayList<String> selected_ids;
    OnClickListener onRemoveListener, onOpenProfileListener;
    private SwipeRefreshLayout swipeView;

    public FragmentMutual() {
        super();
    }

    /**
     * Passes the token to the fragment's arguments under the key "AUTH_TOKEN".
     */
    public static Fragment newInstance(String authToken) {
        Fragment fragment = new FragmentMutual();
        Bundle bundle = new Bundle();
        bundle.putString("AUTH_TOKEN", authToken);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Wait...");
        mPrefs = MyPreferences.getInstance(mContext);
        refreshToggle = true;
        selected_ids = new ArrayList<>();
        mapA = new HashMap();
        mapB = new HashMap();
        mapC = new HashMap();
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields survive configuration changes; onCreateView starts mUsers afresh, since its
        // thread lists every user again.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    /**
     * Queues one UnfollowUser task for the row at position, capturing that row's user now so a
     * single unfollow can find it again after other tasks have removed rows. Without a connection
     * it shows the application's no-internet toast instead.
     */
    public void unfollowAPI(int position, int mode) throws IOException {
        if (CheckNetwork.isInternetAvailable(mContext)) {
            new UnfollowUser(mUsers.get(position)).execute(position, mode);
        } else {
            AnalyticsApplication globalVariable = (AnalyticsApplication) getActivity().getApplication();
            globalVariable.showNoInternetToast(mContext);
        }
    }

    /**
     * Draws the list from mUsers with a new adapter carrying the row listeners, or, when there are
     * no rows, hides the batch bar and shows an empty message that opens the store page when
     * tapped.
     */
    private void setData() {
        MyLog.e("setData");
        pBar.setVisibility(View.GONE);
        if (mUsers != null && mUsers.size() > 0) {
            mAdapter = new AdapterList(mContext, mUsers, onRemoveListener, onOpenProfileListener);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            tvEmpty.setVisibility(View.GONE);
            tvEmpty1.setVisibility(View.GONE);
        } else {
            tvEmpty.setText(getResources().getString(R.string.no_mutual_followers_text));
            tvEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionRateUs();
                }
            });
            viewMass.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty1.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the account id from the application's logged-in user; if that throws for any reason,
     * it falls back to the id in preferences, and an id of 0 there marks the session logged out
     * and starts MainActivity with the isLogout flag.
     */
    public void getSelf() {
        try {
            AnalyticsApplication globalVariable = (AnalyticsApplication) getActivity().getApplication();
            myuserid = globalVariable.getLogged_in_user().pk;

        } catch (Exception e) {
            myuserid = mPrefs.getUserId();
            if (myuserid == 0) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                MyPreferences.setLoggedOut(true);
                i.putExtra("isLogout", true);
                startActivity(i);
            }
        }
    }

    public void showWheel() {
        wheel.setVisibility(View.VISIBLE);
    }

    public void hideWheel() {
        wheel.setVisibility(View.GONE);
    }

    /**
     * Catches and prints any exception from unfollowAPI so a failed queueing never reaches the
     * click handler; without a connection it shows a plain toast.
     */
    private void unFollowUser(int position, int mode) {
        if (CheckNetwork.isInternetAvailable(mContext)) {
            try {
                unfollowAPI(position, mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_unfollowers,
                container, false);
        viewMass = rootView.findViewById(R.id.mass_unfollow_layout);
        AnalyticsApplication globalVariable = (AnalyticsApplication) getActivity().getApplication();
        instagram4Android = globalVariable.getInstagram4Android();
        wheel = rootView.findViewById(R.id.pBar);
        whiteListHint = rootView.findViewById(R.id.whitelistHint);
        whiteListHintClose = rootView.findViewById(R.id.whilelisthint_close);
        _unfollowAllButton = rootView.findViewById(R.id.btn_unfollow);
        _cancelUnfollowButton = rootView.findViewById(R.id.btn_cancel);
        tvEmpty = rootView.findViewById(R.id.no_users_test);
        tvEmpty1 = rootView.findViewById(R.id.no_users_test1);
        getSelf();
        initWhiteList();
        whiteListHint();
        // Order matters here. setTimerDefault may reset an expired "0" counter first, so the
        // countdown below starts only while the lock is still in force, and createListeners'
        // thread labels the button from the counter as it then stands.
        remaining_users = mPrefs.getRemainingMutualMassUnfollow();
        setTimerDefault(mPrefs.getRemainingMutualMassUnfollowTime(mPrefs.getUserName()));
        // A view made again, as when the screen turns, builds its rows anew rather than after the
        // rows the kept instance still holds.
        mUsers = new ArrayList<>();
        mUsersSpare = new ArrayList<>();
        createListeners();
        viewMass.setVisibility(View.VISIBLE);
        // Still locked after setTimerDefault, so the remaining lock time is shown as a countdown
        // on the batch button.
        if (remaining_users.equals("0"))
            setTimer(mPrefs.getRemainingMutualMassUnfollowTime(mPrefs.getUserName()));
        _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
        _unfollowAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With, say, remaining "50" and 12 rows, 12 tasks are queued, each taking row 0
                // when it runs; at "0" the user only gets the strict-limit alert.
                if (!(remaining_users.equals("0"))) {
                    isCancel = false;
                    // each task unfollows whichever user is currently first in the list
                    for (int i = 0; i < Math.min(mUsers.size(), Integer.parseInt(remaining_users)); i++) {
                        unFollowUser(0, MODE_MASS_UNFOLLOW);
                    }
                    _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.green));

                } else {
                    giveAlert();
                    _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                }
            }
        });
        _cancelUnfollowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionCancel();
            }
        });
        mListView = rootView.findViewById(R.id.listUser);
        mListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(layoutManager);
        // mUsers was just created above, so this adapter starts empty; setData, posted from the
        // fill thread and run after this method returns, builds it again with the listeners
        // assigned further down.
        if (mUsers == null) mUsers = new ArrayList<>();
        mAdapter = new AdapterList(mContext, mUsers, onRemoveListener, onOpenProfileListener);
        mListView.setAdapter(mAdapter);
        // Swiping a row right adds its user to the stored whitelist, shows a toast with the name
        // and removes the row; a bad position or any other failure is logged and reported with a
        // generic toast.
        swipeController = new SwipeController(new SwipeControllerActions()
        {
            @Override
            public void onRightClicked(int position)
            {
                try{
                MyLog.e("whitelist position:",String.valueOf(position));
                    addWhiteList(mUsers.get(position));
                    AnalyticsApplication globalVariable = (AnalyticsApplication) getActivity().getApplication();
                    globalVariable.showShortToast(mContext,getResources().getString(R.string.whitelist_action) + mUsers.get(position).full_name);
                    mUsers.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {
                    Crashlytics.log(e.getMessage());
                    AnalyticsApplication globalVariable = (AnalyticsApplication) getActivity().getApplication();
                    globalVariable.showShortToast(mContext,getResources().getString(R.string.something_failed));
                }
            }
        });

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(mListView);

        // The swipe controller draws its action buttons on each frame of the list through this
        // decoration.
        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
            {
                swipeController.onDraw(c);
            }
        });
        // pBar and wheel are bound to the same view id, so setData and hideWheel hide the same
        // progress view.
        pBar = rootView.findViewById(R.id.pBar);

        // The row's position is read from the view tag stored under R.string.app_name; the user's
        // pk is recorded and a single unfollow queued. Any failure is logged, and even the error
        // toast is guarded because the fragment may no longer be attached.
        onRemoveListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = Integer.valueOf(v.getTag(R.string.app_name).toString());
                    mCurrentUser = mUsers.get(position);
                    selected_ids.add(String.valueOf(mUsers.get(position).pk));
                    unFollowUser(position, MODE_NORMAL_UNFOLLOW);
                } catch (Exception e) {
                    Crashlytics.log(e.getMessage());
                   try {
                        AnalyticsApplication globalVariable = (AnalyticsApplication) getActivity().getApplication();
                       globalVariable.showShortToast(mContext, getResources().getString(R.string.something_failed));
                   }
                   catch (Exception ex){}
                }
            }
        };
        // Opens the tapped row's profile through UnfollowCommons using the username from the
        // position tag.
        onOpenProfileListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.valueOf(v.getTag(R.string.app_name).toString());
                mCurrentUser = mUsers.get(position);
                UnfollowCommons.openInstagram(mCurrentUser.username, getActivity());
            }
        };
        return rootView;
    }

    /**
     * Stops a running batch: it acts only if a batch was started and the cancel button isn't
     * showing the limit warning, then sets isCancel so the still-queued tasks skip their request.
     */
    private void actionCancel() {
        if (!(_cancelUnfollowButton.getText().equals(getResources().getString(R.string.warning_mass_unfollow))) && !isCancel) {
            _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
            isCancel = true;
            final ProgressDialog pd = new ProgressDialog(mContext, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
            pd.setMessage("Cancelling");
            pd.show();
            Handler ha = new Handler();
            // The "Cancelling" dialog is closed after 1500 ms, independent of when the queued
            // tasks finish.
            ha.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                }
            }, 1500);
        }
    }


    /**
     * Restores the batch allowance when the stored lock time is already past; unlike setTimer it
     * starts no countdown and does not label the batch button, which the fill thread does later.
     */
    private void setTimerDefault(Long timeInMillis) {
        Calendar date = Calendar.getInstance();
        MyLog.e("current timer:" + date.getTimeInMillis());
        MyLog.e("set  timer:" + (timeInMillis));
        // Milliseconds left on the lock, e.g. a lock at 1,000,000 and now at 1,200,000 gives
        // -200,000, so the lock has expired.
        Long timer = (timeInMillis - date.getTimeInMillis());
        MyLog.e("timer:" + timer);
        if (timer < 0) {
            MyLog.e("timer if:" + timer);
            mPrefs.setRemainingMutualMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
            remaining_users = (getResources().getString(R.string.unfollow_mass_number));
            _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
            _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
        }
    }
    /**
     * Same expiry check as setTimerDefault but also labels the batch button; while the lock is
     * still running it starts a one-second countdown kept in countDown so onDestroyView can cancel
     * it.
     */
    private void setTimer(Long timeInMillis) {
        Calendar date = Calendar.getInstance();
        MyLog.e("current timer:" + date.getTimeInMillis());
        MyLog.e("set  timer:" + (timeInMillis));
        Long timer = (timeInMillis - date.getTimeInMillis());
        MyLog.e("timer:" + timer);
        if (timer < 0) {
            MyLog.e("timer if:" + timer);
            mPrefs.setRemainingMutualMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
            remaining_users = (getResources().getString(R.string.unfollow_mass_number));
            _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
            _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
            _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " + Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMutualMassUnfollow())) + " " + getResources().getString(R.string.unfollow_first_50_suffix));

        } else {
            countDown = new CountDownTimer(timer, 1000) {
                public void onTick(long millisUntilFinished) {
                    // For 754,000 ms left: 754 s gives minutes 12 and seconds 34, shown "12:34";
                    // for 65,000 ms it is 1 and 5, padded to "01:05".
                    int seconds = (int) (millisUntilFinished / 1000) % 60;
                    int minutes = (int) ((millisUntilFinished / (60 * 1000)) % 60);
                    if (seconds < 10 && minutes < 10) {
                        _unfollowAllButton.setText(String.format("0%d:0%d", minutes, seconds));
                    } else if (seconds < 10) {
                        _unfollowAllButton.setText(String.format("%d:0%d", minutes, seconds));
                    } else if (minutes < 10) {
                        _unfollowAllButton.setText(String.format("0%d:%d", minutes, seconds));
                    } else
                        _unfollowAllButton.setText(String.format("%d:%d", minutes, seconds));

                    try {
                        // The color is set inside a try because the tick may come after the
                        // fragment has lost its resources.
                        _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.dark_yellow));

                    } catch (Exception e) {
                    }
                }

                public void onFinish() {
                    // The allowance is restored only while the fragment is still attached.
                    if (isAdded())
                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPrefs.setRemainingMutualMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
                                remaining_users = (getResources().getString(R.string.unfollow_mass_number));
                                _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
                                _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                                _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
                                _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " + Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMutualMassUnfollow())) + " " + getResources().getString(R.string.unfollow_first_50_suffix));

                            }
                        });
                }
            }.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!mPrefs.isPrime())
        {       showBannerAd(getActivity());

        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // the banner poll stops with the screen; onResume starts a new one
        if (bannerTimer != null)
            bannerTimer.cancel();
        if(!mPrefs.isPrime())
        {    destroyBanner();

        }
    }
    /**
     * Banner state: the container in the host activity, the last loaded banner view, the SDK poll
     * timer and the lock countdown.
     */
    private LinearLayout bannerContainer;
    private View bannerView;
    private CountDownTimer bannerTimer, countDown;
    /**
     * Set true when a banner loads and false on a banner error.
     */
    public boolean bannerLoad = true;

    /**
     * Loads a banner into the activity's bannerAdContainer; the bottom-center position is set only
     * when no banner view is held yet. The listener is set on every call and replaces any earlier
     * one.
     */
    public void showBannerAdPre(Activity activity) {
        Log.d(TAG, "showBannerAd: outside");
        bannerContainer = activity.findViewById(R.id.bannerAdContainer);
        if (bannerView == null) {
            Log.d(TAG, "showBannerAd: banner is null");
            UnityBanners.setBannerPosition(BannerPosition.BOTTOM_CENTER);
            UnityBanners.loadBanner(activity, activity.getResources().getString(R.string.unity_bannerId));
        } else {
            Log.d(TAG, "showBannerAd: banner is not null");
            UnityBanners.loadBanner(activity, activity.getResources().getString(R.string.unity_bannerId));
        }
        UnityBanners.setBannerListener(new IUnityBannerListener() {
            @Override
            public void onUnityBannerLoaded(String placementId, View view) {
                bannerLoad=true;
                Log.d(TAG, "onUnityBannerLoaded: upper " + bannerLoad);
                bannerView = view;
                // Existing children are removed first so the container holds only the newest
                // banner.
                if (bannerContainer.getChildCount() > 0) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(bannerView);
                } else
                    bannerContainer.addView(bannerView);

            }

            @Override
            public void onUnityBannerUnloaded(String placementId) {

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
                bannerLoad=false;
            }
        });
    }
    /**
     * Called from onResume; the timer is kept so onPause can stop it before the SDK is ready.
     */
    public void showBannerAd(Activity activity) {
        // polls for up to 10 seconds until the ads SDK is initialized
        bannerTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (UnityAds.isInitialized()) {
                    Log.d(TAG, "run: If Condition");
                    cancel();
                    showBannerAdPre(activity);
                }
            }
            public void onFinish() {
                cancel();
                Log.d(TAG, "onFinish: ");
            }
        }.start();

    }

    /**
     * Tears down the banner through the ads SDK when the screen pauses for a non-prime account.
     */
    public void destroyBanner() {
        Log.d(TAG, "destroyBanner: ");
        UnityBanners.destroy();
    }

    /**
     * Shows the whitelist hint until it has been closed once; closing it stores a flag so later
     * views keep it hidden.
     */
    private void whiteListHint() {
        if (mPrefs.getIsWhiteList()) {
            whiteListHint.setVisibility(View.GONE);

        } else {
            whiteListHint.setVisibility(View.VISIBLE);
        }

        whiteListHintClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                whiteListHint.setVisibility(View.GONE);
                mPrefs.setIsWhiteList(true);
            }
        });
    }

    /**
     * Loads the stored whitelist keyed by the user's full name; when none is stored it starts an
     * empty one, so list is non-null afterwards unless the stored list itself holds none.
     */
    private void initWhiteList() {
        myList = mPrefs.getWhiteList(mPrefs.getUserFullName());
        if (myList == null) {
            myList = new WhiteList();
            list = new ArrayList<>();
        } else
            list = myList.getiSummary();
    }

    /**
     * Appends to the same list isNotWhiteList checks and saves the whole whitelist back under the
     * user's full name, so the user is also left out of later fills.
     */
    private void addWhiteList(InstagramUserSummary item) {
        list.add(item);
        myList.setiSummary(list);
        mPrefs.setWhiteList(myList, mPrefs.getUserFullName());
    }

    /**
     * Takes the shared maps and key set from the application; a missing key set sends the user to
     * MainActivity as logged out, otherwise the fill thread is started and kept in mThread so
     * onDetach and onDestroyView can interrupt it.
     */
    private void createListeners() {
        AnalyticsApplication globalVariable = (AnalyticsApplication) getActivity().getApplication();
        mapA = globalVariable.getMapA();
        mapB = globalVariable.getMapB();
        retained_copy = globalVariable.getMutual_following();
        if (retained_copy == null) {
            Intent i = new Intent(getActivity(), MainActivity.class);
            MyPreferences.setLoggedOut(true);
            i.putExtra("isLogout", true);
            startActivity(i);
        } else {
            mThread = new Thread(new mRunnableSetData());
            mThread.start();
        }
    }

    /**
     * Linear search of mUsers for a row whose pk equals the given string; returns 0 when nothing
     * matches, so a miss cannot be told apart from the first row.
     */
    private int getPosition(String pk) {
        for (int i = 0; i < mUsers.size(); i++) {
            if (pk.equals(mUsers.get(i).pk)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Lazily creates both lists, then adds the user to each unless it is the one fixed id or
     * already whitelisted.
     */
    public void addNonFollower(InstagramUserSummary item) {
        if (mUsers == null) mUsers = new ArrayList<>();
        if (mUsersSpare == null) mUsersSpare = new ArrayList<>();
        if (item.pk != 3687519097L && isNotWhiteList(item)) {
            mUsersSpare.add(item);
            mUsers.add(item);
        }
    }

    /**
     * Compares pks against the stored whitelist; any exception while scanning, such as a null
     * list, is swallowed and the user counts as not whitelisted.
     */
    private boolean isNotWhiteList(InstagramUserSummary item) {
        try {
            for (InstagramUserSummary i : list) {
                if (i.pk == item.pk)
                    return false;
            }
        } catch (Exception e) {
        }
        return true;
    }


    /**
     * Empties both lists and refreshes the adapter if one exists; nothing happens when mUsers was
     * never created.
     */
    public void removeAllChild() {
        if (mUsers != null) {
            mUsers.clear();
            mUsersSpare.clear();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the shared progress dialog only if it exists and is on screen.
     */
    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onDetach() {
        // mThread is null when the fill thread never started; the catch still dismisses the dialog
        // and calls super.onDetach, which a Fragment must always reach.
        try {
            mThread.interrupt();
            dismissProgressDialog();
            super.onDetach();
        } catch (Exception e) {
            dismissProgressDialog();
            super.onDetach();
        }
    }

    @Override
    public void onDestroyView() {
        // the cooldown countdown goes with the view; a new view starts its own
        if (countDown != null)
            countDown.cancel();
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
     * Background fill: builds the rows off the UI thread, then posts setData and the batch button
     * label to the UI thread.
     */
    class mRunnableSetData implements Runnable {
        @Override
        public void run() {
            for (String item : retained_copy) {
                try {
                    // A key missing from mapB yields null, addNonFollower then throws on item.pk,
                    // and the exception is logged and that key skipped.
                    addNonFollower(mapB.get(item));
                } catch (Exception e) {
                   Crashlytics.log(e.getMessage());
                }
            }
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setData();
            // The label shows the smaller of row count and allowance, e.g. 12 rows and "50" left
            // gives 12; if the stored counter isn't a number, the fallback shows the raw string.
            try {
                _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " + Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMutualMassUnfollow())) + " " + getResources().getString(R.string.unfollow_first_50_suffix));

            } catch (Exception e) {
                _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " + mPrefs.getRemainingMutualMassUnfollow() + " " + getResources().getString(R.string.unfollow_first_50_suffix));

            }
                }
            });

        }
    }

    /**
     * If starting the first store intent throws, it opens the store's web page for the package
     * name kept in resources.
     */
    private void actionRateUs() {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getResources().getString(R.string.mypackagename)));
            startActivity(intent);
        }
    }


    @Override
    public void onRefresh() {
        swipeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeView.setRefreshing(true);
                handler.sendEmptyMessage(0);
            }
        }, 1000);
    }

    /**
     * Shows the strict-limit warning, using the Material alert theme on Lollipop and later; the OK
     * button only closes the dialog.
     */
    public void giveAlert() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.warning_strict_title))
                .setMessage( getResources().getString(R.string.warning_strict_mass_unfollow))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * One unfollow per task; params[0] is a row position and params[1] the mode. Tasks queued with
     * execute run one after another on the default executor, which the batch relies on to unfollow
     * row 0 repeatedly.
     */
    private class UnfollowUser extends AsyncTask<Integer, Void, String> {
        // the row's user when the task was queued
        private final InstagramUserSummary tapped;

        UnfollowUser(InstagramUserSummary tapped) {
            this.tapped = tapped;
        }

        @Override
        protected void onPreExecute() {
            isUnfollowed = false;
            showWheel();
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                // Batch mode, matching MODE_MASS_UNFOLLOW.
                if (params[1] == 1) {
                    // Checked when the task runs, not when queued, so a cancel stops every task
                    // still waiting.
                    if (!isCancel) {
                        // random delay between mass unfollow requests
                        Integer randomNum = new Random().nextInt(1000) + 100;
                        try {
                            Thread.sleep(randomNum);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // In a batch the position is 0, so this takes whatever row is first at run
                        // time.
                        mCurrentUser = mUsers.get(params[0]);
                        instagram4Android.sendRequest(new InstagramUnfollowRequest(mUsers.get(params[0]).pk));
                        isUnfollowed = true;
                        // After a successful request the row goes through
                        // UnfollowCommons.removeShownUser with the list and adapter, and the
                        // user's mapB entry is removed and the map handed back to the application.
                        if (mUsers.size() > 0) {
                            UnfollowCommons.removeShownUser((ActivityNonFollowers) mContext, mUsers, mAdapter, mCurrentUser);
                            mapB.remove(mCurrentUser.username);
                            AnalyticsApplication globalVariable = (AnalyticsApplication) getActivity().getApplication();
                            globalVariable.setMapB(mapB);
                        }
                        MyLog.e("Size:" + String.valueOf(mUsers.size()));
                        // The last row is gone, so setData is posted to show the empty state.
                        if (mUsers.size() == 0) {
                            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setData();
                                }
                            });
                        }
                        // Spends one unit of the allowance and stores it, e.g. "50" becomes "49";
                        // a cancelled task skips this.
                        Integer current_remaining = Integer.parseInt(remaining_users) - 1;
                        remaining_users = String.valueOf(current_remaining);
                        mPrefs.setRemainingMutualMassUnfollow(remaining_users);
                        ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " + Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMutualMassUnfollow())) + " " + getResources().getString(R.string.unfollow_first_50_suffix));

                                // The lock time is moved to 30 minutes after each batch unfollow,
                                // so the lock counts from the most recent one.
                                mPrefs.setRemainingMutualMassUnfollowTime((Calendar.getInstance().getTimeInMillis() + millis30Min), mPrefs.getUserName());
                                // When the allowance runs out, the warning is shown, the cancel
                                // button carries the limit warning, which also disables
                                // actionCancel, and the countdown starts.
                                if (remaining_users.equals("0")) {
                                    giveAlert();
                                    MyLog.e("inBack:" + (Calendar.getInstance().getTimeInMillis()) + millis30Min);
                                    _cancelUnfollowButton.setText(getResources().getString(R.string.warning_mass_unfollow));
                                    setTimer(mPrefs.getRemainingMutualMassUnfollowTime(mPrefs.getUserName()));
                                }
                            }
                        });
                    } else isUnfollowed = false;
                } else {
                    // Tasks run since the tap may have taken rows out, so the tapped user's row is
                    // looked up again.
                    params[0] = mUsers.indexOf(tapped);
                    // If the tapped user is no longer in mUsers, indexOf gives -1, get throws, and
                    // the general catch records no unfollow.
                    mCurrentUser = mUsers.get(params[0]);
                    instagram4Android.sendRequest(new InstagramUnfollowRequest(mUsers.get(params[0]).pk));
                    isUnfollowed = true;
                    if (mUsers.size() > 0) {
                        UnfollowCommons.removeShownUser((ActivityNonFollowers) mContext, mUsers, mAdapter, mCurrentUser);
                        mapB.remove(mCurrentUser.username);
                        AnalyticsApplication globalVariable = (AnalyticsApplication) getActivity().getApplication();
                        globalVariable.setMapB(mapB);
                    }
                }
            } catch (StreamResetException | SocketTimeoutException | JsonMappingException exp) {
                isUnfollowed = false;
                tryRelogin(params[0], params[1]);
            } catch (Exception e) {
                isUnfollowed = false;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Refreshes the list on the UI thread, since rows may have been removed in the
            // background.
            mAdapter.notifyDataSetChanged();
            if (isUnfollowed) {
                try {
                    AnalyticsApplication globalVariable = (AnalyticsApplication) getActivity().getApplication();
                    globalVariable.showShortToast(mContext,getResources().getString(R.string.unfollowed_toast) + " " + mCurrentUser.full_name);
                } catch (Exception e) {

                }

                MyLog.e("Size:" + String.valueOf(mUsers.size()));
                // Repeats the empty-list check after a success; the batch branch may already have
                // posted setData for the same case.
                if (mUsers.size() == 0) {
                    ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setData();
                        }
                    });
                }
            }
            hideWheel();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Builds and logs in a fresh client from the stored username and password, then publishes it
     * to the application for later requests. It retries the unfollow and, on success of a mass
     * unfollow, decrements the mass counter just like the first try.
     */
    private void tryRelogin(Integer params, Integer mode) {
        // The new client replaces the field, so later tasks use it, and once login succeeds it is
        // handed to the application for other screens.
        instagram4Android = Instagram4Android.builder().username(mPrefs.getUserName()).password(mPrefs.getPassword()).build();
        instagram4Android.setup();
        try {
            instagram4Android.login();
            // Retries at the same index as the failed attempt; an index now out of range lands in
            // the general catch below.
            mCurrentUser = mUsers.get(params);
            AnalyticsApplication globalVariable = (AnalyticsApplication) getActivity().getApplication();
            globalVariable.setInstagram4Android(instagram4Android);
            instagram4Android.sendRequest(new InstagramUnfollowRequest(mUsers.get(params).pk));
            isUnfollowed = true;
            if (mUsers.size() > 0) {
                UnfollowCommons.removeShownUser((ActivityNonFollowers) mContext, mUsers, mAdapter, mCurrentUser);
                mapB.remove(mCurrentUser.username);
                globalVariable.setMapB(mapB);
            }
            // as on the first try, only a mass unfollow counts against the allowance
            if (mode.intValue() == MODE_MASS_UNFOLLOW) {
                Integer current_remaining = Integer.valueOf(remaining_users) - 1;
                remaining_users = String.valueOf(current_remaining);
                mPrefs.setRemainingMutualMassUnfollow(remaining_users);
            }
        } catch (StreamResetException | SocketTimeoutException | JsonMappingException exp) {
            isUnfollowed = false;
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AnalyticsApplication globalVariable = (AnalyticsApplication) getActivity().getApplication();
                        globalVariable.showShortToast(mContext,getResources().getString(R.string.too_many_actions));
                    } catch (Exception e) {

                    }
                    actionCancel();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });

        }
    }
}
