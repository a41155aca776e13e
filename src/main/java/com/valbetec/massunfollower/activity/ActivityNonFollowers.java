/*
 * Shows one list screen inside an activity with a navigation drawer, and picks the fragment from
 * the "screen" string extra by matching it against string resources. onCreate reads that extra
 * into screenType before building the pager, because setupViewPager and setTabIcons both depend on
 * it. The pager gets at most one fragment and the tab strip stays hidden, so the toolbar title
 * carries the screen name. Drawer items lead to home, the account screen, a logout confirmation,
 * sharing, rating or the follow link. The drawer header shows the saved profile from
 * MyPreferences.
 */
package com.valbetec.massunfollower.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valbetec.massunfollower.AnalyticsApplication;
import com.valbetec.massunfollower.MainActivity;
import com.valbetec.massunfollower.R;
import com.valbetec.massunfollower.fragments.FragmentAccountList;
import com.valbetec.massunfollower.fragments.FragmentCopyFollowers;
import com.valbetec.massunfollower.fragments.FragmentFns;
import com.valbetec.massunfollower.fragments.FragmentMutual;
import com.valbetec.massunfollower.fragments.FragmentUnfollowers;
import com.valbetec.massunfollower.fragments.FragmentWhiteList;
import com.valbetec.massunfollower.util.MyPreferences;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ActivityNonFollowers extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    String mAuthToken;
    private Toolbar toolbar;
    private Context mContext;
    private MyPreferences myPreferences;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    ImageView ivUser;
    TextView tvUserName, tvUserEmail;
    private MenuItem menuHome, menuLogout, menuTwitter, menuUpgrade;
    private AlertDialog alertDialog;

    /**
     * Screen name that selects both the fragment and the toolbar title. onCreate replaces the
     * empty default with the "screen" extra, which is null when the extra is absent.
     */
    String screenType="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_follower_screen);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;
        myPreferences = MyPreferences.getInstance(this);

        Intent intent=getIntent();
        // Must be read before setupViewPager below, which compares it against string resources to
        // choose the fragment.
        screenType=intent.getStringExtra("screen");

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.setDrawerListener(toggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Kept so setMenuSelection can later move the checked drawer item back to Home.
        menuHome = navigationView.getMenu().findItem(R.id.nav_home);
        menuLogout = navigationView.getMenu().findItem(R.id.nav_logout);

        getSupportActionBar().setTitle( getResources().getString(R.string.app_name));


        viewPager = findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        tabLayout = findViewById(R.id.tabs);
        // Linking to the pager creates tab 0 for setTabIcons to rename; the strip is then hidden,
        // and setTabIcons hides it again on every page change.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.GONE);

        // Any exception while setting the first title is caught and ignored, so onCreate carries
        // on to the page listener and the drawer header.
        try {
            setTabIcons(0);
        } catch (Exception e) {
        }
        // Resets the toolbar title to screenType whenever the selected page changes; the scroll
        // callbacks do nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setTabIcons(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The profile views live in the navigation header rather than the activity layout, and
        // must be looked up before refreshProfile fills them.
        View hView =  navigationView.getHeaderView(0);
        tvUserEmail = hView.findViewById(R.id.tvUserEmail);
        tvUserName = hView.findViewById(R.id.tvUserName);
        ivUser = hView.findViewById(R.id.ivUser);

        refreshProfile();

    }
    /**
     * Puts the screen name on tab 0 and in the toolbar title for positions 0 and 1; any other
     * position only renames the tab and leaves the title as it was.
     */
    private void setTabIcons(int position) {
        tabLayout.getTabAt(0).setText(screenType);

        tabLayout.setVisibility(View.GONE);

        if (position == 0) {

            getSupportActionBar().setTitle(screenType);

        } else if (position == 1) {

            getSupportActionBar().setTitle(screenType);

        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Adds one fragment whose type matches screenType, or none if it matches none of the listed
     * resource strings. Whichever fragment is added gets an empty title and mAuthToken.
     */
    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getSupportFragmentManager());



        if (screenType.equals(getResources().getString(R.string.non_followers))) {
            adapter.addFragment(FragmentUnfollowers.newInstance(mAuthToken), "");
        }
        else if (screenType.equals(getResources().getString(R.string.mutual_followers))) {
            adapter.addFragment(FragmentMutual.newInstance(mAuthToken), "");
        }
        else if (screenType.equals(getResources().getString(R.string.fans))) {
            adapter.addFragment(FragmentFns.newInstance(mAuthToken), "");
        }

        else if (screenType.equals(getResources().getString(R.string.copy_followers))) {
            adapter.addFragment(FragmentCopyFollowers.newInstance(mAuthToken), "");
        }
        else if (screenType.equals(getResources().getString(R.string.whitelist))) {
            adapter.addFragment(FragmentWhiteList.newInstance(mAuthToken), "");
        }

        else if (screenType.equals(getResources().getString(R.string.myaccount))) {
            adapter.addFragment(FragmentAccountList.newInstance(mAuthToken), "");
        }

        // Keeps up to three pages on each side of the current one alive; with a single page this
        // has no visible effect.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
    }

    /**
     * Fills the drawer header from saved preferences: tvUserEmail gets the full name and
     * tvUserName the username. The profile image loads at 100 by 100 pixels, with a placeholder
     * shown until it arrives.
     */
    private void refreshProfile(){
        tvUserEmail.setText(myPreferences.getUserFullName());
        tvUserName.setText(myPreferences.getUserName());
        Picasso.with(this)
                .load(myPreferences.getUserProfileImg())
                .resize(100, 100)
                .placeholder(R.drawable.ic_placeholder)
                .into(ivUser);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            goToHome();
        }
        else if (id == R.id.nav_myaccount) {
            goToMyAccount();
        }

        else if (id == R.id.nav_logout) {
            // After a delay the checked item moves back from Logout to Home, whether the dialog is
            // later confirmed or not.
            setMenuSelection();
            alertLogout();
        }
        else if (id == R.id.nav_share) {
            actionShareUs();
        }
        else if (id == R.id.nav_rate) {
            actionRateUs();
        }
        else if (id == R.id.nav_follow) {
            actionFollowUs();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Opens a new instance of this activity on the account list and finishes the current one. This
     * happens only when the saved account list exists and holds at least one account; a null list
     * and an empty list both just show the no-account toast.
     */
    private void goToMyAccount() {
        if(myPreferences.getAccList()!=null) {
            if(myPreferences.getAccList().getMyAccounts().size()>0){
                Intent intent = new Intent(this, ActivityNonFollowers.class);
                intent.putExtra("screen", getResources().getString(R.string.myaccount));
                startActivity(intent);
                finish();
            }else{
                AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.no_account));
            }
        }else{
            AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.no_account));
        }
    }

    /**
     * Finishes this activity after starting the home screen, so pressing back on home does not
     * return here.
     */
    private void goToHome(){
        Intent intent=new Intent(this, ActivityHome.class);
        startActivity(intent);
        finish();
    }

    /**
     * Waits one second on a Handler created on the calling main thread, then checks Home and
     * unchecks Logout. menuTwitter is touched only when it is non-null.
     */
    private void setMenuSelection() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                runOnUiThread(new Runnable() {
                    public void run() {
                        menuHome.setChecked(true);
                        menuLogout.setChecked(false);
                        if (menuTwitter != null) {
                            menuTwitter.setChecked(false);
                        }
                    }
                });
            }
        }, 1000);
    }

    /**
     * Builds the logout confirmation from a custom layout. The button listeners read the
     * alertDialog field only when clicked, and by then create has already assigned it, because the
     * buttons can't be reached before show.
     */
    private void alertLogout() {

        AlertDialog.Builder alDialoBuilder = new AlertDialog.Builder(mContext);
        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.extra_dialog_logout, null);
        alDialoBuilder.setView(view);

        final Button btnOK = view.findViewById(R.id.btnDialogOK);
        final Button btnCancel = view.findViewById(R.id.btnDialogCancel);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                AnalyticsApplication.showShortToast(mContext, getResources().getString(R.string.logged_out_message));

                Intent intent = new Intent(ActivityNonFollowers.this, MainActivity.class);
                // Confirming marks the user as logged out in preferences and passes isLogout to
                // MainActivity, then finishes this screen.
                myPreferences.setLoggedOut(true);
                intent.putExtra("isLogout",true);
                startActivity(intent);

                finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling also resets the drawer selection, then closes the dialog without
                // logging out.
                setMenuSelection();
                alertDialog.dismiss();
            }
        });

        alertDialog = alDialoBuilder.create();
        alertDialog.show();
    }



    /**
     * Opens a fixed profile page through ACTION_VIEW.
     */
    private void actionFollowUs() {
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/sample_profile/"));
        startActivity(in);
    }

    private void actionRateUs() {
        // The market scheme needs an installed store app. Without one, the store's web page
        // opens instead.
        final Uri uri = Uri.parse("market://details?id=" + getPackageName());
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(rateAppIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Sends the store page link as plain text, with the app name as the subject, to whatever app
     * the system resolves for ACTION_SEND; no chooser is forced.
     */
    private void actionShareUs() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        String shareMessage = "http://play.google.com/store/apps/details?id=" + getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(shareIntent);
    }

    /**
     * Keeps pages in two parallel lists filled only by addFragment, so a fragment and its title
     * always share an index; getItem, getCount and getPageTitle all read by that index.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Call this before the adapter is set on the pager; pages added afterwards would also need
         * notifyDataSetChanged.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }



        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
    /**
     * Starts the home screen with a "back" extra instead of the default back action. super is not
     * called and this activity is not finished, so it stays in the stack below home.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this, ActivityHome.class);
        intent.putExtra("back","back");
        startActivity(intent);
    }
}
