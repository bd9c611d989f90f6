/*
 * Robolectric tests run MainActivity through its lifecycle and check the toasts, dialogs,
 * configured Wi-Fi networks and started activities it leaves behind. setUp fetches the application
 * and its shadowed WifiManager and grants both location permissions. naRede sets the SSID that
 * manager reports as connected, and avanca runs the main-looper tasks that come due within a span
 * of test time, so a test can step through the activity's delayed connection checks and timeouts
 * without real waiting.
 */
package com.lanneno.nivelplat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app;
    WifiManager wifiManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // With both granted, the activity's permission check passes; a test that needs a refusal
        // denies one afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Replaces the manager's connection info with one whose SSID is ssid, which is what the
     * activity's and the join's checks read.
     */
    void naRede(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    /**
     * Delayed posts run only when this moves the main looper's clock forward by ms; for example, a
     * task posted 100 ms ahead runs inside avanca(200).
     */
    static void avanca(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startAsksForTheLocationPermissions() {
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).create();
        // The denial toast puts the list of denied permissions, in brackets, on a second line.
        assertEquals("Permissão negada\n[" + Manifest.permission.ACCESS_FINE_LOCATION + "]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumeOffTheBoardJoinsItsWifi() {
        wifiManager.setWifiEnabled(false);
        // setup() runs through resume, which is where the join starts; Wi-Fi was off, so the
        // asserts show that resume turned it on.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(wifiManager.isWifiEnabled());
        assertEquals("CONECTANDO...", ShadowToast.getTextOfLatestToast());
        List<WifiConfiguration> redes = wifiManager.getConfiguredNetworks();
        // The board network is appended last, with its SSID in double quotes as WifiConfiguration
        // stores it.
        assertEquals("\"INCLIPLATFORM\"", redes.get(redes.size() - 1).SSID);

        // Until now the connection info showed no board SSID, so the join was still pending; the
        // next check within 200 ms reports success.
        naRede("INCLIPLATFORM");
        avanca(200);
        assertEquals("CONECTADO!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedJoinOffersToTryAgain() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no naRede, the join never sees the board, and 5100 ms is past its timeout, so the
        // failure dialog is up.
        avanca(5100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Erro de conexão", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        // Cleared so that the CONECTANDO... toast below can only come from the retry.
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        avanca(0);
        assertFalse(dialog.isShowing());
        assertEquals("CONECTANDO...", ShadowToast.getTextOfLatestToast());

        avanca(5100);
        AlertDialog outro = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second failure builds a new dialog rather than showing the first one again.
        assertTrue(outro != dialog && outro.isShowing());
        ShadowToast.reset();
        outro.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button gives up: over 6000 ms no new dialog and no toast appear.
        avanca(6000);
        assertFalse(outro.isShowing());
        assertEquals(outro, ShadowDialog.getLatestDialog());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void resumeOnTheBoardAttemptsNothing() {
        // The phone is already on the board before resume, so no join, toast or dialog follows,
        // even after 6000 ms.
        naRede("INCLIPLATFORM");
        Robolectric.buildActivity(MainActivity.class).setup();
        avanca(6000);
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void screenButtonsOpenTheirScreensOnTheBoard() {
        naRede("INCLIPLATFORM");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.tela_ajustes(null);
        assertEquals(TelaAjustes.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.tela_status(null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TelaStatus.class.getName(), intent.getComponent().getClassName());
        // TelaStatus gets the extra modo 0; the -1 default would reveal a missing extra.
        assertEquals(0, intent.getIntExtra("modo", -1));
    }

    @Test
    public void screenButtonsRefuseOffTheBoard() {
        naRede("OUTRA");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.tela_ajustes(null);
        assertEquals("Sem conexão!", ShadowToast.getTextOfLatestToast());
        naRede("INCLIPLATFORM");
        // The right SSID with no active network is refused too, so both conditions must hold.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        activity.tela_status(null);
        assertEquals("Sem conexão!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sairForgetsTheBoardNetworkAndFinishes() {
        naRede("INCLIPLATFORM");
        // Two networks are saved; sair must remove only the one with the board SSID and leave
        // OUTRA.
        WifiConfiguration outra = new WifiConfiguration();
        outra.SSID = "\"OUTRA\"";
        wifiManager.addNetwork(outra);
        WifiConfiguration placa = new WifiConfiguration();
        placa.SSID = "\"INCLIPLATFORM\"";
        wifiManager.addNetwork(placa);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.sair(null);
        List<WifiConfiguration> redes = wifiManager.getConfiguredNetworks();
        assertEquals(1, redes.size());
        assertEquals("\"OUTRA\"", redes.get(0).SSID);
        assertTrue(activity.isFinishing());
    }
}
