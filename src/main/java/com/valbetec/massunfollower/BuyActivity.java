/*
 * Shows the upgrade screen. Its one button asks billing to buy the "prime" product. A paid result
 * records prime in MyPreferences and confirms with a toast; any other result only shows a failure
 * toast.
 */
package com.valbetec.massunfollower;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.valbetec.massunfollower.util.MyPreferences;

import standin.billing.BillingStandIn;

/**
 * The upgrade offer. A paid answer from billing makes the user prime; anything else changes
 * nothing.
 */
public class BuyActivity extends AppCompatActivity {

    /**
     * The product id sent to billing on every purchase attempt.
     */
    private static final String PRODUCT_PRIME = "prime";

    private MyPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        mPrefs = MyPreferences.getInstance(this);

        Button btnBuy = findViewById(R.id.btn_buy);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
    }

    /**
     * Each tap starts a new purchase. Only a paid result touches the stored prime flag, so a
     * cancelled or failed purchase leaves an earlier prime purchase in place.
     */
    private void buy() {
        BillingStandIn.purchase(PRODUCT_PRIME, new BillingStandIn.Callback() {
            @Override
            public void onResult(boolean paid) {
                if (paid) {
                    mPrefs.setPrime(true);
                    AnalyticsApplication.showShortToast(BuyActivity.this, getResources().getString(R.string.purchase_done));
                } else {
                    AnalyticsApplication.showShortToast(BuyActivity.this, getResources().getString(R.string.purchase_failed));
                }
            }
        });
    }
}
