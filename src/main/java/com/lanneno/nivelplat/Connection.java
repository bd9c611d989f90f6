package com.lanneno.nivelplat;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Connection {
    DatagramSocket smart_socket;
    DatagramSocket placa_socket;
    InetAddress IPAddress;
    DatagramPacket send_packet,receivePacket;
    int portasmart=5554;
    int portaplaca=6554;
    public String client(String dado,String end_ip){
        String chegou="";
        try {
            smart_socket = new DatagramSocket(portasmart);
            // The system property placa.ip, when set, points every call at another board address.
            IPAddress = InetAddress.getByName(System.getProperty("placa.ip", end_ip));//192.168.4.1
            smart_socket.setReuseAddress(true);
            byte[] send_data = dado.getBytes();
            // The length is counted in chars, not bytes, so any character that encodes to more
            // than one byte gets its tail cut from the datagram.
            send_packet = new DatagramPacket(send_data,dado.length(),IPAddress,portasmart);
            smart_socket.send(send_packet);
            smart_socket.close();
            byte[] receiveData = new byte[64];
            receivePacket = new DatagramPacket(receiveData,receiveData.length);
            // The reply is read on a second socket bound to 6554 after the send socket is closed,
            // so a reply arriving before this bind is lost.
            placa_socket=new DatagramSocket(portaplaca);
            // Waits at most 500 ms; a timeout lands in the catch and yields "exp".
            placa_socket.setSoTimeout(500);
            placa_socket.receive(receivePacket);
            if (receivePacket!=null){
                // Only the received bytes are decoded, not the rest of the 64-byte buffer.
                chegou = new String(receivePacket.getData(), 0, receivePacket.getLength());
            }
            placa_socket.close();
           return(chegou);
        }catch (Exception e){
            try {
                // The send socket is released too, or later calls could not bind its port.
                if (smart_socket!=null){
                    smart_socket.close();
                }
                if (placa_socket!=null){
                    placa_socket.close();
                }
            }catch (Exception r){
                r.printStackTrace();
            }
            e.printStackTrace();
            // "exp" is the failure marker that atualizaStatus checks for.
            return("exp");
        }
    }
}
