package com.telbedor.blue.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telbedor.blue.R;
import com.telbedor.blue.utilities.app.AppConfig;

/**
 * Activity styled as a dialog that asks the user to rate the app. Rating opens the store page and
 * stops the prompt from being offered again; "later" just closes it. Touching outside it does not
 * close it.
 */
public class RateUs extends Activity {
    TextView lblRate, lblLater;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background leaves only the layout's own content visible.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setFinishOnTouchOutside(false);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_rate_us);
        initView();
    }

    private void initView() {
        lblRate = findViewById(R.id.lblRate);
        lblRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "0" makes AppConfig.isShowRate stop offering the prompt.
                AppConfig.setShowRate(getApplicationContext(), "0");
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(goToMarket);
                finish();
            }
        });

        lblLater = findViewById(R.id.lblLater);
        lblLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
