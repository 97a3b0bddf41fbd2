/*
 * Drives the main VPN screen: the user picks a location from a spinner, starts and stops OpenVPN
 * sessions through the bound OpenVPN service, and sees native and interstitial ads. A tap goes
 * through connectAction() into connect(), which either starts the server at index in
 * AppConfig.serverModel or downloads a fresh server list on a background task whose result calls
 * connect() again. Connection progress arrives through updateState(), which updates the label,
 * arms a per-server timeout in startWaiting() and calls setConnected() or setDisconnected(). The
 * flags below and index are shared by all these paths. The service is bound in onResume() and
 * unbound in onPause(), so mService is null until binding completes, and stopVpn() and cancel()
 * check it before stopping the service.
 */
package com.telbedor.blue.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.mivozo.progresscircula.ProgressCircula;
import com.telbedor.blue.R;
import com.telbedor.blue.adapters.CountryItems;
import com.telbedor.blue.adapters.SpinnerViewBinder;
import com.telbedor.blue.dialogs.DisconnectDialog;
import com.telbedor.blue.dialogs.RateUs;
import com.telbedor.blue.models.ServerModel;
import com.telbedor.blue.utilities.app.AppConfig;
import com.telbedor.blue.utilities.ui.NativeTemplateStyle;
import com.telbedor.blue.utilities.ui.TemplateView;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Registered as a VpnStatus state listener in onResume() and removed in onPause(), onDestroy() and
 * onUserLeaveHint(); updateState() posts its UI work through runOnUiThread(), so it does not
 * depend on the calling thread.
 */
public class MainActivity extends Activity implements VpnStatus.StateListener {

    DrawerLayout drawer;
    Spinner dropLocatopn;
    /**
     * Spinner rows: position 0 is the smart location entry and the rest follow the order of the
     * app info locations, so a spinner position indexes this list directly.
     */
    List<CountryItems> items = null;
    TextView txtStatus;
    ViewSwitcher viewSwitch;
    AdRequest adRequestFull;
    /**
     * Set by showRateUs() before its setting check, so after one offer the next back press leaves
     * normally even if the rate screen was not shown.
     */
    boolean isShownDialog = false;
    /**
     * True when a specific country is chosen instead of the smart entry; connect() then needs a
     * location-specific server list.
     */
    boolean isLocationSelected = false;
    /**
     * True only while AppConfig.serverModel holds the list downloaded for the chosen location;
     * cleared on every spinner change, so the next connect() downloads again.
     */
    boolean isLocationFilled = false;
    /**
     * While set, updateState() rewrites the label for intermediate states, and connectAction()
     * treats a tap as a cancel.
     */
    boolean isConnecting = false;
    /**
     * Set by setConnected() and cleared by LEVEL_NOTCONNECTED or stopVpn(); a tap while set opens
     * the disconnect dialog.
     */
    boolean isConnected = false;
    boolean isDisconnected = false;
    /**
     * Guards startWaiting() so repeated no-reply states do not stack several timers.
     */
    boolean isWaiting = false;
    boolean isCustomAd = false;
    /**
     * While set, connect() goes to the download branch instead of starting a server.
     */
    boolean isTry = false;
    /**
     * Per-server timeout in milliseconds, lowered by 1000 on each tick of startWaiting(); from
     * 9000 the switch happens on reaching 1000, that is after eight ticks, about eight seconds.
     */
    int connectCountDown = 9000;
    /**
     * Position in AppConfig.serverModel.getServers() of the server being tried; cancel() resets
     * it, and setConnected() reads it to save that server's config and country.
     */
    int index = 0;
    Handler handlerConnect = new Handler();
    Handler checkRetry = new Handler();
    Runnable runnableConnect;
    Runnable runnableRetry;
    CardView card_center;
    ProgressCircula progressBar;
    RelativeLayout relCustomNative;
    RelativeLayout relAdmobNative;
    RelativeLayout relConnect;
    ImageView imgMenu, imgNative;
    /**
     * Set by mConnection once bindService() from onResume() completes and cleared when the service
     * disconnects.
     */
    IOpenVPNServiceInternal mService;
    /**
     * Config most recently handed to startVpn(); onActivityResult() reuses it once the user grants
     * VPN consent.
     */
    String mConfig = "";
    /**
     * Country text of the selected spinner row; getLocationConfigs appends it to the download
     * address.
     */
    String location = "";
    NavigationView navigationViewMenu;

    /**
     * Reads the ad mode, locations and ad ids from AppConfig.serverModel, so that model has to be
     * populated before onCreate() runs; must also follow setContentView(), since every view is
     * looked up here.
     */
    private void initView() {

        // Any other ad mode uses the AdMob native and interstitial views.
        if (AppConfig.serverModel.getAppInfo().getAdMode().equals("custom")){
            isCustomAd = true;
        }

        drawer = findViewById(R.id.drawer);
        relCustomNative = findViewById(R.id.relCustomNative);
        relAdmobNative = findViewById(R.id.relAdmobNative);
        imgNative = findViewById(R.id.imgNative);
        txtStatus = findViewById(R.id.txtStatus);
        viewSwitch = findViewById(R.id.viewSwitch);
        dropLocatopn = findViewById(R.id.dropLocatopn);
        progressBar = findViewById(R.id.progressBar);
        // Kept hidden until connect() shows it for an attempt.
        progressBar.setVisibility(View.GONE);
        relConnect = findViewById(R.id.relConnect);
        // The button and the centre card both call connectAction(), so they behave the same.
        relConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectAction();
            }
        });
        card_center = findViewById(R.id.card_center);
        card_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectAction();
            }
        });
        imgMenu = findViewById(R.id.imgMenu);
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });


        // The spinner setup may restore a saved country, and the interstitial load started here is
        // what setConnected() later shows.
        makeMenu();
        loadLocations();
        loadNative();
        reloadFullBanner();
    }


    /**
     * Exceptions from the setting lookup or the activity start are swallowed; only the value "1"
     * opens the rate screen.
     */
    private void showRateUs() {
        isShownDialog = true;
        try {
            if (AppConfig.isShowRate(getApplicationContext()).equals("1")) {
                Intent showRate = new Intent(MainActivity.this, RateUs.class);
                startActivity(showRate);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Three-way toggle on the flags: connected opens the disconnect dialog, whose answer returns
     * to onActivityResult() with request code 1; connecting cancels; otherwise a fresh attempt
     * starts with isTry cleared.
     */
    private void connectAction() {

        // A new tap always begins with a full timeout period.
        connectCountDown = 9000;

        if (isConnected) {
            Intent i = new Intent(MainActivity.this, DisconnectDialog.class);
            startActivityForResult(i, 1);
        } else if (isConnecting) {
            cancel();
            isConnecting = false;
            progressBar.setVisibility(View.GONE);
        } else {
            isTry = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                isConnecting = true;
                txtStatus.setText("Connecting");
                connect();
            } else {
                isConnecting = true;
                txtStatus.setText("Connecting");
                connect();
            }
        }

    }

    /**
     * Drawer actions: share a text containing this package's store address, open its store
     * listing, open the privacy page in a browser, or finish the activity.
     */
    private void makeMenu() {

        navigationViewMenu = findViewById(R.id.navigationView);
        navigationViewMenu.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                drawer.closeDrawer(Gravity.START, true);
                // Handle navigation view item clicks here.
                int id = menuItem.getItemId();
                switch(id){
                    case R.id.btnShare:
                        String shareBody  = "BlueVPN Unlimited Free VPN"+"\n"
                                +"https://play.google.com/store/apps/details?id="
                                + getPackageName();
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share BlueVPN");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share BlueVPN"));
                        break;
                    case R.id.btnRate:
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // The store page opens as a separate document task that is not kept in
                        // history.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        startActivity(goToMarket);
                        break;
                    case R.id.btnPrivacy:
                        Intent intentWeb = new Intent(Intent.ACTION_VIEW);
                        intentWeb.setData(Uri.parse("https://privacy-policy.example/vpn.html"));
                        startActivity(intentWeb);
                        break;
                    case R.id.btnExit:
                        finish();
                        break;
                }
                drawer.closeDrawer(Gravity.START);
                // Returning false leaves the tapped item unselected in the navigation view.
                return false;
            }
        });
    }

    /**
     * Core decision step, called from taps, timers, state callbacks, the permission result and
     * download results. It tears down any running session, then starts the server at index only
     * when index is 0, ends with "Try again" once the timer has moved past the first server, or
     * downloads a new list when the current one is used up or isTry is set.
     */
    private void connect() {

        // cancel() sets index to 0, so the index that startWaiting() advanced is kept across the
        // teardown.
        int next = index;
        cancel();
        stopVpn();
        index = next;

        // Shown for every path; hidden again by setConnected(), by a failed download, or by a
        // cancel from connectAction().
        progressBar.setVisibility(View.VISIBLE);


        if (isLocationSelected) {
            if (isLocationFilled) {
                // Example with three servers: the first call starts server 0; if no reply comes,
                // startWaiting() moves index to 1 and calls back here, landing in the index >= 1
                // branch.
                if (index < AppConfig.serverModel.getServers().size() && !isTry) {
                    if (index >= 1) {
                        // cancel() below resets index to 0 and, when the service is bound, clears
                        // isTry again, so the next tap starts over from server 0.
                        isTry = true;
                        isConnecting = false;
                        cancel();
                        stopVpn();
                        txtStatus.setText("Try again");
                    } else {
                        isConnecting = true;
                        isTry = false;
                        mConfig = AppConfig.serverModel.getServers().get(index).getConfig();
                        startVpn(mConfig);
                    }
                } else {
                    // List used up or isTry set: counters are reset and a general list is fetched;
                    // its onPostExecute() calls connect() again with index 0.
                    connectCountDown = 9000;
                    index = 0;
                    isWaiting = false;
                    isTry = false;
                    new getConfigs().execute();
                }
            } else {
                // A location is chosen but its list is not loaded yet: fetch it; on success
                // isLocationFilled is set and connect() runs again.
                connectCountDown = 9000;
                index = 0;
                isWaiting = false;
                isTry = false;
                new getLocationConfigs().execute();
            }
        } else {
            // Smart location: the same rules applied to the general list.
            if (index < AppConfig.serverModel.getServers().size() && !isTry) {
                if (index >= 1) {
                    isTry = true;
                    cancel();
                    stopVpn();
                    isConnecting = false;
                    txtStatus.setText("Try again");
                } else {
                    isTry = false;
                    isConnecting = true;
                    mConfig = AppConfig.serverModel.getServers().get(index).getConfig();
                    startVpn(mConfig);
                }
            } else {
                isTry = false;
                connectCountDown = 9000;
                index = 0;
                isWaiting = false;
                new getConfigs().execute();
            }
        }

    }


    /**
     * Reached once per connection, because updateState() calls it only while isConnected is false.
     * The listener set here replaces the one from reloadFullBanner(), and nothing here requests
     * another ad.
     */
    private void setConnected() {

        AppConfig.mInterstitialAd.show();
        AppConfig.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("Admob  -> ", "Loaded");
                AppConfig.fullScreenLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("Admob  -> ", "Failed code : " + i);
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
            }
        });


        isWaiting = false;
        isConnected = true;
        // Advances only from the first child, so a repeated call cannot cycle the two-child
        // switcher back to the disconnected view.
        if (viewSwitch.getDisplayedChild() == 0){
            viewSwitch.showNext();
        }
        progressBar.setVisibility(View.GONE);
        // index still points at the server being tried, so its config becomes the saved last
        // config.
        AppConfig.setLastConfig(getApplicationContext(), AppConfig.serverModel.getServers().get(index).getConfig());
        // With smart location the connected server's country is saved, so on the next launch
        // loadLocations() selects that country when it appears in the spinner.
        if (location.equals("Smart Location - Fastest")) {
            AppConfig.setCountry(getApplicationContext(), AppConfig.serverModel.getServers().get(index).getCountry());
        }
        txtStatus.setText("Disconnect");
        relConnect.setBackgroundResource(R.drawable.im_btn_disconnect);
    }

    /**
     * Only updates views; callers set the flags. The label reads "Connecting" if isConnecting is
     * still set when this runs, otherwise "Connect".
     */
    private void setDisconnected() {
        if (viewSwitch.getDisplayedChild() == 1){
            viewSwitch.showPrevious();
        }

        if (isConnecting) {
            txtStatus.setText("Connecting");
        } else {
            txtStatus.setText("Connect");
        }
        relConnect.setBackgroundResource(R.drawable.im_btn_connect);
    }

    /**
     * Builds the spinner rows, installs the selection listener and then restores the saved
     * country.
     */
    private void loadLocations() {

        items = new ArrayList<CountryItems>();
        CountryItems obj = new CountryItems();
        obj.setCountry("Smart Location - Fastest");
        items.add(obj);

        for (int i = 0; i < AppConfig.serverModel.getAppInfo().getLocations().size(); i++) {
            CountryItems obj_one = new CountryItems();
            obj_one.setCountry(AppConfig.serverModel.getAppInfo().getLocations().get(i).getCountry());
            obj_one.setFlag(AppConfig.serverModel.getAppInfo().getLocations().get(i).getFlag());
            items.add(obj_one);
        }

        dropLocatopn.setAdapter(new SpinnerViewBinder(MainActivity.this, R.layout.row_locations, items));
        dropLocatopn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every change resets index, isTry and isLocationFilled, so the next connect()
                // fetches the list for the new choice.
                location = items.get(position).getCountry();
                AppConfig.setCountry(getApplicationContext(), location);
                index = 0;
                isLocationFilled = false;
                isTry = false;
                if (location.equals("Smart Location - Fastest")) {
                    isLocationSelected = false;
                } else {
                    isLocationSelected = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // When no row matches the saved country the spinner stays at position 0, the smart entry;
        // the listener above handles the resulting selection and sets the flags.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getCountry().equals(AppConfig.getCountry(getApplicationContext()))) {
                dropLocatopn.setSelection(i);
                break;
            }
        }

    }

    /**
     * In AdMob mode the preloaded native ad fills the template when AppConfig.nativeLoaded is set;
     * otherwise the custom layout is shown without an image or click handler being set here.
     * Custom mode shows AppConfig.nativeBmp and opens the ad address on tap.
     */
    private void loadNative() {
        if (!isCustomAd) {
            if (AppConfig.nativeLoaded) {
                relAdmobNative.setVisibility(View.VISIBLE);
                relCustomNative.setVisibility(View.GONE);
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(null).build();
                TemplateView template = findViewById(R.id.my_template);
                template.setStyles(styles);
                template.setNativeAd(AppConfig.unifiedNativeAd);
            }else {
                relAdmobNative.setVisibility(View.GONE);
                relCustomNative.setVisibility(View.VISIBLE);
            }
        } else {
            relAdmobNative.setVisibility(View.GONE);
            relCustomNative.setVisibility(View.VISIBLE);
            imgNative.setImageBitmap(AppConfig.nativeBmp);
            imgNative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentWeb = new Intent(Intent.ACTION_VIEW);
                    intentWeb.setData(Uri.parse(AppConfig.serverModel.getAppInfo().getAdNativeUrl()));
                    startActivity(intentWeb);
                }
            });
        }
    }

    /**
     * Initializes the ads SDK with the app id from the server model, then creates and starts
     * loading the interstitial; onAdLoaded() sets AppConfig.fullScreenLoaded. Exceptions are
     * swallowed.
     */
    private void reloadFullBanner() {

        try {

            MobileAds.initialize(getApplicationContext(), AppConfig.serverModel.getAppInfo().getAdmobAppId());

            adRequestFull = new AdRequest.Builder().build();

            // Kept in AppConfig so setConnected() can show it.
            AppConfig.mInterstitialAd = new InterstitialAd(this);
            AppConfig.mInterstitialAd.setAdUnitId(AppConfig.ADMOB_Full);
            AppConfig.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("Admob  -> ", "Loaded");
                    AppConfig.fullScreenLoaded = true;
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.e("Admob  -> ", "Failed code : " + i);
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
                    Log.e("Admob  -> ", "Closed");
                }
            });
            AppConfig.mInterstitialAd.loadAd(adRequestFull);

        } catch (Exception e) {
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Gives VpnStatus its log cache in the app cache directory before initView() makes a
        // connection possible.
        VpnStatus.initLogCache(getApplicationContext().getCacheDir());
        initView();
    }


    @Override
    public void onBackPressed() {
        // Order matters: an open drawer closes first, then the rate offer, and only then the
        // default back behaviour.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (!isShownDialog && AppConfig.isShowRate(getApplicationContext()).equals("1")) {
            // The rate prompt is offered once a session, on the first back press.
            showRateUs();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listener and binding are renewed on each resume and released in onPause();
        // BIND_AUTO_CREATE creates the service if needed, and mService arrives later through
        // mConnection.
        VpnStatus.addStateListener(this);
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the bindService() call in onResume().
        unbindService(mConnection);
        VpnStatus.removeStateListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        VpnStatus.removeStateListener(this);
        // Stops the timeout ticks so none calls connect() after destruction.
        checkRetry.removeCallbacks(runnableRetry);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // onResume() adds the listener back when the user returns.
        VpnStatus.removeStateListener(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; on grant the attempt is made again through connect().
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            connect();
        }
    }

    /**
     * Starts a one-second tick only if none is running. When the countdown hits 1000 it sets it
     * back to 9000 and moves to the next server; with a single server it stays at index 0. Then it
     * calls connect().
     */
    private void startWaiting() {

        // startWaiting() is called from updateState() directly, but checkRetry was created with
        // the activity, so the ticks run on that thread's looper.
        if (!isWaiting) {
            isWaiting = true;
            runnableRetry = () -> {
                connectCountDown = connectCountDown - 1000;
                if (connectCountDown == 1000) {
                    // Ends the tick chain; clearing isWaiting lets a later no-reply state arm a
                    // new timer.
                    checkRetry.removeCallbacks(runnableRetry);
                    isWaiting = false;
                    connectCountDown = 9000;
                    index = index + 1;
                    if (AppConfig.serverModel.getServers().size() == 1) {
                        index = 0;
                    }
                    Log.e("vpn", "waiting : connect");
                    connect();
                } else {
                    // Re-posting keeps the tick going once per second until the countdown reaches
                    // 1000.
                    checkRetry.postDelayed(runnableRetry, 1000);
                    Log.e("vpn", "waiting : " + connectCountDown);
                }
            };
            checkRetry.postDelayed(runnableRetry, 1000);
        }

    }


    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level) {

        Log.e("BlueVPN-status", level.name());
        switch (level.name()) {
            // An unknown level starts a new attempt through connect().
            case "UNKNOWN_LEVEL":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connect();
                    }
                });
                break;
            case "LEVEL_CONNECTING_SERVER_REPLIED":
                if (isConnecting) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtStatus.setText("Connecting");
                        }
                    });
                }
                break;
            // No reply yet: arms the per-server timeout even when no attempt is marked, while the
            // label only changes during an attempt.
            case "LEVEL_CONNECTING_NO_SERVER_REPLY_YET":
                if (isConnecting) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtStatus.setText("Connecting");
                        }
                    });
                }
                startWaiting();
                break;
            // Authentication failure retries connect() with the current index, only during an
            // attempt.
            case "LEVEL_AUTH_FAILED":
                if (isConnecting) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connect();
                            txtStatus.setText("Connecting");
                        }
                    });
                }
                break;
            // Always clears the connected flag, saves the VPN state as off and resets the views.
            case "LEVEL_NOTCONNECTED":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isConnected = false;
                        AppConfig.setVpnState(getApplicationContext(), false);
                        setDisconnected();
                    }
                });
                break;
            case "LEVEL_START":
                if (isConnecting) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtStatus.setText("Connecting");
                        }
                    });
                }
                break;
            case "LEVEL_VPNPAUSED":
                if (isConnecting) {
                    runOnUiThread(() ->
                            txtStatus.setText("Connect"));
                }
                break;
            // Waiting for user input also restarts connect(), only during an attempt.
            case "LEVEL_WAITING_FOR_USER_INPUT":
                if (isConnecting) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connect();
                            txtStatus.setText("Connecting");
                        }
                    });
                }
                break;
            case "LEVEL_CONNECTED":

                // The timer is removed at once and again on the UI thread, in case a tick was
                // posted in between.
                checkRetry.removeCallbacks(runnableRetry);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        checkRetry.removeCallbacks(runnableRetry);
                        // Guards against repeated CONNECTED states showing the interstitial again.
                        if (!isConnected) {
                            AppConfig.setVpnState(getApplicationContext(), true);
                            setConnected();
                        }
                    }
                });


                break;
            default:
                // Any other level shows "Connecting", whether or not an attempt is marked.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtStatus.setText("Connecting");
                    }
                });


                break;
        }
    }

    @Override
    public void setConnectedVPN(String uuid) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the disconnect dialog; "200" confirms the disconnect.
        if (requestCode == 1) {

            String result = data.getStringExtra("result");
            if (result.equals("200")) {
                stopVpn();
            }

        } else {
            // Other request codes come from the VPN consent screen started in startVpn() with code
            // 0; on RESULT_OK the VPN starts with the stored mConfig.
            try {
                if (resultCode == RESULT_OK && requestCode != 1) {
                    OpenVpnApi.startVpnInternal(this, mConfig, "", "");
                } else {
                    handlerConnect.removeCallbacks(runnableConnect);
                    AppConfig.showToast(getApplicationContext(), "Error when installing vpn profile ! please access to install profile .");
                }
            } catch (RemoteException e) {

            }
        }

    }


    /**
     * VpnService.prepare() returns an intent while the user has not yet granted VPN consent; that
     * screen's result goes to onActivityResult(). With consent already given, the profile starts
     * right away.
     */
    private void startVpn(String mConfig) {

        try {
            Intent intent = VpnService.prepare(getApplicationContext());
            if (intent != null) {
                startActivityForResult(intent, 0);
            } else {
                OpenVpnApi.startVpn(this, mConfig, null, null);
            }
        } catch (android.os.RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flags are cleared even when the service is not bound; stopping the service, saving the
     * off state and resetting the views only happen once mService is set. Exceptions are
     * swallowed.
     */
    private void stopVpn() {
        try {
            isConnected = false;
            isConnecting = false;
            isDisconnected = true;
            ProfileManager.setConntectedVpnProfileDisconnected(this);
            if (mService != null) {
                mService.stopVPN(false);
                AppConfig.setVpnState(getApplicationContext(), false);
                setDisconnected();
            }
        } catch (Exception e) {
        }
    }

    /**
     * index is always reset; pausing and stopping through the service, clearing the flags and
     * removing the retry timer need a bound service. Exceptions are swallowed.
     */
    private void cancel() {
        index = 0;
        try {
            if (mService != null) {
                mService.userPause(true);
                mService.stopVPN(false);
                AppConfig.setVpnState(getApplicationContext(), false);
                isConnecting = false;
                isTry = false;
                setDisconnected();
                checkRetry.removeCallbacks(runnableRetry);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Downloads a general server list from the address given by AppConfig.getByRandom(), replaces
     * AppConfig.serverModel with it and restarts connect() from index 0.
     */
    private class getConfigs extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {

            String url = AppConfig.getByRandom();
            // setThreadPolicy() applies only to the calling thread, so permitAll() affects just
            // the worker thread running this download.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {

                HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(url).openConnection();

                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key and trust managers make the context use the platform defaults.
                sslContext.init(null, null, new SecureRandom());
                urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();
                String outputString = AppConfig.convertStreamToString(urlConnection.getInputStream());
                // Any failure in connecting, reading or parsing returns null, which
                // onPostExecute() handles.
                return new JSONObject(outputString);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the download, so it makes later attempts use the general
            // list and a location chosen during the download is kept.
            isLocationSelected = false;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);

            try {
                // A failed download returns null, and response.toString() then throws. An empty
                // list would only be downloaded again. Both end the attempt with "Try again".
                AppConfig.serverModel = new Gson().fromJson(response.toString(), ServerModel.class);
                if (AppConfig.serverModel.getServers().isEmpty()) {
                    throw new IllegalStateException("The server list is empty");
                }
                index = 0;
                connect();
            } catch (Exception ex) {
                ex.printStackTrace();
                isConnecting = false;
                progressBar.setVisibility(View.GONE);
                txtStatus.setText("Try again");
            }

        }

    }

    /**
     * Same download as getConfigs for the selected country, whose text is appended to
     * AppConfig.getByLocation(). An empty list is not rejected here: connect() then finds index 0
     * not below size 0 and falls through to the general download.
     */
    private class getLocationConfigs extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {

            String url = AppConfig.getByLocation() + location;
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {

                HttpsURLConnection urlConnection = (HttpsURLConnection)
                        new URL(url).openConnection();
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, new SecureRandom());
                urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();
                String outputString = AppConfig.convertStreamToString(urlConnection.getInputStream());
                return new JSONObject(outputString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after a failure; onPostExecute() turns null into "Try again".
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            try {
                AppConfig.serverModel = new Gson().fromJson(response.toString(), ServerModel.class);
                index = 0;
                // Tells connect() that the loaded list matches the chosen location, so it starts
                // server 0 instead of downloading again.
                isLocationFilled = true;
                connect();
            } catch (Exception ex) {
                ex.printStackTrace();
                isConnecting = false;
                progressBar.setVisibility(View.GONE);
                txtStatus.setText("Try again");
            }
        }

    }


    /**
     * Converts the binder into IOpenVPNServiceInternal for stopVpn() and cancel(); mService stays
     * null until this callback runs.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };


}
