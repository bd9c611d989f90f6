package com.thanosfisherman.wifiutils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stand-in for the WifiUtils library (the version with these calls is not served): only the
 * members that MainActivity calls. start() asks the WifiManager to add and enable the network,
 * then reports true once the connection info shows its SSID, or false when the timeout passes.
 */
public class WifiUtils {
    public interface ConnectionResultListener {
        void onConnectionResult(boolean isSuccess);
    }

    private final Context context;
    private String ssid, password;
    private long timeout;
    private ConnectionResultListener listener;

    private WifiUtils(Context context) {
        this.context = context;
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public WifiUtils connectWith(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        return this;
    }

    public WifiUtils setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public WifiUtils onConnectionResult(ConnectionResultListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
        final long end = SystemClock.uptimeMillis() + timeout;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (config.SSID.equals(wifiManager.getConnectionInfo().getSSID())) {
                    listener.onConnectionResult(true);
                } else if (SystemClock.uptimeMillis() >= end) {
                    listener.onConnectionResult(false);
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        });
    }
}
