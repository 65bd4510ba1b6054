package ledcontroller;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the full-colour LED controller, a device. pair() pairs it with Robolectric's default
 * Bluetooth adapter; from then on it answers the app's commands through Robolectric's Bluetooth
 * socket from its own state: the power and memory-lock switches that its user sets, the colour it
 * shows and its ten memory colours.
 */
public class LedController extends Thread {

    public static final String ADDRESS = "00:11:22:33:44:55";
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public volatile boolean power = true;
    public volatile boolean memoryLock = false;
    public volatile String colour = "000000";
    public final String[] memory = new String[10];

    private PipedInputStream commands;
    private PipedOutputStream replies;

    public LedController() {
        java.util.Arrays.fill(memory, "000000");
        setDaemon(true);
    }

    /** Pairs the controller with the default adapter and starts answering; returns its device. */
    public BluetoothDevice pair() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("LED controller");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        ShadowBluetoothSocket socket = Shadow.extract(device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID));
        commands = socket.getOutputStreamSink();
        replies = socket.getInputStreamFeeder();
        start();
        return device;
    }

    /** Pulls the plug: what the app writes from now on fails. */
    public void unplug() throws IOException {
        commands.close();
    }

    @Override
    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(commands, "US-ASCII"));
            String command;
            while ((command = in.readLine()) != null) {
                String reply = answer(command);
                if (reply != null) {
                    replies.write((reply + "\r\n").getBytes("US-ASCII"));
                    replies.flush();
                }
            }
        } catch (IOException e) {
            // The link is gone.
        }
    }

    private String answer(String command) {
        if (command.startsWith("0RS")) {
            return "0RS" + (power ? "1" : "0") + (memoryLock ? "1" : "0") + "00000";
        } else if (command.startsWith("0WM0")) {
            if (power) {
                colour = command.substring(4, 10);
            }
            return null;
        } else if (command.startsWith("0WN")) {
            if (memoryLock || !power) {
                return "0%%";
            }
            for (int i = 0; i < memory.length; i++) {
                memory[i] = command.substring(3 + i * 6, 9 + i * 6);
            }
            return "0WN";
        } else if (command.startsWith("0RN")) {
            return "0RN" + String.join("", memory);
        }
        return "0%%";
    }
}
