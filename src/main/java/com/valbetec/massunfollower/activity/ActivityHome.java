/*
 * Home screen after login. Six buttons are each wired by bindScreen to open ActivityNonFollowers
 * with that button's title string in the "screen" extra.
 */
package com.valbetec.massunfollower.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valbetec.massunfollower.R;

/**
 * One button per screen. Each opens ActivityNonFollowers with the screen's title as the "screen"
 * extra, which is how that activity picks its fragment.
 */
public class ActivityHome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        bindScreen(R.id.home_non_followers, R.string.non_followers);
        bindScreen(R.id.home_mutual, R.string.mutual_followers);
        bindScreen(R.id.home_fans, R.string.fans);
        bindScreen(R.id.home_copy, R.string.copy_followers);
        bindScreen(R.id.home_whitelist, R.string.whitelist);
        bindScreen(R.id.home_accounts, R.string.myaccount);
    }

    /**
     * The extra carries the resolved text from getString, not the resource id, so changing one of
     * these strings changes the value that ActivityNonFollowers receives. Every tap starts a new
     * activity.
     */
    private void bindScreen(int buttonId, final int screenString) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityHome.this, ActivityNonFollowers.class);
                intent.putExtra("screen", getString(screenString));
                startActivity(intent);
            }
        });
    }
}
