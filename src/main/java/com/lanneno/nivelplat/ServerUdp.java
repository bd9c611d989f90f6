package com.lanneno.nivelplat;

import android.os.Handler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class ServerUdp extends Thread {
    private DatagramSocket socket = null;
    private volatile boolean running;
    private int serverPort;
    private Handler mHandler;

    public ServerUdp(int port,Handler handler) throws IOException {
        serverPort = port;
        socket = new DatagramSocket(port); //Set up a DatagramSocket, binding to provided port.
        mHandler = handler;

    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void run() {
        running = true;
        // The same 64-byte buffer is reused for every datagram.
        byte[] buf = new byte[64];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                while (running) {
                    socket.receive(packet);
                    StringBuilder txt = new StringBuilder();
                    // Formats only the received length as hex, not leftover bytes from earlier,
                    // longer packets.
                    for(int i = 0; i < packet.getLength(); i++)
                        txt.append(String.format("%02X ", buf[i]));

                    // Message what=1 carries the hex string to the handler's thread.
                    mHandler.sendMessage(mHandler.obtainMessage(1, txt.toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void close(){
        if (socket != null){
            socket.close();
        }
    }
}
