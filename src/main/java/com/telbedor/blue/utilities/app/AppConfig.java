/*
 * Static store shared across the app. It holds loaded ad objects and their flags, the parsed
 * ServerModel, ad unit ids, and base URLs that come from native methods in the "keys" library. It
 * also wraps one SharedPreferences file named by Keys.masterKey, with a getter and setter per
 * stored value. Small helpers cover network state, the network country code, reading a stream into
 * text and showing a toast. The static fields are unsynchronized and reset when the process
 * restarts, while preference values persist.
 */
package com.telbedor.blue.utilities.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.telbedor.blue.models.ServerModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppConfig {
    public static Bitmap nativeBmp, fullBmp;
    public static AdLoader adLoader;
    public static AdRequest adRequestVideo;
    public static UnifiedNativeAd unifiedNativeAd;
    public static RewardedVideoAd rewardedAd;
    public static ServerModel serverModel;
    public static InterstitialAd mInterstitialAd;
    /**
     * Flags start false and pair with the ad objects above; DisconnectDialog checks nativeLoaded
     * before it uses unifiedNativeAd.
     */
    public static boolean videoLoaded = false, fullScreenLoaded = false, nativeLoaded = false;
    /**
     * Ad ids and mode start as empty strings rather than null.
     */
    public static String AdMode = "", ADMOB_Native = "", ADMOB_APP_ID = "", ADMOB_Banner = "", ADMOB_Full = "", ADMOB_Video = "";

    static {
        // Runs on first use of the class so the native methods can bind; if the library cannot be
        // loaded, an UnsatisfiedLinkError propagates from class initialization.
        System.loadLibrary("keys");
    }
    /**
     * Implemented in the native library; they return Base64 text, which the wrappers below decode.
     */
    public native static String getLocationBaseUrl();
    public native static String  getDomainUrl();
    public native static String getRandomBaseUrl();


    /**
     * Base64.DEFAULT tolerates line breaks in the input, and the decoded bytes become a String in
     * the platform charset, which is UTF-8 on Android.
     */
    public static String getDomain(){
        return new String(Base64.decode(getDomainUrl(),Base64.DEFAULT));
    }
    public static String getByRandom(){
        return new String(Base64.decode(getRandomBaseUrl(),Base64.DEFAULT));
    }
    public static String getByLocation(){
        return new String(Base64.decode(getLocationBaseUrl(),Base64.DEFAULT));
    }

    /**
     * Each getter returns a fixed default when its key was never written: an empty string here.
     */
    public static String getNotifKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        return prefs.getString(Keys.notifKey, "");
    }

    public static void setNotifKey(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE).edit();
        editor.putString(Keys.notifKey, key);
        // commit writes synchronously and blocks the caller until the disk write ends, unlike
        // apply; each setter opens a fresh editor.
        editor.commit();
    }

    /**
     * Defaults to "0" when never set; the value is kept as a string, not a number.
     */
    public static String isFromService(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        return prefs.getString(Keys.fromService, "0");
    }

    public static void setFromService(Context context, String number) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE).edit();
        editor.putString(Keys.fromService, number);
        editor.commit();
    }

    public static String getCountry(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        return prefs.getString(Keys.country, "");
    }

    public static void setCountry(Context context, String country) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE).edit();
        editor.putString(Keys.country, country);
        editor.commit();
    }

    public static String getLastConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        return prefs.getString(Keys.lastConfig, "");
    }

    public static void setLastConfig(Context context, String config) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE).edit();
        editor.putString(Keys.lastConfig, config);
        editor.commit();
    }

    public static String getLastIp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        return prefs.getString(Keys.lastIp, "");
    }

    public static void setLastIp(Context context, String ip) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE).edit();
        editor.putString(Keys.lastIp, ip);
        editor.commit();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, giving false; otherwise the
        // result follows isConnected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Returns the ISO country code of the current mobile network, not a display name, and it can
     * be empty when no mobile network is registered.
     */
    public static String getCountryName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkCountryIso();
    }

    public static void setTimestamp(Context context, long stamp) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE).edit();
        editor.putLong(Keys.timeStamp, stamp);
        editor.commit();
    }

    /**
     * Returns 0 when no stamp has been saved.
     */
    public static long getTimestamp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        return prefs.getLong(Keys.timeStamp, 0L);
    }

    public static boolean getVpnState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        return prefs.getBoolean(Keys.vpnState, false);
    }

    /**
     * Any exception while saving is swallowed, so a failed write keeps the earlier state and the
     * caller is not told.
     */
    public static void setVpnState(Context context, boolean status) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE).edit();
            editor.putBoolean(Keys.vpnState, status);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the whole stream line by line and closes it in every case. Every line gets "\n"
     * appended, so "a\r\nb" becomes "a\nb\n", with a trailing newline even if the source had none.
     * On a read error the text read so far is returned.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Defaults to "1" when never set.
     */
    public static String isShowRate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE);
        return prefs.getString(Keys.isShowRate, "1");
    }

    public static void setShowRate(Context context, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Keys.masterKey, Context.MODE_PRIVATE).edit();
        editor.putString(Keys.isShowRate, value);
        editor.commit();
    }
}
