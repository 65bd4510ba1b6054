package com.garmeren.snets.fullcolorledapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds the Bluetooth serial link (serial port profile) to the LED controller. The thread connects
 * to the MAC address and reports 1001, or 1002 when it cannot, to the UI handler. Then it serves
 * the messages posted to getHandler(), in order: 0 writes "value1", 3 drops unread input, 1, 2 and
 * 4 read one reply line and hand it back under the same number with the line as "value1", 99
 * closes the link. A failed read or write reports 1005, a reply that does not come in time 1004.
 */
public class BTCommunicator extends Thread {

    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final long REPLY_TIMEOUT = 800;      // ms, below the status query's second

    private final Handler uiHandler;
    private final BluetoothAdapter btAdapter;
    private final LinkedBlockingQueue<Bundle> commands = new LinkedBlockingQueue<Bundle>();
    private String mMACaddress;
    private InputStream inStream;

    // Created on the caller's thread; it only queues each message's Bundle for this thread. 99
    // drops what is still queued, so that the link closes after the command in hand.
    private final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message myMessage) {
            if (myMessage.getData().getInt("message") == 99)
                commands.clear();
            commands.add(myMessage.getData());
        }
    };

    public BTCommunicator(Context context, Handler uiHandler, BluetoothAdapter btAdapter) {
        this.uiHandler = uiHandler;
        this.btAdapter = btAdapter;
    }

    public Handler getHandler() {
        return myHandler;
    }

    public void setMACAddress(String mMACaddress) {
        this.mMACaddress = mMACaddress;
    }

    @Override
    public void run() {
        BluetoothSocket btSocket;
        OutputStream outStream;
        try {
            btAdapter.cancelDiscovery();
            btSocket = btAdapter.getRemoteDevice(mMACaddress).createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            btSocket.connect();
            inStream = btSocket.getInputStream();
            outStream = btSocket.getOutputStream();
        } catch (IOException e) {
            sendState(1002, null);
            return;
        }
        sendState(1001, null);
        try {
            while (true) {
                Bundle command = commands.take();
                int message = command.getInt("message");
                switch (message) {
                    case 0:
                        outStream.write(command.getString("value1").getBytes());
                        outStream.flush();
                        break;
                    case 1:
                    case 2:
                    case 4:
                        String reply = readReply();
                        if (reply == null)
                            sendState(1004, null);
                        else
                            sendState(message, reply);
                        break;
                    case 3:
                        inStream.skip(inStream.available());
                        break;
                    case 99:
                        return;
                }
            }
        } catch (IOException e) {
            sendState(1005, null);
        } catch (InterruptedException e) {
            // The thread ends.
        } finally {
            try {
                btSocket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }

    // One reply line, CRLF included, or null when none has ended within REPLY_TIMEOUT.
    private String readReply() throws IOException, InterruptedException {
        StringBuilder line = new StringBuilder();
        long deadline = System.currentTimeMillis() + REPLY_TIMEOUT;
        while (line.indexOf("\n") < 0) {
            if (inStream.available() > 0)
                line.append((char) inStream.read());
            else if (System.currentTimeMillis() < deadline)
                Thread.sleep(10);
            else
                return null;
        }
        return line.toString();
    }

    private void sendState(int message, String value1) {
        Bundle myBundle = new Bundle();
        myBundle.putInt("message", message);
        myBundle.putString("value1", value1);
        Message myMessage = uiHandler.obtainMessage();
        myMessage.setData(myBundle);
        uiHandler.sendMessage(myMessage);
    }
}
