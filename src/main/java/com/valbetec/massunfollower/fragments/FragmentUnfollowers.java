/*
 * Builds a list of user summaries from a username set and a map held by the application object,
 * and lets the user unfollow them one at a time by tapping a row, or in a batch capped by a stored
 * quota. A background thread fills mUsers from retained_copy and mapB, skipping whitelisted users,
 * and then setData installs an adapter on the UI thread. Each unfollow runs as an UnfollowUser
 * AsyncTask that sends the request, drops the row and removes the user from mapB; after network or
 * mapping errors, tryRelogin builds a new client and repeats the request. The batch quota is kept
 * in preferences as a string, and when it reaches "0" a stored end time drives a countdown on the
 * button, after which the quota is restored. Users who are not prime must get through a rewarded
 * ad before a batch, and get a banner that is polled for on each resume.
 */
package com.valbetec.massunfollower.fragments;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.valbetec.massunfollower.BuyActivity;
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
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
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

public class FragmentUnfollowers extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Runs on mThread. It resolves each name in retained_copy through mapB and passes the summary
	 * to addNonFollower, then posts setData and the button label to the UI thread. A name missing
	 * from mapB yields null, which addNonFollower throws on; the catch logs it and moves on to the
	 * next name.
	 */
	class mRunnableSetData implements Runnable {
		@Override
		public void run() {	
			for (String u : retained_copy) {
				try{
				addNonFollower(mapB.get(u));
				}catch (Exception e) {
					Crashlytics.log(e.getMessage());
				}
			}
			((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setData();
					
			// The label shows the smaller of the row count and the quota, so 120 rows with quota
			// "50" reads prefix, 50, suffix. If the stored quota is not a number, parseInt throws
			// and the catch shows the stored text as it is.
			try{
			_unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix)+" " +Math.min(mUsers.size(),Integer.parseInt(mPrefs.getRemainingMassUnfollow()))+" "
					+getResources().getString(R.string.unfollow_first_50_suffix));
			}	catch (Exception e) {
				_unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix)+" " +mPrefs.getRemainingMassUnfollow()+" "
						+getResources().getString(R.string.unfollow_first_50_suffix));}		
				}
			});	
		}
	}

	
	/**
	 * mUsers is the list the adapter shows, and it is changed by both the UI and the background
	 * tasks. mUsersSpare receives the same additions and is cleared with it.
	 */
	private ArrayList<InstagramUserSummary> mUsers,mUsersSpare;
	
	/**
	 * Puts the token into the fragment arguments under AUTH_TOKEN, which the system keeps when it
	 * recreates the fragment.
	 */
	public static Fragment newInstance(String authToken){
		Fragment fragment = new FragmentUnfollowers();
		Bundle args = new Bundle();

		args.putString("AUTH_TOKEN", authToken);

		fragment.setArguments(args);

		return fragment;
	}

	private AdapterList mAdapter;
	WhiteList myList;
	List<InstagramUserSummary> list;
	List<Picture> mPictures;
	EditText mText;
	InstagramGetUserFollowersResult followersResult;
	InstagramGetUserFollowersResult followingResult;
	private View viewMass;
	private View viewAd;
	private RecyclerView mListView;
	private Context mContext;
	
	private boolean isFollowingDataDone;
	private boolean isFollowedByDataDone;
	private MyPreferences mPrefs;
	private View pBar;
	private ProgressDialog pDialog;
	View.OnClickListener onRemoveListener,onOpenProfileListener;
	private SwipeRefreshLayout swipeView;
	Handler handler;
	boolean refreshToggle;
	TextView tvEmpty,tvEmpty1;
	CardView wheel;
	LinearLayout whiteListHint;
	ImageView whiteListHintClose;
		Button _unfollowAllButton,_cancelUnfollowButton;

	// Batch unfollow variables
	private ArrayList<String> selected_ids;
	/**
	 * After createListeners, mapA and mapB are the application's shared maps. mapB is keyed by
	 * username, the same keys retained_copy holds, and removals from it are stored back on the
	 * application.
	 */
	private Map<String, InstagramUserSummary> mapA,mapB,mapC;
	Set<String> retained_copy;
	private String mQuery;
	private MenuItem mSearchMenuItem;
	private SearchView mSearchView;
	
	
	
	private Instagram4Android instagram4Android;
	String mAuthToken,remaining_users;
	private InstagramUserSummary mCurrentUser;

	public boolean bannerLoad = true;

	/**
	 * Creates the maps and selected_ids before any view exists. createListeners later replaces
	 * mapA and mapB with the application's own instances.
	 */
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
		pDialog = new ProgressDialog(mContext);
		pDialog.setMessage("Wait...");
		mPrefs = MyPreferences.getInstance(mContext);
		refreshToggle=true;
		selected_ids = new ArrayList<String>();
			mapA=new HashMap<String, InstagramUserSummary>();
			mapB=new HashMap<String, InstagramUserSummary>();
			mapC=new HashMap<String, InstagramUserSummary>();
	}

	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes; onCreateView starts mUsers afresh,
		// since its thread lists every user again.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	/**
	 * Cooldown after a mass unfollow: 1000 * 30 * 60 = 1,800,000 ms, which is 30 minutes.
	 */
	Long millis30Min=1000L*30*60;
	boolean isLoading;
	String TAG= MainActivity.TAG;
	/**
	 * The row's user is captured here on the calling thread, so a normal-mode task can find the
	 * row again after earlier tasks have shifted positions. execute() runs AsyncTasks one after
	 * another on the default serial executor.
	 */
	public void unfollowAPI(int pos,int mode) throws IOException{
		if(CheckNetwork.isInternetAvailable(mContext)){
		new UnfollowUser(mUsers.get(pos)).execute(pos,mode);
	
	}
		else {

			((AnalyticsApplication) getActivity().getApplication()).showNoInternetToast(mContext);
		}
	}
	/**
	 * These are passed to the task as pos[1]; doInBackground takes pos[1]==1 as mass mode and
	 * anything else as a normal unfollow.
	 */
	Integer MODE_MASS_UNFOLLOW=1,MODE_NORMAL_UNFOLLOW=0;

	private int unfollowedCount = 0;

	/**
	 * Replaces the adapter with a new one over mUsers, so it must run on the UI thread after the
	 * list is filled. With no rows, it hides the mass unfollow bar and turns the empty text into a
	 * rate-us link.
	 */
	private void setData(){
		MyLog.e("setData");
		pBar.setVisibility(View.GONE);
		if ((mUsers != null) && (mUsers.size() > 0)) {
			mAdapter = new AdapterList(mContext, mUsers, onRemoveListener, onOpenProfileListener);
			mListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			
			tvEmpty.setVisibility(View.GONE);
			tvEmpty1.setVisibility(View.GONE);
			

		}else{
			tvEmpty.setText(getResources().getString(R.string.no_followers_text));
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
	Long myuserid;
	/**
	 * Takes the account id from the application's logged-in user. If that throws, the stored id is
	 * used instead; a stored 0 sets the logged-out flag and opens MainActivity with isLogout,
	 * while the caller's setup still goes on.
	 */
	@SuppressWarnings("boxing")
	public void getSelf() {
		try
		{
			myuserid = ((AnalyticsApplication) getActivity().getApplication()).getLogged_in_user().pk;
		} catch (Exception e) {
			myuserid= mPrefs.getUserId();
			if(myuserid==0)
			{
				Intent i = new Intent(getActivity(),MainActivity.class);
				MyPreferences.setLoggedOut(true);
				i.putExtra("isLogout", true);
				startActivity(i);
			}


		}
	}
	/**
	 * wheel and pBar are looked up by the same id, so showWheel, hideWheel and setData's
	 * pBar.setVisibility all act on one view.
	 */
	public void showWheel(){
		
			wheel.setVisibility(View.VISIBLE);
		

	}

	public void hideWheel(){
		wheel.setVisibility(View.GONE);

	}
	/**
	 * Wraps unfollowAPI so that callers need not handle IOException; exceptions are only printed.
	 * Without a network it shows its own toast, so unfollowAPI's no-network branch is reached only
	 * if connectivity drops between the two checks.
	 */
	private void unFollowUser(int pos,int mode){
		if (CheckNetwork.isInternetAvailable(mContext)) {
			try {
				unfollowAPI(pos,mode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			Toast.makeText(mContext,getResources().getString(R.string.check_internet),Toast.LENGTH_SHORT).show();

	}


	/**
	 * Preloads the rewarded placement so that showRewardAd can play it. Both load callbacks are
	 * empty, so a failed load shows nothing to the user.
	 */
	public void loadRewardedVideoAd() {
		UnityAds.load(
				getString(R.string.unity_rewardId),
				new IUnityAdsLoadListener() {
					@Override
					public void onUnityAdsAdLoaded(String placementId) {
					}

					@Override
					public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
					}
				});
		Log.d(TAG, "loadRewardAd: ");
	}

	/**
	 * callMassUnfollow runs whether the ad fails to show or completes, so the batch starts in
	 * either case. A new ad is loaded only on completion, ready for next time. mContext is
	 * replaced with the given activity after the show call.
	 */
	public void showRewardAd(Activity activity) {

		UnityAds.show(activity, getString(R.string.unity_rewardId), new IUnityAdsShowListener() {
			@Override
			public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
				callMassUnfollow();
			}

			@Override
			public void onUnityAdsShowStart(String placementId) {

			}

			@Override
			public void onUnityAdsShowClick(String placementId) {

			}

			@Override
			public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
				callMassUnfollow();
				loadRewardedVideoAd();
			}
		});

		mContext = activity;
		Log.d(TAG, "showRewardedVideoAd: ");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_unfollowers,container, false);
		viewMass=view.findViewById(R.id.mass_unfollow_layout);
		instagram4Android= ((AnalyticsApplication) getActivity().getApplication()).getInstagram4Android();
		 wheel = view.findViewById(R.id.pBar);
		 whiteListHint=view.findViewById(R.id.whitelistHint);
		whiteListHintClose=view.findViewById(R.id.whilelisthint_close);
		_unfollowAllButton=view.findViewById(R.id.btn_unfollow);
		_cancelUnfollowButton=view.findViewById(R.id.btn_cancel);
		tvEmpty=view.findViewById(R.id.no_users_test);
		tvEmpty1=view.findViewById(R.id.no_users_test1);
		// getSelf may already have started MainActivity, but the rest of the view is still built.
		getSelf();
		initWhiteList();
		whiteListHint();


		// Auto Unfollow Attributes
		remaining_users=mPrefs.getRemainingMassUnfollow();
		// This runs before the "0" check below and before createListeners, whose thread labels
		// the button from the stored quota. If the cooldown has already passed, the quota is
		// restored first, so no countdown is started.
		setTimerDefault(mPrefs.getRemainingMassUnfollowTime(mPrefs.getUserName()));
		// A view made again, as when the screen turns, builds its rows anew rather than after
		// the rows the kept instance still holds.
		mUsers=new ArrayList<InstagramUserSummary>();
		mUsersSpare=new ArrayList<InstagramUserSummary>();
		// Starts mThread, which adds to mUsers in the background. The adapter set below holds that
		// same list object until setData installs a new adapter.
		createListeners();
		viewMass.setVisibility(View.VISIBLE);
		// If the quota is spent, the countdown starts again on this new view. setTimer restores
		// the quota itself if the end time has already passed.
		if(remaining_users.equals("0")) setTimer(mPrefs.getRemainingMassUnfollowTime(mPrefs.getUserName()));
		  

		_cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
		// Prime users start the batch at once. Others get the dialog that offers a rewarded ad or
		// the purchase screen.
		_unfollowAllButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPrefs.isPrime())
					callMassUnfollow();
				else {

					alertPrime();
				}
			}
		});

		if(!mPrefs.isPrime()) {
			loadRewardedVideoAd();
		}

		_cancelUnfollowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionCancel();
			}
		});


		mListView = view.findViewById(R.id.listUser);
		mListView.setHasFixedSize(true);

		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
		mListView.setLayoutManager(mLayoutManager);

		if(mUsers==null)
			mUsers=new ArrayList<InstagramUserSummary>();
		// onRemoveListener and onOpenProfileListener are assigned only further down, so this
		// adapter gets their values as they stand at this point. The adapter built by setData,
		// after the thread finishes, gets the assigned listeners.
		mAdapter = new AdapterList(mContext, mUsers,onRemoveListener,onOpenProfileListener);
		mListView.setAdapter(mAdapter);

		// swipe a row to move the user to the whitelist
		swipeController = new SwipeController(new SwipeControllerActions() {
			@Override
			public void onRightClicked(int position) {
				// The user is whitelisted and saved before the row is removed. mapB still holds
				// the user, but on the next fill addNonFollower skips them because they are now in
				// list.
				try {
					MyLog.e("whitelist position:", String.valueOf(position));
					addWhiteList(mUsers.get(position));
					((AnalyticsApplication) getActivity().getApplication()).showShortToast(mContext, getResources().getString(R.string.whitelist_action) + mUsers.get(position).full_name);
					mUsers.remove(position);
					mAdapter.notifyDataSetChanged();
				}catch (Exception e)
				{
					Crashlytics.log(e.getMessage());
					((AnalyticsApplication) getActivity().getApplication()).showShortToast(mContext, getResources().getString(R.string.something_failed));
				}
			}
		});

		ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
		itemTouchhelper.attachToRecyclerView(mListView);

		// Passes every redraw of the list to swipeController.onDraw so it can draw over the rows.
		mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
				swipeController.onDraw(c);
			}
		});

		pBar = view.findViewById(R.id.pBar);

		// Rows carry their position as a tag under R.string.app_name, and it is read at tap time.
		// The user's pk goes into selected_ids before the request is queued.
		onRemoveListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					int pos = Integer.valueOf((v.getTag(R.string.app_name)).toString());
					mCurrentUser = mUsers.get(pos);
					selected_ids.add(String.valueOf(mUsers.get(pos).pk));
					unFollowUser(pos,MODE_NORMAL_UNFOLLOW);
				} catch (Exception e) {
					Crashlytics.log(e.getMessage());
					try {
						((AnalyticsApplication) getActivity().getApplication()).showShortToast(mContext, getResources().getString(R.string.something_failed));
					}catch (Exception f)
					{}
				}

			}
		};
		onOpenProfileListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Reads the same position tag as onRemoveListener and opens that user's
					// profile by username.
					int pos = Integer.valueOf((v.getTag(R.string.app_name)).toString());
					mCurrentUser = mUsers.get(pos);

					UnfollowCommons.openInstagram(mCurrentUser.username,getActivity());
			}
		};

		return view;
	}

	SwipeController swipeController = null;

	/**
	 * OK closes the dialog and shows the rewarded ad, whose callbacks then run callMassUnfollow;
	 * Cancel opens BuyActivity. alertDialog is assigned before show, so it is set by the time
	 * either click handler runs.
	 */
	private void alertPrime() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_mass_promt, null);
		builder.setView(view);
		Button okButton = view.findViewById(R.id.btnDialogOK);
		Button cancelButton = view.findViewById(R.id.btnDialogCancel);

		TextView titleText = view.findViewById(R.id.titleText);
		TextView logoutTitle = view.findViewById(R.id.logout_title);



		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				showRewardAd(getActivity());
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent intent = new Intent(mContext, BuyActivity.class);
				startActivity(intent);
			}
		});
		alertDialog = builder.create();
		alertDialog.show();


	}

	private AlertDialog alertDialog;

	private LinearLayout bannerContainer;

	private View bannerView;

	/**
	 * For users who are not prime, each resume starts a new banner poll; onPause cancels the poll
	 * and destroys the banner.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!mPrefs.isPrime())
			showBannerAd(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		// the banner poll stops with the screen; onResume starts a new one
		if (cTimer != null)
			cTimer.cancel();
		if (!mPrefs.isPrime())
			destroyBanner();
	}

	/**
	 * Both branches load the banner; the bottom-centre position is set only when no banner view is
	 * held yet. The listener puts a loaded view into bannerAdContainer and clears any earlier
	 * child first, so the container holds at most one banner.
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
				bannerLoad = true;
				Log.d(TAG, "onUnityBannerLoaded: upper " + bannerLoad);
				bannerView = view;
				if (bannerContainer.getChildCount() <= 0)
					bannerContainer.addView(bannerView);
				else {
					bannerContainer.removeAllViews();
					bannerContainer.addView(bannerView);
				}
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
			public void onUnityBannerError(String placementId) {
				Log.d(TAG, "onUnityBannerError: " + placementId);
				bannerLoad = false;
			}
		});
	}

	/**
	 * Polls once a second for up to 10 s (10000 / 1000, about ten ticks) until the ads SDK reports
	 * that it is initialized, then stops and loads the banner. If it never initializes, onFinish
	 * just stops, and no banner appears until the next resume.
	 */
	public void showBannerAd(final Activity context) {
		cTimer = new CountDownTimer(10000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (UnityAds.isInitialized()) {
					Log.d(TAG, "run: If Condition");
					cancel();
					showBannerAdPre(context);
				}
			}

			@Override
			public void onFinish() {
				cancel();
				Log.d(TAG, "onFinish: ");
			}
		};

		cTimer.start();

	}

	private CountDownTimer cTimer;

	public void destroyBanner() {
		Log.d(TAG, "destroyBanner: ");
		UnityBanners.destroy();
	}

	/**
	 * Stays true while no batch is running and after a cancel. doInBackground reads it on the
	 * worker thread, so mass tasks already queued that start after a cancel skip the request.
	 */
	boolean isCancel=true;
	/**
	 * Queues min(rows, quota) tasks, all for position 0, so 80 rows with quota "50" queue 50
	 * tasks. Run one at a time, each task unfollows the row that is first at that moment, because
	 * the task before it removed the previous first row.
	 */
	private void callMassUnfollow() {
		if (!remaining_users.equals("0")) {
			isCancel=false;
			for (int i = 0; i < Math.min(mUsers.size(), Integer.parseInt(remaining_users)); i++) {
				unFollowUser(0, MODE_MASS_UNFOLLOW);
			}
			_cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.green));
			
			

		} else {
			giveAlert();
			_cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
		}
	}

	/**
	 * Does nothing when no batch is running, or once the quota is spent, since the cancel text is
	 * then the warning. Otherwise it sets isCancel, so tasks still queued run but skip their
	 * request, and it shows a Cancelling dialog that closes itself after 1500 ms.
	 */
	private void actionCancel() {
		if (_cancelUnfollowButton.getText().equals(getResources().getString(R.string.warning_mass_unfollow))
				|| isCancel) {
		} else {
			_cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
			isCancel = true;
			
			final
			 ProgressDialog pd = new ProgressDialog(mContext,ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
			pd.setMessage("Cancelling");
			pd.show();
			new android.os.Handler().postDelayed(
				    new Runnable() {
				        public void run() {
				        	if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
				        }
				    }, 1500);
			}
	}

	/**
	 * Subtracts the current time from the stored end time. Only a negative result, such as an end
	 * 1,000 ms in the past giving -1000, restores the quota and resets the button colour and text.
	 * It never starts a countdown; only setTimer does that.
	 */
	private void setTimerDefault(Long timeInMillis) {
		final Calendar date = Calendar.getInstance();
		MyLog.e("current timer:" + date.getTimeInMillis());
		MyLog.e("set  timer:" + timeInMillis);
		timeInMillis = timeInMillis - date.getTimeInMillis();
		MyLog.e("timer:" + timeInMillis);
		// cooldown is over: restore the mass unfollow quota
		if (timeInMillis < 0) {
			MyLog.e("timer if:" + timeInMillis);
			mPrefs.setRemainingMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
			remaining_users = getResources().getString(R.string.unfollow_mass_number);
			_unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
			_cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
		}
	}

	/**
	 * Makes the same check as setTimerDefault and also relabels the unfollow button. With time
	 * left, it starts countDown, which ticks every second until the stored end.
	 */
	private void setTimer(Long timeInMillis) {
		final Calendar date = Calendar.getInstance();
		MyLog.e("current timer:" + date.getTimeInMillis());
		MyLog.e("set  timer:" + timeInMillis);
		timeInMillis = timeInMillis - date.getTimeInMillis();
		MyLog.e("timer:" + timeInMillis);
		if (timeInMillis < 0) {
			MyLog.e("timer if:" + timeInMillis);
			mPrefs.setRemainingMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
			remaining_users = getResources().getString(R.string.unfollow_mass_number);
			_unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));
			_cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));
			_unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " "+
					Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMassUnfollow())) + " "
					+ getResources().getString(R.string.unfollow_first_50_suffix));

		} else {
			// show the remaining cooldown as mm:ss on the unfollow button
			countDown = new CountDownTimer(timeInMillis, 1000) {

				public void onTick(long millisUntilFinished) {
					// With 754,000 ms left, 754 s gives seconds 754 % 60 = 34 and minutes 12 % 60
					// = 12, shown as 12:34; with 65,000 ms left it shows 01:05. The % 60 drops
					// whole hours.
					int seconds = (int) (millisUntilFinished / 1000) % 60;
					int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
					// Pads each field to two digits by hand; the four branches cover which of
					// minutes and seconds are below 10.
					if(seconds<10 && minutes<10)
						_unfollowAllButton.setText(String.format("0%d:0%d", minutes,seconds));
					else if(seconds<10) _unfollowAllButton.setText(String.format("%d:0%d", minutes,seconds));
					else if(minutes<10)_unfollowAllButton.setText(String.format("0%d:%d", minutes,seconds));
					else _unfollowAllButton.setText(String.format("%d:%d", minutes,seconds));
					// getResources throws once the fragment is no longer attached; the catch keeps
					// a late tick from crashing.
					try {
						_unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.dark_yellow));
					} catch (Exception e) {

					}
				}

				// onDestroyView cancels the timer; isAdded still guards the resource and view access.
				public void onFinish() {
					if (isAdded()) {
						((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
									// Restores the quota and both buttons on the UI thread, as
									// setTimer does for an end time that has already passed.
									mPrefs.setRemainingMassUnfollow(getResources().getString(R.string.unfollow_mass_number));
									remaining_users = getResources().getString(R.string.unfollow_mass_number);
									_unfollowAllButton.setBackgroundColor(getResources().getColor(R.color.primary));

									_cancelUnfollowButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
									_cancelUnfollowButton.setText(getResources().getString(R.string.cancel_mass_unfollow));

									_unfollowAllButton.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " +Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMassUnfollow())) +" "+ getResources().getString(R.string.unfollow_first_50_suffix));
							}
						});

					}
				}
			}.start();
		}
	}


	/**
	 * Shows the swipe-to-whitelist hint until its close button is tapped once; the stored flag
	 * then keeps it hidden on every later view.
	 */
	private void whiteListHint() {
		if(mPrefs.getIsWhiteList())
		{
			whiteListHint.setVisibility(View.GONE);
		}
		else
		{
			whiteListHint.setVisibility(View.VISIBLE);
		}
		whiteListHintClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					whiteListHint.setVisibility(View.GONE);
					mPrefs.setIsWhiteList(true);
			}
		});
	}

	/**
	 * Loads the whitelist stored under the user's full name; when none is stored it starts an
	 * empty one. When one exists, list is whatever getiSummary returns, and isNotWhiteList's catch
	 * covers the case where that is null.
	 */
	private void initWhiteList() {
		myList=mPrefs.getWhiteList(mPrefs.getUserFullName());
		if(myList==null)
		{
			myList= new WhiteList();
			list= new ArrayList<>();
		}
		else
		{
			list=myList.getiSummary();
		}

	}

	/**
	 * Appends to the in-memory list, sets it on myList and saves myList under the full name.
	 * isNotWhiteList therefore sees the user at once, and later sessions load them from
	 * preferences.
	 */
	private void addWhiteList(InstagramUserSummary instagramUserSummary) {
		list.add(instagramUserSummary);
		myList.setiSummary(list);
		mPrefs.setWhiteList(myList,mPrefs.getUserFullName());
	}

	/**
	 * Takes mapA, mapB and the username set from the application object, replacing the empty maps
	 * made in onAttach. A null set is treated as logged out: the flag is stored, MainActivity
	 * opens with isLogout, and no fill thread starts.
	 */
	private void createListeners() {
		mapA = ((AnalyticsApplication) getActivity().getApplication()).getMapA();
		mapB = ((AnalyticsApplication) getActivity().getApplication()).getMapB();
		retained_copy = ((AnalyticsApplication) getActivity().getApplication()).getRetained_copy_following();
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
	 * Returns 0 when no row matches, which is the same value as a match on the first row.
	 */
	private int getPosition(String id) {
		for (int i = 0; i < mUsers.size(); i++) {
			if (id.equals(mUsers.get(i).pk)) {
				return i;
			}
		}
		return 0;
	}


	/**
	 * Unfollows one user, taking the parameters {position, mode}. The wheel shows from
	 * onPreExecute until onPostExecute, and the outcome travels through the shared isUnfollowed
	 * and mCurrentUser fields; the String result is always null.
	 */
	private class UnfollowUser extends AsyncTask<Integer, Void, String> {

		// the row's user when the task was queued
		private final InstagramUserSummary tapped;

		UnfollowUser(InstagramUserSummary tapped) {
			this.tapped = tapped;
		}

		@Override

		protected void onPreExecute() {
			// Reset on the UI thread before each run, so onPostExecute reports only this task's
			// outcome.
			isUnfollowed = false;
			showWheel();
		}

		@Override
		protected String doInBackground(Integer... pos) {
			
			try {
			if(pos[1]==1){
				if(!isCancel) {

					// random delay between mass unfollow requests
					Random rn = new Random();
					// Waits between 100 and 1099 ms before each mass request, since nextInt(1000)
					// returns 0 to 999.
					Integer time = rn.nextInt(1000) + 100;
					try {
						Thread.sleep(time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Mass mode ignores tapped and uses the row at pos[0], which callMassUnfollow
					// always passes as 0, so this is the current first row.
					mCurrentUser = mUsers.get(pos[0]);
					instagram4Android.sendRequest(new InstagramUnfollowRequest(mUsers.get(pos[0]).pk));

					isUnfollowed = true;
					
				
					if (mUsers.size() > 0) {
						// After the row is removed, the username is taken out of mapB and the map
						// is stored back on the application. A later fill from retained_copy then
						// gets null for that name, and the fill's catch skips it.
						UnfollowCommons.removeShownUser((ActivityNonFollowers) mContext, mUsers, mAdapter, mCurrentUser);

							mapB.remove(mCurrentUser.username);
							((AnalyticsApplication) getActivity().getApplication()).setMapB(mapB);
							
					}

					MyLog.e("Size:" + String.valueOf(mUsers.size()));
					// When the last row is gone, setData shows the empty state; onPostExecute
					// checks the same condition again.
					if (mUsers.size() == 0) {

						((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
									setData();
							}
						});
					}

					// The quota is decremented only after a successful request. The cooldown end
					// is reset to now plus millis30Min on every mass unfollow, so the cooldown
					// counts from the last one. When the quota reaches "0", the cancel button
					// takes the warning_mass_unfollow text, which also turns actionCancel into a
					// no-op, and the countdown starts.
					Integer num = Integer.parseInt(remaining_users) - 1;
					remaining_users = String.valueOf(num);
					mPrefs.setRemainingMassUnfollow(remaining_users);
					((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {

						@Override
						public void run() {
								// Recomputes the label from the stored quota, so 29 rows left with
								// quota "49" reads 29.
								_unfollowAllButton
										.setText(getResources().getString(R.string.unfollow_first_50_prefix) + " " + Math.min(mUsers.size(), Integer.parseInt(mPrefs.getRemainingMassUnfollow())) +" "+ getResources().getString(R.string.unfollow_first_50_suffix));
								mPrefs.setRemainingMassUnfollowTime((Calendar.getInstance().getTimeInMillis() + millis30Min),mPrefs.getUserName());
								if (remaining_users.equals("0")) {
									giveAlert();
									MyLog.e("inBack:" + Calendar.getInstance().getTimeInMillis() + millis30Min);
									_cancelUnfollowButton.setText(getResources().getString(R.string.warning_mass_unfollow));
									// setTimer reads the end time written just above, now plus
									// 1,800,000 ms, so the countdown starts just under 30:00.
									setTimer(mPrefs.getRemainingMassUnfollowTime(mPrefs.getUserName()));
								}
						}
					});
				} else isUnfollowed=false;
			}else
			{
				// Normal mode changes neither the quota nor the cooldown. Tasks run since the tap may
				// have taken rows out, so the tapped user's row is looked up again.
				pos[0] = mUsers.indexOf(tapped);
				// indexOf matches with equals, so a row is found if it holds the summary captured
				// at tap time, or one equal to it. If that user has already been removed, indexOf
				// gives -1, get throws, and the generic catch below reports a failed unfollow.
				mCurrentUser = mUsers.get(pos[0]);
				instagram4Android.sendRequest(new InstagramUnfollowRequest(mUsers.get(pos[0]).pk));

				isUnfollowed = true;


				if (mUsers.size() > 0) {
					UnfollowCommons.removeShownUser((ActivityNonFollowers) mContext, mUsers, mAdapter, mCurrentUser);

					mapB.remove(mCurrentUser.username);
					((AnalyticsApplication) getActivity().getApplication()).setMapB(mapB);

				}

			}
			} catch (StreamResetException | SocketTimeoutException | JsonMappingException e) {
				
				// These three failures are taken as a lost session. The task retries once through
				// tryRelogin on this background thread, with the same mode and position; in normal
				// mode that is the position indexOf found.
				isUnfollowed=false;
				tryRelogin(pos[0], pos[1]);
			} 
				catch (Exception e) {
				// Any other failure leaves the row in place, and onPostExecute only hides the
				// wheel.
				isUnfollowed=false;
				e.printStackTrace();
			}

			return null;
		}

		
		

		@Override
		protected void onProgressUpdate(Void... progress) {

		}

		@Override

		protected void onPostExecute(final String result) {
			// Refreshes the rows after the background work may have removed one.
			mAdapter.notifyDataSetChanged();
			
			if (isUnfollowed) {
				try
				{
					((AnalyticsApplication) getActivity().getApplication()).showShortToast(mContext, getResources().getString(R.string.unfollowed_toast) + " "+ mCurrentUser.full_name);
				}catch (Exception e){}

				MyLog.e("Size:" + String.valueOf(mUsers.size()));
				// onPostExecute already runs on the UI thread, so runOnUiThread calls setData at
				// once rather than queuing it.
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

	}

	/**
	 * Shared by every UnfollowUser task and by tryRelogin. Because tasks run one at a time,
	 * onPostExecute reads the value left by the task that just finished.
	 */
	boolean isUnfollowed = false;

	/**
	 * Builds a new client from the stored username and password and logs in. It stores the client
	 * on the application, so later tasks use it, then repeats the unfollow for the row at pos and
	 * removes the row as doInBackground does. It runs on the task's worker thread, so UI work goes
	 * through runOnUiThread.
	 */
	private void tryRelogin(Integer pos, Integer mode) {

		instagram4Android = Instagram4Android.builder().username(mPrefs.getUserName())
				.password(mPrefs.getPassword())
				.build();
		instagram4Android.setup();
		try{
			instagram4Android.login();
			mCurrentUser = mUsers.get(pos);
		((AnalyticsApplication) getActivity().getApplication()).setInstagram4Android(instagram4Android);
		instagram4Android.sendRequest(new InstagramUnfollowRequest(mUsers.get(pos).pk));

		isUnfollowed = true;

		
		if (mUsers.size() > 0) {
			UnfollowCommons.removeShownUser((ActivityNonFollowers) mContext, mUsers, mAdapter, mCurrentUser);
				mapB.remove(mCurrentUser.username);
				((AnalyticsApplication) getActivity().getApplication()).setMapB(mapB);
				
		}

			// as on the first try, only a mass unfollow counts against the quota
			if (mode.intValue() == MODE_MASS_UNFOLLOW) {
				// A retried mass unfollow lowers the quota here, but it neither resets the
				// cooldown end nor relabels the buttons the way doInBackground does.
				Integer num = Integer.parseInt(remaining_users) - 1;
				remaining_users = String.valueOf(num);
				mPrefs.setRemainingMassUnfollow(remaining_users);
			}
			}catch (StreamResetException | SocketTimeoutException | JsonMappingException e) {
				
				// A second failure of the same kinds shows too_many_actions and calls
				// actionCancel, which ends a running batch by setting isCancel.
				isUnfollowed=false;
					 
				((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try{ ((AnalyticsApplication) getActivity().getApplication()).showShortToast(mContext, getResources().getString(R.string.too_many_actions));

						}catch (Exception e)
						{}
						actionCancel();
					}
				});
			}
		
		 catch (Exception e) {
			// Any other failure, including a failed login, opens MainActivity.
			e.printStackTrace();
			((ActivityNonFollowers) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try{
					Intent i = new Intent(mContext, MainActivity.class);
					startActivity(i);}
					catch (Exception e)
					{}
					

				}
			});
		}
	}
	
	


	/**
	 * Called from mThread, so rows are added off the UI thread, and no adapter is notified here. A
	 * null user throws on user.pk, and the caller's catch logs it.
	 */
	public void addNonFollower(InstagramUserSummary user) {
		if (mUsers == null)
			mUsers = new ArrayList<InstagramUserSummary>();
		if (mUsersSpare == null)
			mUsersSpare = new ArrayList<InstagramUserSummary>();
		
		// this account and whitelisted users are never listed
		if (user.pk == 3687519097L || !isNotWhiteList(user)) return;
		
		mUsersSpare.add(user);
		mUsers.add(user);
		
		
	}

	/**
	 * Matches on pk only. If list is null, the loop's exception is swallowed and the user counts
	 * as not whitelisted.
	 */
	private boolean isNotWhiteList(InstagramUserSummary user) {
		try {
			for (InstagramUserSummary u : list) {
				if (u.pk == (user.pk)) {
					return false;
				}
			}
		}
		catch (Exception e){

		}
		return true;
	}

	/**
	 * Empties both lists in place and notifies the adapter, if there is one, so it redraws.
	 */
	public void removeAllChild() {
		if (this.mUsers != null) {
			this.mUsers.clear();
			this.mUsersSpare.clear();
			if (this.mAdapter != null)
				this.mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		 
		 
	        }
		return super.onOptionsItemSelected(item);
	}

	private void dismissProgressDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * Interrupts the fill thread. If mThread is null, the catch still dismisses the dialog and
	 * calls super.onDetach, which the fragment framework requires.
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

	@Override
	public void onDestroyView() {
		// the cooldown countdown goes with the view; a new view starts its own
		if (countDown != null)
			countDown.cancel();
		// Same pattern as onDetach: super.onDestroyView must run even when mThread is null.
		try {
			mThread.interrupt();
			dismissProgressDialog();
			super.onDestroyView();
		} catch (Exception e) {
			dismissProgressDialog();
			super.onDestroyView();
		}

	}
	private Thread mThread;
	/**
	 * Holds only the latest countdown setTimer started; onDestroyView cancels it.
	 */
	private CountDownTimer countDown;


	/**
	 * If starting the store intent throws, it opens the store's web page for the package name
	 * from R.string.mypackagename, which a device without a store app can still show.
	 */
	private void actionRateUs() {
		try{
		Intent rateIntent = new Intent(Intent.ACTION_VIEW);
		rateIntent.setData(Uri.parse("market://details?id="+ mContext.getPackageName()));
		startActivity(rateIntent);
		}
		catch (Exception e)
		{
			Intent rateIntent = new Intent(Intent.ACTION_VIEW);
			rateIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id="+getResources().getString(R.string.mypackagename)));
			startActivity(rateIntent);
		}
	}

	/**
	 * After a one-second delay, it shows the refresh spinner and sends message 0 to handler. Both
	 * swipeView and handler must be set before a refresh fires.
	 */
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
	 * Warns that the batch limit has been reached. From Lollipop on it uses the Material alert
	 * theme, and earlier devices get the default. The OK button only closes the dialog.
	 */
	public void giveAlert() {
		android.app.AlertDialog.Builder alertDialog;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				alertDialog = new android.app.AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);} else {
				alertDialog = new android.app.AlertDialog.Builder(mContext);}
		alertDialog.setTitle(getResources().getString(R.string.warning_strict_title)).setMessage(getResources().getString(R.string.warning_strict_mass_unfollow)).setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

		}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}


}
