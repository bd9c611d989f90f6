/*
 * Robolectric tests for ServerUdp and for FloatNumericRangeValidator on a FormEditText. ServerUdp
 * binds its port when it is built, runs as a thread that posts each received datagram to the given
 * Handler with what 1 and the bytes as hex in obj, and ends after close(). The test must idle the
 * main looper for those posts to be delivered.
 */
package com.lanneno.nivelplat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.andreabaccega.formedittextvalidator.FloatNumericRangeValidator;
import com.andreabaccega.widget.FormEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PecasTest {
    @Test
    public void serverUdpHandsEachDatagramToTheHandlerAsHex() throws Exception {
        int porta;
        // Opening and closing an unbound socket yields a port the system has just freed, which
        // ServerUdp can then bind.
        try (DatagramSocket livre = new DatagramSocket()) {
            porta = livre.getLocalPort();
        }
        DatagramSocket cliente = new DatagramSocket();
        List<Message> recebidas = new ArrayList<>();
        // Message.obtain(m) copies each message, because the looper recycles the original after
        // dispatch.
        ServerUdp servidor = new ServerUdp(porta, new Handler(Looper.getMainLooper(), m -> recebidas.add(Message.obtain(m))));
        servidor.start();
        // The bytes 0x31 and 0x32 of "12" must arrive as "31 32 ", two hex digits and a space for
        // each byte.
        cliente.send(new DatagramPacket("12".getBytes(), 2, InetAddress.getLoopbackAddress(), porta));
        // Waits up to 100 × 20 ms = 2 s for the receiving thread, idling the main looper each
        // round to deliver its post.
        for (int i = 0; i < 100 && recebidas.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, recebidas.get(0).what);
        assertEquals("31 32 ", recebidas.get(0).obj);

        servidor.close();
        servidor.join(2000);
        assertFalse(servidor.isAlive());
        cliente.close();
    }

    @Test(expected = IOException.class)
    public void serverUdpRefusesAPortInUse() throws Exception {
        try (DatagramSocket ocupado = new DatagramSocket()) {
            // ocupado still holds the port, so the constructor itself must throw.
            new ServerUdp(ocupado.getLocalPort(), new Handler(Looper.getMainLooper()));
        }
    }

    @Test
    public void floatRangeValidatorPassesDotDecimalsWithinTheRange() {
        FormEditText campo = new FormEditText(Robolectric.buildActivity(TelaAjustes.class).setup().get());
        campo.addValidator(new FloatNumericRangeValidator("fora", 1f, 2.5f));
        for (String valido : new String[]{"1", "1.7", "2.5"}) {
            campo.setText(valido);
            assertTrue(valido, campo.testValidity());
        }
        // A comma decimal and the empty string fail like the out-of-range values; 1 and 2.5 above
        // show that both bounds are inclusive.
        for (String invalido : new String[]{"0.9", "2.6", "1,5", ""}) {
            campo.setText(invalido);
            assertFalse(invalido, campo.testValidity());
        }
    }
}
