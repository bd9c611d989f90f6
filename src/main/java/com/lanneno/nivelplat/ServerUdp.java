package com.lanneno.nivelplat;

import android.os.Handler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class ServerUdp extends Thread {
    private DatagramSocket socket = null;
    private boolean running;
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
        // The same 64-byte buffer is reused for every datagram and never cleared.
        byte[] buf = new byte[64];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                while (true) {
                    socket.receive(packet);
                    StringBuilder txt = new StringBuilder();
                    // Formats all 64 bytes as hex, not just the received length, so leftover bytes
                    // from earlier, longer packets show up too.
                    for(byte b : buf)
                        txt.append(String.format("%02X ", b));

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
