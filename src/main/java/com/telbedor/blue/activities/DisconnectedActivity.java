/*
 * Drives one VPN connection attempt from a screen with a progress ring and a status label, working
 * through the server list held in AppConfig.serverModel one entry at a time. connect() picks the
 * entry at index, and startVpn() either asks for VPN consent or starts the tunnel at once.
 * updateState() receives tunnel status from VpnStatus: a connected status closes the screen, a
 * no-reply status starts a one-second retry timer that advances index, and an unknown status calls
 * connect() again. The service binding made in onResume and dropped in onPause supplies mService,
 * which cancel() uses to stop the tunnel. When the list is missing or used up, getConfigs
 * downloads a new one on a background thread and calls connect() again from onPostExecute.
 */
package com.telbedor.blue.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.mivozo.progresscircula.ProgressCircula;
import com.telbedor.blue.R;
import com.telbedor.blue.models.ServerModel;
import com.telbedor.blue.utilities.app.AppConfig;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Receives status only while registered, which is from onResume until onPause, onUserLeaveHint or
 * onDestroy removes it.
 */
public class DisconnectedActivity extends Activity implements VpnStatus.StateListener {

    /**
     * Proxy to the bound OpenVPN service, set when the binding completes and cleared when it
     * drops; cancel() checks it for null because the binding may not be up when a stop is needed.
     */
    IOpenVPNServiceInternal mService;

    ProgressCircula progressBar;
    TextView txtStatus , txtCancel;
    /**
     * Created with no Looper argument while the activity is built on the main thread, so
     * runnableRetry ticks run on the UI thread and may touch views.
     */
    Handler checkRetry = new Handler();
    Runnable runnableRetry;

    /**
     * Holds the config text of the server being tried; connect() writes it before each startVpn()
     * call.
     */
    String mConfig = "";
    boolean isLocationSelected = false;
    boolean isConnected = false;
    boolean isWaiting = false;
    /**
     * Once set, connect() skips the list and downloads a fresh one; onPostExecute clears it after
     * a successful download.
     */
    boolean isTry = false;
    boolean isConnecting = false;
    int connectCountDown = 12000;
    /**
     * Position in the server list of the server being tried; the retry timer increments it, while
     * cancel() and a finished download put it back to 0.
     */
    int index = 0;

    /**
     * Only the binder reference is kept; no calls are made to the service on connect, so mService
     * is used later by cancel().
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

    private void initView() {

        // Stores "0" through AppConfig before the views are wired.
        AppConfig.setFromService(getApplicationContext() , "0");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        txtStatus = findViewById(R.id.txtStatus);
        // Tapping the status label closes this screen and reopens the splash screen, which
        // downloads the settings again before the main screen opens.
        txtStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(DisconnectedActivity.this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        txtCancel = findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Works as a toggle: while an attempt runs it stops the tunnel and hides the ring; otherwise,
     * on Android P and later, it connects only when getPermission() reports the permission as
     * already granted.
     */
    private void connectAction() {
        if (isConnecting) {
            cancel();
            isConnecting = false;
            progressBar.setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (getPermission()){
                    isConnecting = true;
                    connect();
                }
            } else {
                isConnecting = true;
                connect();
            }
        }

    }

    /**
     * Returns true at once when granted or below Android M; otherwise it starts the system request
     * and returns false, so the caller does not connect on this call.
     */
    public boolean getPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.FOREGROUND_SERVICE}, 200);
                return false;
            }
        } else {
            return true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disconnected);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VpnStatus.addStateListener(this);

        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Pairs with the bindService() call in onResume, so each binding is released before the next
     * resume binds again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unbindService(mConnection);
        VpnStatus.removeStateListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        VpnStatus.removeStateListener(this);
        // Stops any pending retry tick so the timer cannot call connect() on a destroyed screen.
        checkRetry.removeCallbacks(runnableRetry);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        VpnStatus.removeStateListener(this);
    }

    /**
     * Maps the status enum's name to a local code, then acts on codes 0, 1, 2 and 6 only; codes 3,
     * 4 and 5 and any unlisted level (left at -1) cause no action beyond the log line.
     */
    @Override
    public void updateState(String state, String logmessage, final int localizedResId, ConnectionStatus level) {

        int connectionState = -1;
        Log.e("BlueVPN-status", level.name());
        switch (level.name()) {
            case "LEVEL_CONNECTED":
                connectionState = 0;
                break;
            case "LEVEL_CONNECTING_NO_SERVER_REPLY_YET":
                connectionState = 1;
                break;
            case "LEVEL_NOTCONNECTED":
                connectionState = 2;
                break;
            case "LEVEL_START":
                connectionState = 3;
                break;
            case "LEVEL_AUTH_FAILED":
                connectionState = 4;
                break;
            case "LEVEL_WAITING_FOR_USER_INPUT":
                connectionState = 5;
                break;
            case "UNKNOWN_LEVEL":
                connectionState = 6;
                break;
        }
        switch (connectionState) {
            case 0:
                // Cancelling the timer keeps it from moving to another server once the tunnel is
                // up; the isConnected check inside stops repeated connected updates from running
                // setConnected() twice.
                checkRetry.removeCallbacks(runnableRetry);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkRetry.removeCallbacks(runnableRetry);
                        if (!isConnected) {
                            AppConfig.setVpnState(getApplicationContext() , true);
                            setConnected();
                        }
                    }
                });
                break;
            case 1:
                // startWaiting() returns early while a timer is already running, so repeated
                // no-reply updates start just one countdown.
                startWaiting();
                break;
            case 2:
                runOnUiThread(new Runnable() {
                    public void run() {
                        isConnected = false;
                        AppConfig.setVpnState(getApplicationContext() , false);
                        setDisconnected();
                    }

                });
                break;
            case 6:
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Retries the same server, because index is not changed here.
                        connect();
                    }
                });
                break;
        }
    }

    /**
     * finish() runs before the toast, which uses the application context and so can still appear
     * after the activity closes.
     */
    private void setConnected() {
        progressBar.setVisibility(View.GONE);
        isWaiting = false;
        isConnected = true;
        txtStatus.setText("Connected");
        finish();
        AppConfig.showToast( getApplicationContext() ,"VPN Connected :)");
    }

    private void setDisconnected() {
        isConnected = false;
        txtStatus.setText("Reconnect");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once consent is granted, the tunnel is started with the config saved in mConfig when the
        // attempt began.
        try {
            if (resultCode == RESULT_OK) {
                OpenVpnApi.startVpnInternal(this, mConfig, "", "");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the tunnel from mConfig rather than from its parameter; connect() sets both to the
     * same value just before the call.
     */
    private void startVpn(String config) {
        try {

            // VpnService.prepare returns an intent while the user has not yet granted VPN consent.
            // In that case the system dialog is shown and the VPN starts from onActivityResult.
            Intent intent = VpnService.prepare(getApplicationContext());
            if (intent != null) {
                startActivityForResult(intent, 0);
            } else {
                OpenVpnApi.startVpn(this, mConfig, null, null);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void connect() {
        progressBar.setVisibility(View.VISIBLE);
        // With no list downloaded yet, the call only starts a download, and the ring stays visible
        // until that finishes.
        if (AppConfig.serverModel != null) {
            if (index < AppConfig.serverModel.getServers().size() && !isTry) {
                // Only indexes 0 and 1 are ever started. Reaching 2 stops the VPN, resets index
                // through cancel() and sets isTry, so the next call downloads a fresh list first.
                if (index >= 2) {
                    isTry = true;
                    cancel();
                    txtStatus.setText("Try again");
                } else {
                    isTry = false;
                    mConfig = AppConfig.serverModel.getServers().get(index).getConfig();
                    // Saves the chosen server's country through AppConfig before the tunnel is
                    // started.
                    AppConfig.setCountry(getApplicationContext() , AppConfig.serverModel.getServers().get(index).getCountry());
                    startVpn(mConfig);
                }
            } else {
                // The download result replaces AppConfig.serverModel, resets index to 0 and clears
                // isTry before calling connect() again.
                new getConfigs().execute();
            }
        } else {
            new getConfigs().execute();
        }
    }

    /**
     * Puts index back to 0 even when the service is not bound, so the next pass starts at the
     * first server; any exception from the remote stop call is ignored.
     */
    private void cancel() {
        index = 0;
        try {
            if (mService != null) {
                mService.stopVPN(false);
                AppConfig.setVpnState(getApplicationContext() , false);
            }
        } catch (Exception e) {
        }
    }


    // Polls once a second; when the countdown runs out, moves on to the next server.
    private void startWaiting() {
        if (!isWaiting) {
            isWaiting = true;
            // Each tick takes 1000 from connectCountDown and the server changes when it reaches
            // 1000, which sets it back to 12000. Starting from 12000, that is 11 ticks, about 11
            // seconds after the first "no server reply yet" state.
            runnableRetry = () -> {
                connectCountDown -= 1000;
                if (connectCountDown == 1000) {
                    checkRetry.removeCallbacks(runnableRetry);
                    isWaiting = false;
                    connectCountDown = 12000;
                    index++;
                    connect();
                } else {
                    checkRetry.postDelayed(runnableRetry, 1000);

                }
            };
            checkRetry.postDelayed(runnableRetry, 1000);
        }
    }

    @Override
    public void setConnectedVPN(String uuid) {

    }

    /**
     * Runs the download on a background thread and hands the parsed JSON to onPostExecute on the
     * UI thread.
     */
    private class getConfigs extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            isLocationSelected = false;
            String jsonUrl = AppConfig.getByRandom();
            StrictMode.ThreadPolicy policy = new
                    StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            try {
                URL url = new URL(jsonUrl);
                HttpsURLConnection sslCon = (HttpsURLConnection) url.openConnection();
                SSLContext context = SSLContext.getInstance("TLS");
                // Passing null key and trust managers makes the TLS context use the platform
                // defaults.
                context.init(null, null, new SecureRandom());
                sslCon.setSSLSocketFactory(context.getSocketFactory());
                sslCon.setRequestMethod("GET");
                sslCon.setDoInput(true);
                sslCon.connect();
                InputStream is = sslCon.getInputStream();
                String res = AppConfig.convertStreamToString(is);
                // Any failure from URL parsing to JSON parsing falls to the catch below and yields
                // null.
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
                // A null result makes toString() throw here. An empty list would only be downloaded
                // again, so it ends the attempt the same way, with "Try again".
                AppConfig.serverModel = new Gson().fromJson(jsonObject.toString(), ServerModel.class);
                if (AppConfig.serverModel.getServers().isEmpty()) {
                    throw new IllegalStateException("The server list is empty");
                }
                // Starts again from the first server of the new list with isTry cleared, so
                // connect() uses the list instead of downloading again.
                index = 0;
                isTry = false;
                connect();
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                txtStatus.setText("Try again");
            }
        }
    }

}
