/*
 * Shows the current account's saved whitelist of users and lets the user drop entries or open a
 * profile. onAttach prepares preferences and collections; onCreateView then loads the whitelist
 * stored under the user's full name into list and mUsers, and binds mUsers to AdapterList with two
 * click listeners that find the tapped row by a position tag. Removing a row updates both lists,
 * writes the whitelist back to preferences and returns to the home screen once the list is empty.
 * For non-prime users, onResume waits for Unity Ads to initialize and then loads a banner; onPause
 * cancels that wait and destroys the banner.
 */
package com.valbetec.massunfollower.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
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

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valbetec.massunfollower.AnalyticsApplication;
import com.valbetec.massunfollower.Instagram4Android;
import com.valbetec.massunfollower.MainActivity;
import com.valbetec.massunfollower.Pojo.WhiteList;
import com.valbetec.massunfollower.R;
import com.valbetec.massunfollower.SwipeController;
import com.valbetec.massunfollower.UnfollowCommons;
import com.valbetec.massunfollower.activity.ActivityHome;
import com.valbetec.massunfollower.adapter.AdapterList;
import com.valbetec.massunfollower.requests.payload.InstagramGetUserFollowersResult;
import com.valbetec.massunfollower.requests.payload.InstagramUserSummary;
import com.valbetec.massunfollower.util.MyPreferences;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentWhiteList extends Fragment {


    /**
     * The row most recently tapped; both click listeners set it before acting on it.
     */
    private InstagramUserSummary mCurrentUser;

    TextView tvEmpty;
    private Context mContext;
    private Instagram4Android instagram4Android;
    private Map<String, InstagramUserSummary> mapA;
    private Map<String, InstagramUserSummary> mapB;
    private Map<String, InstagramUserSummary> mapC;
    private MenuItem mSearchMenuItem;
    private SearchView mSearchView;
    private AdapterList mAdapter;
    /**
     * The adapter's backing list; when a stored whitelist exists it is the very same ArrayList
     * object as list.
     */
    private ArrayList<InstagramUserSummary> mUsers;
    private ArrayList<InstagramUserSummary> mUsersSpare;
    private ArrayList<String> selected_ids;
    private String mQuery;
    private RecyclerView mListView;
    InstagramGetUserFollowersResult followersResult;
    List<Picture> mPictures;

    CardView wheel;

    private boolean isFollowedByDataDone;
    private boolean isFollowingDataDone;
    InstagramGetUserFollowersResult followingResult;

    Long myuserid;
    View.OnClickListener onRemoveListener;

    private MyPreferences mPrefs;
    WhiteList myList;
    List<InstagramUserSummary> list;
    private Thread mThread;
    private ProgressDialog pDialog;

    private View pBar;
    boolean isUnfollowed = false;
    SwipeController  swipeController = null;
    Button _unfollowAllButton,_cancelUnfollowButton;
    private int unfollowedCount=0;
    boolean refreshToggle;
    TextView tvEmpty1;
    String TAG = MainActivity.TAG;
    private SwipeRefreshLayout swipeView;
    /**
     * Starts true, is set true when a banner loads, and is set false when Unity reports a banner
     * error.
     */
    public boolean bannerLoad = true;
    Handler handler;
    View.OnClickListener onOpenProfileListener;
    EditText mText;

    public FragmentWhiteList(){}

    /**
     * Create new whitelist fragment
     *
     * @param authToken
     * @return fragment
     */
    public static Fragment newInstance(final String authToken) {
        // The auth token travels in the arguments bundle under AUTH_TOKEN, which the framework
        // keeps when it recreates the fragment.
        Fragment fragment = new FragmentWhiteList();
        Bundle args = new Bundle();
        args.putString("AUTH_TOKEN", authToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Everything built here needs a Context, so it is set up once per attach, before
        // onCreateView reads mPrefs.
        mContext = context;
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Wait...");
        mPrefs = MyPreferences.getInstance(mContext);
        refreshToggle = true;

        selected_ids = new ArrayList<>();
        mapA = new HashMap<>();
        mapB = new HashMap<>();
        mapC = new HashMap<>();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so mUsers and the whitelist, across configuration changes; the
        // options menu flag makes the menu callbacks below run.
        setRetainInstance(true);
        setHasOptionsMenu(true);

    }

    public void getSelf() {

        AnalyticsApplication application =((AnalyticsApplication)getActivity().getApplication());
        // Caches the logged-in user's pk from the application object; getActivity is non-null here
        // because this runs from onCreateView.
        myuserid = application.getLogged_in_user().pk;
    }

    public void showWheel(){
        wheel.setVisibility(View.VISIBLE);
    }

    public void hideWheel(){
        wheel.setVisibility(View.GONE);
    }

    @Override


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_unfollowers, container, false);
        // wheel and pBar refer to the same view, and pBar must be assigned before initWhiteList,
        // which hides it when a stored list is found.
        wheel = view.findViewById(R.id.pBar);
        pBar = view.findViewById(R.id.pBar);
        getSelf();
        initWhiteList();

        mListView = view.findViewById(R.id.listUser);
        mListView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(mLayoutManager);

        // This is only true when no whitelist was stored, because initWhiteList already points
        // mUsers at the stored list.
        if (mUsers == null)
            mUsers = new ArrayList<>();

        onRemoveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the row index from the view's tag under key R.string.app_name; its string
                // form must parse as an integer index into mUsers, otherwise NumberFormatException
                // is thrown.
                int position = Integer.valueOf(v.getTag(R.string.app_name).toString());
                mCurrentUser = mUsers.get(position);
                removeWhiteList(mCurrentUser);
            }
        };
        onOpenProfileListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = Integer.valueOf(v.getTag(R.string.app_name).toString());
                mCurrentUser = mUsers.get(position);
                UnfollowCommons.openInstagram(mCurrentUser.username,getActivity());
            }
        };
        // The adapter receives the mUsers reference; removeWhiteList edits that list and then
        // calls notifyDataSetChanged.
        mAdapter = new AdapterList(mContext, mUsers, onRemoveListener, onOpenProfileListener);
        mListView.setAdapter(mAdapter);

        return view;
    }

    private void initWhiteList() {
        // Whitelists are stored per account, keyed by the user's full name; null means nothing is
        // saved yet, so an empty WhiteList and list are created and the progress view stays
        // visible.
        myList = mPrefs.getWhiteList(mPrefs.getUserFullName());
        if (myList == null){
            myList = new WhiteList();
            list = new ArrayList<>();
        }else {
            list = myList.getiSummary();
            // mUsers and list now refer to the same object, so changes made through either show in
            // both.
            mUsers = (ArrayList<InstagramUserSummary>) list;
            pBar.setVisibility(View.GONE);
        }
    }

    private void removeWhiteList(InstagramUserSummary user) {
        // Each removal matches by equals on InstagramUserSummary and removes the first equal
        // entry.
        list.remove(user);
        mUsers.remove(user);
        mAdapter.notifyDataSetChanged();
        // When the last entry goes, ActivityHome is started with a back extra; the method then
        // continues, still saving the emptied list and showing the toast.
        if (mUsers.size() == 0){
            Intent intent = new Intent(getActivity(), ActivityHome.class);
            intent.putExtra("back","back");
            startActivity(intent);
        }
        // Writes the whole edited list back under the same full-name key, replacing the stored
        // whitelist.
        myList.setiSummary(list);
        mPrefs.setWhiteList(myList, mPrefs.getUserFullName());
        AnalyticsApplication app = ((AnalyticsApplication)getActivity().getApplication());
        app.showShortToast(mContext, getResources().getString(R.string.whitelist_remove) + user.full_name);
    }




    @Override
    public void onResume() {
        super.onResume();
        // Prime users get no banner; for everyone else a new poll starts on every resume.
        if (!mPrefs.isPrime()) {
            showBannerAd(getActivity());
        }
    }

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

    private View viewAd, viewMass;

    private LinearLayout bannerContainer;
    private View bannerView;

    public void showBannerAdPre(Activity context) {
        Log.d(TAG, "showBannerAd: outside");
        // The banner container belongs to the host activity's layout, not to this fragment's view.
        bannerContainer = context.findViewById(R.id.bannerAdContainer);

        // Both branches load the same banner id; only a first load, with no banner view yet, also
        // sets the bottom-center position.
        if (bannerView == null) {
            Log.d(TAG, "showBannerAd: banner is null");
            UnityBanners.setBannerPosition(BannerPosition.BOTTOM_CENTER);
            UnityBanners.loadBanner(context,context.getResources().getString(R.string.unity_bannerId));
        }else {
            Log.d(TAG, "showBannerAd: banner is not null");
            UnityBanners.loadBanner(context,context.getResources().getString(R.string.unity_bannerId));
        }

        UnityBanners.setBannerListener(new IUnityBannerListener() {

            @Override
            public void onUnityBannerLoaded(String s, View view) {
                bannerLoad = true;
                Log.d(TAG, "onUnityBannerLoaded: upper "+ bannerLoad);
                bannerView = view;
                // Either way the new banner ends up as the container's only child, so reloads
                // never stack banners.
                if (bannerContainer.getChildCount() <= 0) {
                    bannerContainer.addView(bannerView);
                }else {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(bannerView);
                }
            }

            @Override
            public void onUnityBannerUnloaded(String s) {
                // Clearing the reference makes the next showBannerAdPre take the first-load branch
                // again.
                bannerView = null;
                Log.d(TAG, "onUnityBannerUnloaded: ");

            }

            @Override
            public void onUnityBannerShow(String s) {
                Log.d(TAG, "onUnityBannerShow: ");
            }

            @Override
            public void onUnityBannerClick(String s) {
                Log.d(TAG, "onUnityBannerClick: ");
            }

            @Override
            public void onUnityBannerHide(String s) {
                Log.d(TAG, "onUnityBannerHide: ");
            }

            @Override
            public void onUnityBannerError(String s) {
                Log.d(TAG, "onUnityBannerError: "+ s);
                bannerLoad = false;
            }
        });

    }

    public void showBannerAd(Activity context) {
        // Polls every second for up to 10 seconds until Unity Ads is initialized
        bannerTimer = new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {
                // The first tick on which Unity Ads is ready cancels the timer, so the banner
                // loads once per poll; ticks come about once a second, so if initialization
                // finishes 2.5 s in, the load happens on the next tick, near 3 s.
                if (UnityAds.isInitialized()) {
                    Log.d(TAG, "run: If Condition");
                    cancel();
                    showBannerAdPre(context);
                }
            }

            // If Unity Ads never initializes within the 10 seconds, no banner is loaded for this
            // resume.
            public void onFinish() {
                cancel();
                Log.d(TAG, "onFinish: ");
            }

        }.start();
    }

    /**
     * Kept so that onPause can cancel a poll that is still running.
     */
    private CountDownTimer bannerTimer;

    public void destroyBanner(){
        Log.d(TAG, "destroyBanner: ");
        UnityBanners.destroy();
    }


    /**
     * Linear search of mUsers by pk using String.equals; it returns 0 both for a match at index 0
     * and when no entry matches or the list is empty.
     */
    private int getPosition(String follower_pk) {
        int position = 0;

        for (int i = 0; i < mUsers.size(); i++) {
            if (follower_pk.equals(mUsers.get(i).pk)) {
                position = i;
                break;
            }
        }
        return position;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here, so every selection falls through to the default handling.
        switch (item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Only dismisses when the dialog exists and is on screen, so repeated calls, or calls made
     * before onAttach creates it, do nothing.
     */
    private void dismissProgressDialog() {
        // Cancel progress dialog
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

}
