/*
 * Lets the signed-in user look up another account by username, load that account's followers, and
 * follow the ones not already in a shared map of followed users, either row by row or in a
 * quota-limited batch. A search runs GetFollowerForUser: getMyuserId fills the header and returns
 * the account's pk, getFollowing pages followers into mapB, and mRunnableSetData subtracts mapA's
 * usernames to build mUsers, which setData shows. Every follow runs as an UnfollowUser task, which
 * sends a follow request, moves the user out of mUsers and mapB into mapA, and publishes mapA
 * through AnalyticsApplication. Batch follows count down remaining_users, a string kept in
 * preferences; at "0" a deadline 30 minutes after the last batch follow drives a CountDownTimer on
 * the batch button until the quota is restored. Timeouts, stream resets and JSON mapping errors
 * during a follow go to tryRelogin, which logs in again and retries once.
 */
package com.valbetec.massunfollower.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.valbetec.massunfollower.Pojo.WhiteList;
import com.valbetec.massunfollower.R;
import com.valbetec.massunfollower.SwipeController;
import com.valbetec.massunfollower.UnfollowCommons;
import com.valbetec.massunfollower.activity.ActivityNonFollowers;
import com.valbetec.massunfollower.adapter.AdapterListFans;
import com.valbetec.massunfollower.requests.InstagramFollowRequest;
import com.valbetec.massunfollower.requests.InstagramGetUserFollowersRequest;
import com.valbetec.massunfollower.requests.InstagramSearchUsernameRequest;
import com.valbetec.massunfollower.requests.payload.InstagramGetUserFollowersResult;
import com.valbetec.massunfollower.requests.payload.InstagramUser;
import com.valbetec.massunfollower.requests.payload.InstagramUserSummary;
import com.valbetec.massunfollower.util.MyLog;
import com.valbetec.massunfollower.util.MyPreferences;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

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

/**
 * Holds the search result, the list shown, the quota state and the running timer and thread in
 * fields shared by the UI thread, AsyncTask workers and a plain Thread.
 */
public class FragmentCopyFollowers extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * The user the most recent follow acted on; onPostExecute reads it for its toast, so with
     * several queued tasks it is whichever task wrote it last.
     */
    private InstagramUserSummary mCurrentUser;
    private  Instagram4Android instagram4Android;

    private AdapterListFans mAdapter;

    private MyPreferences mPrefs;

    private Context mContext;

    /**
     * Collects the pk of each user whose row follow button was tapped, as a string.
     */
    private ArrayList<String> selected_ids;
    View.OnClickListener onRemoveListener;

    /**
     * Usernames the signed-in account has already followed; the key matches mapB so the two can be
     * subtracted by key.
     */
    private Map<String, InstagramUserSummary> mapA;
    /**
     * Followers of the searched account, keyed by username; each search clears it and paging
     * refills it.
     */
    private Map<String, InstagramUserSummary> mapB;
    private Map<String, InstagramUserSummary> mapC;
    Button _unfollowAllButton, _cancelUnfollowButton;
    TextView tvEmpty,tvEmpty1;

    WhiteList myList;
    LinearLayout whiteListHint;
    ImageView whiteListHintClose;
    SwipeController swipeController = null;

    /**
     * Puts the token in the arguments under "AUTH_TOKEN" so it survives the fragment being
     * recreated by the system.
     */
    public static Fragment newInstance(String authToken) {
        Fragment fragment = new FragmentCopyFollowers();
        Bundle bundle = new Bundle();
        bundle.putString("AUTH_TOKEN", authToken);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Because the instance is retained, this runs again on each new host activity, giving new maps
     * and ids but keeping mUsers.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        mContext=context;

        // Built here because it needs a Context; dismissProgressDialog closes it on teardown.
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Wait...");

        mPrefs = MyPreferences.getInstance(mContext);

        refreshToggle=true;

        selected_ids=new ArrayList<>();
        // createRefs replaces this with the shared map from AnalyticsApplication, so follows made
        // elsewhere are excluded too.
        mapA = new HashMap<>();  //users already followed
        mapB = new HashMap<>();  //followers of the searched user
        mapC = new HashMap<>();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment object across configuration changes, so mUsers and the quota fields
        // outlive a rotation while views are rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    /**
     * Queues an UnfollowUser task, which sends a follow request, passing the row index and the
     * mode; the row's user is captured now so a single follow can find its row again later. An
     * index past the list throws here, before any task is made.
     */
    public void unfollowAPI(int pos, int action) throws IOException {
        if(CheckNetwork.isInternetAvailable(mContext)){
            new UnfollowUser(mUsers.get(pos)).execute(pos , action);
        }
        else{
            AnalyticsApplication.showNoInternetToast(mContext);
        }
    }

    private RecyclerView mListView;
    private SearchView mSearchView;
    private MenuItem mSearchMenuItem;
    /**
     * Backing list of the adapter; tasks remove rows from it on the worker thread and the UI
     * thread redraws on notifyDataSetChanged.
     */
    private ArrayList<InstagramUserSummary> mUsers;
    private String mQuery;
    private View pBar;
    private View viewMass,viewAd;
    private SwipeRefreshLayout swipeView;
    private ProgressDialog pDialog;

    private Thread mThread;
    private CountDownTimer countDown;



    /**
     * Builds a new adapter on each call so it uses the listeners assigned in onCreateView; with no
     * users it shows the empty text, which opens the store page when tapped, and hides the batch
     * controls.
     */
    private void setData()
    {MyLog.e("setData");
        // pBar is found by the same id as wheel, so this also hides the busy wheel.
        pBar.setVisibility(View.GONE);
        if(mUsers!=null && mUsers.size()>0)
        {
            mAdapter = new AdapterListFans(mContext, mUsers, onRemoveListener,onOpenProfileListener);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            tvEmpty.setVisibility(View.GONE);
            tvEmpty1.setVisibility(View.GONE);
        }
        else{
            tvEmpty.setText(getResources().getString(R.string.no_copyleft_text));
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
     * Shows and hides the busy card while a search or follow task runs.
     */
    public void showWheel(){
        wheel.setVisibility(View.VISIBLE);
    }
    public void hideWheel(){
        wheel.setVisibility(View.GONE);
    }

    /**
     * Swallows any exception from queuing the task, such as a bad index, so a tap or batch loop
     * never crashes here.
     */
    private void unFollowUser(int position,int mode) {

        if (CheckNetwork.isInternetAvailable(mContext)) {

            try {
                unfollowAPI(position,mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mContext, getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();

        }
    }

    CardView wheel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflates the layout, wires the buttons, restores the quota and cooldown from
        // preferences, and sets up the list.
        View v = inflater.inflate(R.layout.fragment_copy_followers, container, false);
        viewMass=v.findViewById(R.id.mass_unfollow_layout);


        instagram4Android = AnalyticsApplication.getInstagram4Android();



        wheel = v.findViewById(R.id.pBar);

        _unfollowAllButton=v.findViewById(R.id.btn_unfollow);
        _cancelUnfollowButton = v.findViewById(R.id.btn_cancel);
        tvEmpty=v.findViewById(R.id.no_users_test);
        tvEmpty1=v.findViewById(R.id.no_users_test1);

        // createRefs must run first: createListeners uses the found and not-found layouts it looks
        // up, and it needs _unfollowAllButton assigned above.
        createRefs(v);
        createListeners(v);

            // setTimerDefault restores the quota if the stored deadline has passed, so the "0"
            // check below only holds while a cooldown is still running.
            remaining_users=mPrefs.getRemainingCopyUnfollow();
            setTimerDefault(mPrefs.getRemainingCopyUnfollowTime(mPrefs.getUserName()));

        if(remaining_users.equals("0")) {
            // For example, with the deadline ten minutes ahead and the quota at "0", the button
            // counts down from 10:00.
            setTimer(mPrefs.getRemainingCopyUnfollowTime(mPrefs.getUserName()));
        }
        _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));

        _unfollowAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // At "0" the batch is refused with the warning dialog and the cancel button stays
                // grey.
                if(remaining_users.equals("0"))
                {
                    giveAlert();
                    _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                }
                else
                {
                    // Clearing isCancel lets the queued tasks act; each one checks it again when
                    // it runs, so cancel stops the ones still waiting.
                    isCancel=false;
                    // Queues one task per follow, all for index 0: tasks run one at a time and
                    // each removes its row, so index 0 is always the next user. With 120 rows and
                    // "50" left, 50 tasks are queued.
                    for(int i=0;i<(Math.min(mUsers.size(),Integer.parseInt(remaining_users)));i++)
                    {
                        unFollowUser(0,MODE_MASS_UNFOLLOW);
                    }
                    _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.green));

                }




            }
        });

        _cancelUnfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Cancel does nothing once the quota is spent and the button shows the warning
                // text, or when no batch is running.
                if(!_cancelUnfollowButton.getText().equals(getResources().getString(R.string.warning_mass_unfollow)) && !isCancel){
                    _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                    isCancel=true;
                    final ProgressDialog pd = new ProgressDialog(mContext, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
                    pd.setMessage("Cancelling");
                    pd.show();
                    // The "Cancelling" dialog only stays up for 1.5 seconds; the real stop is the
                    // isCancel flag checked by waiting tasks.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            pd.dismiss();


                        }
                    }, 1500);

                }

            }
        });


        mListView = v.findViewById(R.id.listUser);
        mListView.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(linearLayoutManager);
        // A retained instance keeps its list, so a rebuilt view shows the rows already loaded.
        if (mUsers == null) {
            mUsers = new ArrayList<>();
        }


        // The listeners are assigned below, so this first adapter gets whatever the fields held
        // before; setData later builds an adapter with the current listeners.
        mAdapter = new AdapterListFans(mContext, mUsers, onRemoveListener,onOpenProfileListener);

        mListView.setAdapter(mAdapter);



        pBar=v.findViewById(R.id.pBar);

        // The row index comes from the view tag stored under R.string.app_name; normal mode leaves
        // the quota and deadline untouched.
        onRemoveListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = Integer.valueOf(view.getTag(R.string.app_name).toString());
                mCurrentUser = mUsers.get(position);
                selected_ids.add(String.valueOf(mUsers.get(position).pk));
                unFollowUser(position,MODE_NORMAL_UNFOLLOW);
            }
        };

        // Opens the tapped row's profile by username through UnfollowCommons.
        onOpenProfileListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = Integer.valueOf(view.getTag(R.string.app_name).toString());
                mCurrentUser = mUsers.get(position);

                UnfollowCommons.openInstagram(mCurrentUser.username,getActivity());
            }
        };

        return v;
    }

        /**
         * Looks up the header views and the shared followed-users map, and sets the batch button
         * label from the stored quota.
         */
        private void createRefs(View v) {
            if(mapA==null){
                mapA = new HashMap<>();
            }

            // Points mapA at the application-wide map; UnfollowUser publishes its changes back
            // with setMapB.
            mapA = AnalyticsApplication.getMapB();
            tvFollowing=v.findViewById(R.id.found_following);
            tvFollowers=v.findViewById(R.id.found_followers);
            tvName=v.findViewById(R.id.found_name);

            foundLayout=v.findViewById(R.id.found_layout);
            notFoundLayout=v.findViewById(R.id.not_found_layout);
            ivImage=v.findViewById(R.id.image_found);
            try{
                _unfollowAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) + " "
                        + mPrefs.getRemainingCopyUnfollow() + " " + getResources().getString(R.string.follow_first_50_suffix));
            }
            catch (Exception e){
                e.printStackTrace();
            }


        }

        /**
         * Starts the search task only when the network is up; otherwise shows the no-internet
         * toast.
         */
        private void getFollowersForUser(String searchText) {
            if(CheckNetwork.isInternetAvailable(mContext)){
                new GetFollowerForUser().execute(searchText);
            }
            else{
                AnalyticsApplication.showNoInternetToast(mContext);
            }
        }

    /**
     * Cooldown length: 30 minutes as 30 × 60 × 1000 = 1,800,000 ms.
     */
    Long millis30Min=1800000L;
    /**
     * Only restores the quota when the stored deadline is in the past; a future deadline changes
     * nothing here.
     */
    private void setTimerDefault(Long millis){
        Calendar rightNow = Calendar.getInstance();
        MyLog.e("current timer:"+rightNow.getTimeInMillis());
        MyLog.e("set  timer:"+millis);


        Long timer=millis-rightNow.getTimeInMillis();
        MyLog.e("timer:"+timer);

        // A negative value means the deadline has passed, e.g. a deadline 5,000 ms in the past
        // gives -5000.
        if(timer<0){

            //reset the remaining count
            MyLog.e("timer if:"+timer);
            mPrefs.setRemainingCopyUnfollow(getResources().getString(R.string.unfollow_mass_number));
            remaining_users=getResources().getString(R.string.unfollow_mass_number);
            _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
            _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));

        }


    }
    /**
     * Restores the quota if the deadline has passed, otherwise counts down on the batch button
     * until it does.
     */
    private void setTimer(Long millis){
        Calendar rightNow = Calendar.getInstance();
        MyLog.e("current timer:"+rightNow.getTimeInMillis());
    MyLog.e("set  timer:"+millis);


    Long timer=millis-rightNow.getTimeInMillis();
    MyLog.e("timer:"+timer);

    if(timer<0){

        //reset the remaining count
        MyLog.e("timer if:"+timer);
        mPrefs.setRemainingCopyUnfollow(getResources().getString(R.string.unfollow_mass_number));
        remaining_users=getResources().getString(R.string.unfollow_mass_number);
        _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
        _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
        // The label offers the smaller of the row count and the quota, as only that many follows
        // can be queued.
        _unfollowAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) + " "
                + (Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingCopyUnfollow())))
                + " " + getResources().getString(R.string.follow_first_50_suffix));

    }



        else{ //start the timer

    // Counts down the milliseconds left, ticking about once a second on the thread that made it.
    countDown = new CountDownTimer(timer, 1000) {

        public void onTick(long millisUntilFinished) {


            // For 605,000 ms left: seconds = 605 % 60 = 5 and minutes = 10, so the "%d:0%d" branch
            // shows "10:05".
            int seconds = (int) (millisUntilFinished / 1000) % 60;
            int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
            if(seconds<10 && minutes<10){
                _unfollowAllButton.setText(String.format("0%d:0%d",minutes,seconds));

            }
            else if(seconds<10){
                _unfollowAllButton.setText(String.format("%d:0%d",minutes,seconds));

            }
            else if(minutes<10){
                _unfollowAllButton.setText(String.format("0%d:%d",minutes,seconds));

            }
            else{_unfollowAllButton.setText(String.format("%d:%d",minutes,seconds));

            }
            // Any failure to read resources, such as after the fragment has left its activity, is
            // ignored so the tick does not crash.
            try{
                _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.dark_yellow));

            }
            catch (Exception e){

            }



        }

        // Restores the quota and the normal button colours and labels once the countdown ends; the
        // cast assumes the host is ActivityNonFollowers.
        public void onFinish() {
        ((ActivityNonFollowers)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {


                    mPrefs.setRemainingCopyUnfollow(getResources().getString(R.string.unfollow_mass_number));
                    remaining_users =getResources().getString(R.string.unfollow_mass_number);
                    _unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
                    _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                _cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
                _unfollowAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) + " "
                        + (Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingCopyUnfollow())))
                        + " " + getResources().getString(R.string.follow_first_50_suffix));

            }
        });


        }
    }.start();

        }
}


    InstagramGetUserFollowersResult followersResult;
    InstagramGetUserFollowersResult followingResult;
    /**
     * Batch follows left as a decimal string; "0" means spent, and it is parsed and rewritten on
     * each batch follow.
     */
    String remaining_users;
        boolean refreshToggle;
        boolean isUnfollowed=false;




    TextView tvFollowing,tvFollowers,tvName;
    LinearLayout foundLayout,notFoundLayout;
    CircleImageView ivImage;
    SearchView searchView;
    EditText mText;
    Handler handler;
    Long myuserid;
    List<Picture> mPictures;
    List<InstagramUserSummary> list;
    String mAuthToken;


    /**
     * Starts with the not-found header and wires the search box; typing alone does nothing, only
     * submit starts a search.
     */
    private void createListeners(View view)
    {
        notFoundLayout.setVisibility(View.VISIBLE);
        foundLayout.setVisibility(View.GONE);

        searchView = view.findViewById(R.id.searchText);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Resets the header, the follower map and the list before the new search so rows
                // from the last search never mix in.
                notFoundLayout.setVisibility(View.VISIBLE);
                foundLayout.setVisibility(View.GONE);
                mapB.clear();
                mUsers.clear();
                mAdapter.notifyDataSetChanged();

                AnalyticsApplication.showShortToast(mContext,searchView.getQuery().toString());
                getFollowersForUser(searchView.getQuery().toString());
                viewMass.setVisibility(View.VISIBLE);
                _unfollowAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) + " "
                        + mPrefs.getRemainingCopyUnfollow() + " " + getResources().getString(R.string.follow_first_50_suffix));


                // Returning false leaves the default submit handling, such as closing the
                // keyboard, to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

        });
    }

    /**
     * Linear scan over mUsers; returns 0 when no row matches.
     */
    private int getPosition(String userpk){
       for(int i=0;i<mUsers.size();i++){
           if (userpk.equals(mUsers.get(i).pk)){
               return i;
           }
       }
        return 0;
    }


    private int unfollowedCount=0;

    /**
     * Mode codes passed as the second task argument; only MODE_MASS_UNFOLLOW spends quota and sets
     * the deadline.
     */
    Integer MODE_MASS_UNFOLLOW=1,MODE_NORMAL_UNFOLLOW=0;
    View.OnClickListener onOpenProfileListener;

    Set<String> retained_copy;
    /**
     * Starts true so no batch follow acts until the batch button clears it; cancel and a failed
     * relogin set it back.
     */
    boolean isCancel=true;



        /**
         * Called from the worker thread in mRunnableSetData; the list is created lazily if a view
         * has not made it yet.
         */
        public void addNonFollower(InstagramUserSummary user) {
            if (mUsers == null)
                mUsers = new ArrayList<InstagramUserSummary>();
            mUsers.add(user);
        }


        /**
         * Empties the list in place so the adapter, which holds the same list, sees no rows.
         */
        public void removeAllChild()
        {
            if(mUsers!=null) {
                mUsers.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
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
         * mThread is null until a search finishes paging; the catch still dismisses the dialog and
         * calls super, which the framework requires.
         */
        @Override
        public void onDetach() {
        try{
            mThread.interrupt();
            dismissProgressDialog();
            super.onDetach();

        }catch(Exception e){

            dismissProgressDialog();
            super.onDetach();
        }


        }

    @Override
    public void onDestroyView() {
        // the cooldown countdown goes with the view; a new view starts its own
        if (countDown != null)
            countDown.cancel();
        // Same guard as onDetach: super.onDestroyView runs even when there is no thread to
        // interrupt.
        try{
            mThread.interrupt();
            dismissProgressDialog();
            super.onDestroyView();

        }catch(Exception e){

            dismissProgressDialog();
            super.onDestroyView();
        }

    }

    /**
     * Dismisses only a dialog that is showing.
     */
    private void dismissProgressDialog() {
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
        }

    /**
     * Pages through the followers of myuserid, recursing with next_max_id. It stops once more than
     * UPPER_LIMIT users are collected or the result reports no further pages. A failure on a later
     * page ends the paging with the followers collected so far.
     */
    public void getFollowing(String next_id) throws IOException {
        // A null next_id asks for the first page; a failure there is not caught here and ends the
        // search in doInBackground.
        if(next_id==null){
            followingResult=instagram4Android.sendRequest(new InstagramGetUserFollowersRequest(myuserid.longValue()));
        }
        else {
            try{
            followingResult = instagram4Android.sendRequest(new InstagramGetUserFollowersRequest(myuserid.longValue(), next_id));
            }
            catch (Exception e){
                // followingResult still holds the previous page: add it again and page no further
                followingResult.big_list = false;
            }        }

        // Merges this page into mapB; a user seen twice keeps a single entry, the later one.
        appendMapB(followingResult.users);
        // For example, a page that takes mapB from 950 to 1,150 stops paging at once, even when
        // more pages exist.
        if(mapB.size()>UPPER_LIMIT){
            // The filtering runs on its own thread; onDetach and onDestroyView interrupt it
            // through mThread.
            mThread =  new Thread(new mRunnableSetData());
            mThread.start();
        }
        else if(followingResult==null || followingResult.big_list==false) {
            mThread =  new Thread(new mRunnableSetData());
            mThread.start();
        }
        else{
            getFollowing(followingResult.next_max_id);
        }

    }

    /**
     * Cap on followers gathered and rows added per search.
     */
    Long UPPER_LIMIT=1000L;

    /**
     * Keeps the followers not already followed, copies them into mUsers and then refreshes the
     * list on the UI thread.
     */
    class mRunnableSetData implements Runnable{
        @Override
        public void run() {
            try {
                // keySet is a live view of mapB, so removeAll also deletes the already-followed
                // users from mapB itself.
                retained_copy=mapB.keySet();
                retained_copy.removeAll(mapA.keySet());
                int i=0;
                for (String s : retained_copy) {
                    try{
                        addNonFollower(mapB.get(s));
                        i++;
                        // The check follows the add, so at most 1,001 rows are added; order
                        // follows the HashMap, not the server's paging.
                        if(i>UPPER_LIMIT)
                            break;
                    }catch (Exception e){
                        Crashlytics.log(e.getMessage());
                    }
                }
                ((ActivityNonFollowers)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setData();
            try{
                _unfollowAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) + " "
                        + (Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingCopyUnfollow())))
                        + " " + getResources().getString(R.string.follow_first_50_suffix));
            }
            catch (Exception e){
                // If the stored quota is not a number, the label shows the raw stored string
                // instead of a count.
                _unfollowAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) + " "
                        + mPrefs.getRemainingCopyUnfollow() + " " + getResources().getString(R.string.follow_first_50_suffix));

            }
                                            }
                });
            } catch (Exception e) {

                Crashlytics.log(e.getMessage());
            }

        }
    }

    /**
     * Keys by username to match mapA; an empty page adds nothing.
     */
    private void appendMapB(List<InstagramUserSummary> users) {
        if(mapB==null)
            mapB=new HashMap<>();
        if(!users.isEmpty()){
            for(InstagramUserSummary user:users){
                mapB.put(user.username,user);
            }
        }
    }



    /**
     * Runs on the worker thread; it returns the account's pk, or null when the search finds no
     * user.
     */
    public Long getMyuserId(String username) throws IOException {
            InstagramUser user = instagram4Android.sendRequest(new InstagramSearchUsernameRequest(username)).getUser();
    if (user != null) {

        Log.d("user foudn", user.full_name);
            // The header views may only be changed on the UI thread, so the found header is filled
            // there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each part is cut to its first 10 characters, so a 14-character name shows
                    // 10; shorter ones show whole.
                    tvName.setText(user.full_name.substring(0,Math.min(user.full_name.length(),10))
                            + " | " + user.username.substring(0,Math.min(user.username.length(),10)));
                    tvFollowers.setText(String.valueOf(user.follower_count) + " followers.");
                    tvFollowing.setText(String.valueOf(user.following_count) + " following.");

                    Picasso.with(mContext).load(user.profile_pic_url).resize(100,100).placeholder(R.drawable.ic_placeholder).into(ivImage);

                    notFoundLayout.setVisibility(View.GONE);
                    foundLayout.setVisibility(View.VISIBLE);
                }
            });


        // A null return makes getFollowing throw on myuserid.longValue(), which doInBackground
        // catches, leaving the list empty.
        return user.pk;

    } else{
    return null;

    }
}

    public void getSelf(){
    }

    /**
     * Runs the username search and all follower paging on one worker thread; the list is filled
     * later by mRunnableSetData.
     */
    private class GetFollowerForUser extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            showWheel();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected String doInBackground(String... search) {
            try {
                // myuserid must be set before getFollowing, which reads it on every page.
                myuserid = getMyuserId(search[0]);
                getFollowing(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Hides the wheel when paging ends, which may be before the filtering thread has
            // filled the list.
            hideWheel();
        }

    }

    /**
     * Follows one user, either the next row of a batch or a tapped row, with args {row index,
     * mode}; AsyncTask.execute runs these one at a time.
     */
    private class UnfollowUser extends AsyncTask<Integer, Void, String> {

        // the row's user when the task was queued
        private final InstagramUserSummary tapped;

        UnfollowUser(InstagramUserSummary tapped) {
            this.tapped = tapped;
        }

        @Override
        protected void onPreExecute() {
            // isUnfollowed is a shared field, reset per task so onPostExecute reports only this
            // task's outcome.
            isUnfollowed = false;
            showWheel();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected String doInBackground(Integer... action) {
            try {

                if(action[1].intValue()==MODE_MASS_UNFOLLOW) {
                    // A task queued before cancel was pressed still finds isCancel true here and
                    // sends nothing.
                    if (!isCancel) {
                        // nextInt(1000) gives 0–999, so each batch follow waits 100–1,099 ms
                        // before its request.
                        Integer randomWithNextInt = new Random().nextInt(1000) + 100;
                        try {
                            Thread.sleep(randomWithNextInt);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // In a batch the index is 0, the current first row, not a user fixed at
                        // queue time.
                        mCurrentUser = mUsers.get(action[0]);
                        instagram4Android.sendRequest(new InstagramFollowRequest(mUsers.get(action[0]).pk));
                        // The followed user goes into mapA by username and leaves mUsers and mapB. The
                        // map is then published, so a later search won't offer the user again.
                        mapA.put(mUsers.get(action[0]).username,mUsers.get(action[0]));
                        isUnfollowed = true;
                        if (mUsers.size() > 0) {
                            UnfollowCommons.removeShownUser((ActivityNonFollowers) mContext, mUsers, mAdapter, mCurrentUser);
                            mapB.remove(mCurrentUser.username);

                            // Publishes the updated followed map so other screens and later
                            // searches skip this user.
                            AnalyticsApplication.setMapB(mapA);
                        }
                        MyLog.e("Size:" + String.valueOf(mUsers.size()));
                        // When the last row goes, setData swaps in the empty-list view and hides
                        // the batch controls.
                        if (mUsers.size() == 0) {
                            ((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setData();

                                }
                            });
                        }


                        // "50" becomes "49" and is saved at once, so the quota survives a restart
                        // mid-batch.
                        Integer current_remaining = Integer.parseInt(remaining_users) - 1;
                        remaining_users = String.valueOf(current_remaining);
             mPrefs.setRemainingCopyUnfollow(remaining_users);

                        ((ActivityNonFollowers)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                _unfollowAllButton.setText(getResources().getString(R.string.follow_first_50_prefix) + " "
                                        + remaining_users +
                                        " " + getResources().getString(R.string.follow_first_50_suffix));

                                //timer to start
                                mPrefs.setRemainingCopyUnfollowTime(Calendar.getInstance().getTimeInMillis()+millis30Min
                                        , mPrefs.getUserName());

                                // Each batch follow has just moved the deadline to 30 minutes from
                                // now, so at "0" setTimer counts down from about 30 minutes and
                                // the cancel button shows the warning text.
                                if(remaining_users.equals("0")){
                                    giveAlert();
                                    MyLog.e("inBack:"+ Calendar.getInstance().getTimeInMillis()+millis30Min);
                                    _cancelUnfollowButton.setText(getResources().getString(R.string.warning_mass_unfollow));
                                    setTimer(mPrefs.getRemainingCopyUnfollowTime(mPrefs.getUserName()));

                                }


                            }
                        });



                    }
                    else{
                        // Cancelled tasks report no follow, so onPostExecute shows no toast.
                        isUnfollowed=false;
                    }
                }
                else {
                    // Single follows from a row do not touch the quota or the deadline. Tasks run
                    // since the tap may have taken rows out, so the tapped user's row is looked up
                    // again.
                    action[0] = mUsers.indexOf(tapped);
                    // If the row has gone since the tap, indexOf gives -1 and get throws, which
                    // the last catch turns into a failed follow. The looked-up index also replaces
                    // action[0], so a relogin retries the right row.
                    mCurrentUser = mUsers.get(action[0]);
                    instagram4Android.sendRequest(new InstagramFollowRequest(mUsers.get(action[0]).pk));
                    isUnfollowed = true;
                    mapA.put(mUsers.get(action[0]).username,mUsers.get(action[0]));

                    if (mUsers.size() > 0) {
                        UnfollowCommons.removeShownUser((ActivityNonFollowers) mContext, mUsers, mAdapter, mCurrentUser);
                        mapB.remove(mCurrentUser.username);

                        AnalyticsApplication.setMapB(mapA);
                    }
                }

            }
            catch (StreamResetException | SocketTimeoutException |JsonMappingException e){
                // These errors are taken as a lost session: tryRelogin retries the same row and
                // mode on this worker thread.
                isUnfollowed=false;
                tryRelogin(action[0], action[1]);


            }
            catch (Exception e) {
                // Any other failure is printed and the row stays in the list.
                isUnfollowed=false;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after each task, redrawing rows the task removed and toasting
            // the followed user's full name.
            mAdapter.notifyDataSetChanged();
            if(isUnfollowed) {
                AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.followed_toast)
                        + " " + mCurrentUser.full_name);
                MyLog.e("Size:"+String.valueOf(mUsers.size()));
                // runOnUiThread runs the code at once here, as onPostExecute is already on the UI
                // thread.
                if(mUsers.size()==0){
                    ((ActivityNonFollowers)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setData();
                        }
                    });
                }
            }

            hideWheel();
        }

    }

    /**
     * Called on the worker thread with the failed row index and mode; it builds a new client from
     * the stored username and password and retries the follow once.
     */
    private void tryRelogin(final Integer active_pos, Integer mode) {
        instagram4Android = Instagram4Android.builder().username(mPrefs.getUserName())
                .password(mPrefs.getPassword()).build();
        instagram4Android.setup();
        try {
            instagram4Android.login();

            // The new client is published so later tasks and screens use the fresh session.
            AnalyticsApplication.setInstagram4Android(instagram4Android);

            // Uses the index passed in, so for a batch this is still the current first row.
            mCurrentUser = mUsers.get(active_pos);
            instagram4Android.sendRequest(new InstagramFollowRequest(mUsers.get(active_pos).pk));
            isUnfollowed = true;
            if (mUsers.size() > 0) {
                UnfollowCommons.removeShownUser((ActivityNonFollowers) mContext, mUsers, mAdapter, mCurrentUser);
                mapB.remove(mCurrentUser.username);

                AnalyticsApplication.setMapB(mapA);
            }

            // As on the first try, only a mass follow counts against the quota.
            if (mode.intValue() == MODE_MASS_UNFOLLOW) {
                Integer current_remaining = Integer.parseInt(remaining_users) - 1;
                remaining_users = String.valueOf(current_remaining);
                mPrefs.setRemainingCopyUnfollow(remaining_users);
            }
        }catch(StreamResetException | SocketTimeoutException |JsonMappingException e){


            // A second network-type failure is taken as a rate limit: it shows the
            // too-many-actions toast and stops the batch.
            isUnfollowed=false;
            ((ActivityNonFollowers)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try{
                        AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.too_many_actions));
                    }
                    catch (Exception e){

                    }

                    // Sets isCancel so the batch tasks still queued skip their follows.
                    actionCancel();
                }
            });

        }
            catch (Exception e) {
            // Any other failure, such as a failed login, opens MainActivity.
            e.printStackTrace();
            mContext.startActivity(new Intent(mContext,MainActivity.class));
        }
    }

/**
 * Same logic as the cancel button's click handler, callable from code; does nothing when no batch
 * is running or the quota is spent.
 */
private void actionCancel(){
    if(!_cancelUnfollowButton.getText().equals(getResources().getString(R.string.warning_mass_unfollow)) && !isCancel){
        _cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
        isCancel=true;
        final ProgressDialog pd = new ProgressDialog(mContext, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        pd.setMessage("Cancelling");
        pd.show();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                pd.dismiss();


            }
        }, 1500);

    }
}


    /**
     * Opens this app's store page. If that throws, it opens the store's web page for the package
     * name held in resources.
     */
    private void actionRateUs(){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
            startActivity(intent);
        }
        catch (Exception e)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getResources().getString(R.string.mypackagename)));
            startActivity(intent);

        }
    }

    /**
     * Turns on the refresh spinner after one second and sends message 0 to handler.
     */
    @Override
    public void onRefresh() {
        swipeView.postDelayed(new Runnable() {
            @Override public void run() {
                swipeView.setRefreshing(true);
                handler.sendEmptyMessage(0);
            }
        }, 1000);
    }

    /**
     * Shows the strict-mode warning when the batch quota is spent.
     */
    public void giveAlert(){
        final AlertDialog.Builder alertDialogBuilder;
        // The Material alert theme exists only from Lollipop on, so older devices use the default
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(mContext,android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(mContext);
        }


        alertDialogBuilder.setTitle(getResources().getString(R.string.warning_strict_title));
        alertDialogBuilder.setMessage(getResources().getString(R.string.warning_strict_mass_follow));
        // The OK button has no action; pressing it just closes the dialog.
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
            });
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.show();

    }

}
