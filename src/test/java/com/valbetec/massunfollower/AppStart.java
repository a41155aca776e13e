package com.valbetec.massunfollower;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valbetec.massunfollower.activity.ActivityHome;

import org.junit.Test;

/**
 * The README's start: logs in to the Instagram stand-in as the sample account from the launcher and
 * prints what the home screen offers. Run with: mvn -B -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        ActivityHome home = login("sample_user", "sample_pass");
        System.out.println("Logged in as " + AnalyticsApplication.getLogged_in_user().username
                + ". The home screen offers:");
        printButtons(home.getWindow().getDecorView());
        System.out.println("Followers loaded: " + AnalyticsApplication.getMapA().size()
                + ", following loaded: " + AnalyticsApplication.getMapB().size());
    }

    private static void printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("  - " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
