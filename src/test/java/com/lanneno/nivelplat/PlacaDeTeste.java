package com.lanneno.nivelplat;

import static org.junit.Assert.assertEquals;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A class rule that starts the board's stand-in (stubs/placa.sh) for a test class and points the
 * placa.ip setting at it once its network is up; stopping it points the setting back at a silent
 * address.
 */
class PlacaDeTeste extends ExternalResource {
    /**
     * One process per test class, shared with the static helpers.
     */
    static Process processo;

    @Override
    protected void before() throws IOException {
        processo = new ProcessBuilder("bash", "stubs/placa.sh").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The stub prints this only after binding its port, so no request goes out before it
        // listens.
        assertEquals("placa pronta", new BufferedReader(new InputStreamReader(processo.getInputStream())).readLine());
        System.setProperty("placa.ip", "10.254.4.1");
    }

    static void leituras(String dir, String esq) throws Exception {
        processo.getOutputStream().write((dir + " " + esq + "\n").getBytes());
        processo.getOutputStream().flush();
        // Gives the stub's reader thread time to take the new values.
        Thread.sleep(100);
    }

    /** Runs corpo with the address setting at a silent address, then points it back at the board. */
    static void silenciosa(Runnable corpo) {
        System.setProperty("placa.ip", "127.0.0.1");
        try {
            corpo.run();
        } finally {
            System.setProperty("placa.ip", "10.254.4.1");
        }
    }

    @Override
    protected void after() {
        System.setProperty("placa.ip", "127.0.0.1");
        processo.destroy();
        // Waits for the exit so the next class's board can bind the same port.
        processo.onExit().join();
    }
}
