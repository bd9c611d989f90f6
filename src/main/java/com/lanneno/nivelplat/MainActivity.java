/*
 * Connects the phone to the board's Wi-Fi network and opens the other two screens only while that
 * connection holds. onResume looks up the WifiManager and, when retornaSsid reports the phone is
 * not on the network, conectar asks WifiUtils to join it. The result comes back through
 * checkResult, which on failure opens the reconectar dialog; its CONECTAR button calls conectar
 * again, so retries repeat until the user cancels. tela_ajustes and tela_status open their screens
 * only while retornaSsid is true, and leaving through sair or onDestroy disconnects and deletes
 * the saved network entry.
 */
package com.lanneno.nivelplat;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.thanosfisherman.wifiutils.WifiUtils;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    WifiManager wifiManager;
    String ssid = "INCLIPLATFORM";
    String password = "YOUR_WIFI_PASSWORD";
    /**
     * Location permissions are requested in onCreate. Granting needs no action here, and a denial
     * only lists the refused permissions in a toast.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {

        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            Toast.makeText(MainActivity.this, "Permissão negada\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // permitAll lifts the thread policy, including the check that would reject network I/O on
        // the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("Ao negar permissões, a aplicação não funcionará corretamente. Habilite nas configurações")
                .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .setGotoSettingButton(true)
                .check();

    }

    public void tela_ajustes(View v) {
        if (retornaSsid(ssid) == true) {
            Intent i = new Intent(this, TelaAjustes.class);
            startActivity(i);
        } else {
            Toast.makeText(this, "Sem conexão!", Toast.LENGTH_SHORT).show();
        }


    }

    public void tela_status(View v) {
        if (retornaSsid(ssid) == true) {
            Intent i = new Intent(this, TelaStatus.class);
            // The extra "modo" is set to 0 for TelaStatus, which reads it.
            i.putExtra("modo", 0);
            startActivity(i);
        } else {
            Toast.makeText(this, "Sem conexão!", Toast.LENGTH_SHORT).show();
        }

    }

    public void sair(View v) {
        removeDesconecta();
        finish();

    }

    public void reconectar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Erro de conexão");
        builder.setMessage("Verifique a placa e tente novamente.");
        builder.setPositiveButton("CONECTAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                conectar();
            }
        });
        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Relies on wifiManager having been set by onResume, which runs before any button or dialog
     * can call this. The toast appears at once, before the 5000 ms connection attempt finishes.
     */
    public void conectar() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        WifiUtils.withContext(getApplicationContext())
                .connectWith(ssid, password)
                .setTimeout(5000)
                .onConnectionResult(this::checkResult)
                .start();

        Toast.makeText(MainActivity.this, "CONECTANDO...", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up again on every resume so that conectar and removeDesconecta can use it.
        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (retornaSsid(ssid) == false) {
            conectar();
        }
    }

    private void checkResult(boolean isSuccess) {
        if (isSuccess){
            Toast.makeText(this, "CONECTADO!", Toast.LENGTH_SHORT).show();
        }else{
            reconectar();
        }
    }


    /**
     * Configured networks store the name in quotes, so an entry matches only as
     * "\"INCLIPLATFORM\"". Every matching entry is removed, not just the first.
     */
    public void removeDesconecta() {
        wifiManager.disconnect();
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        // a lista vem nula quando o wifi esta desligado
        if (list != null) {
            for (WifiConfiguration i : list) {
                if (i.SSID != null && i.SSID.equals("\"" + ssid + "\"")) {
                    System.out.println("removi " +  i.SSID);
                    wifiManager.removeNetwork(i.networkId);
                }
            }
        }
        finish();

    }

    public boolean retornaSsid(String rede) {
        final WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // getSSID reports the name in quotes, so rede is wrapped the same way: "INCLIPLATFORM"
            // is compared as "\"INCLIPLATFORM\"". Both checks must hold. A null connection info or
            // no active network throws NullPointerException, which yields false.
            return (wifiManager.getConnectionInfo().getSSID().equals("\"" + rede + "\"") && connectivityManager.getActiveNetworkInfo().isConnected());
        } catch (NullPointerException e) {
                    return false;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeDesconecta();
    }
}
