/*
 * Shows a spinner while it downloads the app settings, then prepares ads and opens MainActivity.
 * getSettingByAsync fetches JSON on a background thread and stores it in AppConfig.serverModel,
 * after which initAd() chooses by ad mode. For "admob" it loads an interstitial, then a native ad,
 * and startApp() runs when the native ad loads or fails. Otherwise a worker thread downloads two
 * banner images into AppConfig before calling startApp(). An exception while parsing the settings
 * or on the custom-ad thread hides the spinner and shows a label that repeats the download when
 * tapped.
 */
package com.telbedor.blue.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.telbedor.blue.R;
import com.telbedor.blue.models.ServerModel;
import com.telbedor.blue.utilities.app.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class SplashActivity extends Activity {

    TextView lblTry;
    ProgressBar progressBar;
    AdRequest adRequestFull , nativeRequest;

    private void initView() {

        lblTry = findViewById(R.id.lblTry);
        lblTry.setVisibility(View.GONE);
        // Hides the label and shows the spinner again before starting a new download, so only one
        // of them is visible at a time.
        lblTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                lblTry.setVisibility(View.GONE);
                new getSettingByAsync().execute();
            }
        });
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.sefid), PorterDuff.Mode.MULTIPLY);
        // setColorFilter replaces the filter set by the line above, so only this color tints the
        // spinner.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.argb(255,8 ,88 ,185), PorterDuff.Mode.MULTIPLY);

        // Starts the first settings download as soon as the views exist.
        new getSettingByAsync().execute();

    }

    private void initAd() {
        // A missing ad mode makes equals() throw here; the catch in onPostExecute, which calls
        // this method, then shows the retry label.
        if (AppConfig.serverModel.getAppInfo().getAdMode().equals("admob")) {

            // Copies the ad unit IDs from the settings into AppConfig's static fields, where
            // loadAdmob() reads the interstitial ID.
            AppConfig.ADMOB_APP_ID = AppConfig.serverModel.getAppInfo().getAdmobAppId();
            AppConfig.ADMOB_Native = AppConfig.serverModel.getAppInfo().getAdmobNativeId();
            AppConfig.ADMOB_Banner = AppConfig.serverModel.getAppInfo().getAdmobBannerId();
            AppConfig.ADMOB_Full = AppConfig.serverModel.getAppInfo().getAdmobFullId();
            AppConfig.ADMOB_Video = AppConfig.serverModel.getAppInfo().getAdmobVideoId();
            AppConfig.ADMOB_APP_ID = AppConfig.serverModel.getAppInfo().getAdmobAppId();
            AppConfig.AdMode = AppConfig.serverModel.getAppInfo().getAdMode();

            loadAdmob();
        } else {
            // The banner downloads block on network I/O, so they run on a separate thread instead
            // of the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Banner paths in the settings are joined to AppConfig.getDomain() to form
                        // full URLs.
                        AppConfig.nativeBmp = getBitmapFromURL(AppConfig.getDomain() + AppConfig.serverModel.getAppInfo().getAdNativeBanner());
                        AppConfig.fullBmp = getBitmapFromURL(AppConfig.getDomain() + AppConfig.serverModel.getAppInfo().getAdFullBanner());
                        // startApp() runs on this worker thread.
                        startApp();
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            lblTry.setVisibility(View.VISIBLE);
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Returns null when an IOException occurs, and also when the data cannot be decoded as an
     * image, since decodeStream then gives null.
     */
    public Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both listener callbacks call startApp(), so the splash moves on whether or not the native ad
     * loads; a loaded ad is kept in AppConfig.unifiedNativeAd.
     */
    private void loadNative() {
        nativeRequest = new AdRequest.Builder().build();
        AppConfig.adLoader = new AdLoader.Builder(this, AppConfig.serverModel.getAppInfo().getAdmobNativeId())
                .forUnifiedNativeAd(unifiedNativeAd -> AppConfig.unifiedNativeAd = unifiedNativeAd)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        AppConfig.nativeLoaded = false;
                        startApp();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        AppConfig.nativeLoaded = true;
                        startApp();
                    }
                }).build();
        AppConfig.adLoader.loadAd(nativeRequest);
    }

    /**
     * Starts the chain interstitial, then native ad, then startApp(); loading the native ad from
     * both onAdLoaded and onAdFailedToLoad keeps the chain going after a failed interstitial.
     */
    private void loadAdmob() {
        adRequestFull = new AdRequest.Builder().build();
        AppConfig.mInterstitialAd = new InterstitialAd(this);
        AppConfig.mInterstitialAd.setAdUnitId(AppConfig.ADMOB_Full);
        AppConfig.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("Admob  -> ", "Loaded");
                AppConfig.fullScreenLoaded = true;
                loadNative();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("Admob  -> ", "Failed code : " + i);
                AppConfig.fullScreenLoaded = false;
                loadNative();
            }

            @Override
            public void onAdOpened() {
                Log.e("Admob  -> ", "Opened");
            }

            @Override
            public void onAdClicked() {
                Log.e("Admob  -> ", "Clicked");
            }

            @Override
            public void onAdLeftApplication() {
                Log.e("Admob  -> ", "Left");
            }

            @Override
            public void onAdClosed() {
                // When an interstitial was shown, MainActivity opens here, after the user closes
                // the ad.
                finish();
                startActivity(new Intent(SplashActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        AppConfig.mInterstitialAd.loadAd(adRequestFull);
    }

    private void startApp() {
        // When no interstitial is ready, or none was made (custom mode), the main screen opens
        // right away. Otherwise it opens from onAdClosed.
        if (AppConfig.mInterstitialAd != null && AppConfig.mInterstitialAd.isLoaded()) {
            AppConfig.mInterstitialAd.show();
        } else {
            finish();
            startActivity(new Intent(SplashActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // initView() starts the settings download, so nothing else is needed here.
        initView();
    }

    private class getSettingByAsync extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            String jsonUrl = AppConfig.getByRandom();
            StrictMode.ThreadPolicy policy = new
                    StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            try {
                URL url = new URL(jsonUrl);
                HttpsURLConnection sslCon = (HttpsURLConnection) url.openConnection();
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, null, new SecureRandom());
                sslCon.setSSLSocketFactory(context.getSocketFactory());
                sslCon.setRequestMethod("GET");
                sslCon.setDoInput(true);
                sslCon.connect();
                InputStream is = sslCon.getInputStream();
                String res = AppConfig.convertStreamToString(is);
                return new JSONObject(res);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                // A null result makes toString() throw, which shows the retry label; on success
                // the list stays in AppConfig, where DisconnectedActivity later takes its servers.
                AppConfig.serverModel = new Gson().fromJson(jsonObject.toString(), ServerModel.class);
                // Ad initialization uses the app ID from the downloaded settings, so it must wait
                // until the settings have been parsed.
                MobileAds.initialize(getApplicationContext(), AppConfig.serverModel.getAppInfo().getAdmobAppId());
                initAd();
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                lblTry.setVisibility(View.VISIBLE);
            }
        }
    }
}
