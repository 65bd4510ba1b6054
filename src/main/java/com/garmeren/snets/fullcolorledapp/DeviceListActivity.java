/*
 * Lets the user pick a Bluetooth device for the activity that started it. onCreate fills one list
 * with the bonded devices and registers a receiver, OnClickScan restarts discovery, and the
 * receiver appends each unbonded device the scan reports to the second list. Both lists share one
 * click listener, which ends the activity with the address cut from the tapped row's text. The
 * receiver registered in onCreate must be unregistered in onDestroy, which also stops any
 * discovery still running.
 */
package com.garmeren.snets.fullcolorledapp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Dialog-sized list of the paired Bluetooth devices and, after a scan, the devices found. A tap
 * returns the device's address as EXTRA_DEVICE_ADDRESS and "pairing", true for a found device;
 * Back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {

    /**
     * Key under which the chosen address is put in the result Intent; the caller reads it with
     * getStringExtra.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * The default adapter, fetched in onCreate and used for the bonded list and for starting and
     * cancelling discovery.
     */
    private BluetoothAdapter mBtAdapter;
    /**
     * Kept as a field because the click listener compares the tapped list's adapter with it to
     * decide the "pairing" flag.
     */
    private ArrayAdapter<String> mNewDevicesArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_device_list);

        // Set first, so that leaving without a tap, as Back does, hands back RESULT_CANCELED with
        // no Intent.
        setResult(Activity.RESULT_CANCELED);

        ArrayAdapter<String> pairedDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView pairedListView = findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);
        ListView newDevicesListView = findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        // Registered before any scan can start, so no found device is missed.
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Each row is the name, a line break and the address; with no bonded device the paired
        // list stays empty.
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            pairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery runs on the whole adapter, so it is stopped here rather than left running
        // after the screen closes.
        mBtAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
    }

    public void OnClickScan(View view) {
        // Cancels a scan already under way, so each press begins a fresh one.
        mBtAdapter.cancelDiscovery();
        mBtAdapter.startDiscovery();
    }

    // A row is the device's name, a line break and its 17-character address.
    private OnItemClickListener mDeviceClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // Stopped before returning, since a running scan slows the connection the caller makes
            // next.
            mBtAdapter.cancelDiscovery();
            String info = av.getItemAtPosition(position).toString();
            Intent intent = new Intent();
            // The address is always the last 17 characters, whatever the name's length, for
            // example "LED controller\n" followed by "00:11:22:33:44:55" yields just the address.
            intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
            // Compares adapter identity, so only a row from the found-devices list gives true.
            intent.putExtra("pairing", av.getAdapter() == mNewDevicesArrayAdapter);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    // Adds each device that a scan finds and that is not paired yet.
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Bonded devices already appear in the paired list; nothing here checks whether a row
            // for the device is already present.
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        }
    };
}
