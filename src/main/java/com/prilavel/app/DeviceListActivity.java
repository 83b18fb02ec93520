/*
 * Shows two lists of Bluetooth devices. The bonded ones are filled once in onCreate, and the
 * others are added by an ACTION_FOUND receiver while the discovery started in onCreate runs. Both
 * lists share one tap listener, which returns the address cut from the tapped row; until a tap the
 * result stays RESULT_CANCELED.
 */
package com.prilavel.app;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Lists the paired Bluetooth devices and the ones found by discovery. Tapping one returns its
 * address in EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mNewDevicesAdapter;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Bonded devices are already in the paired list, so discovery adds only the rest.
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                mNewDevicesAdapter.add(row(device));
            }
        }
    };

    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A running discovery slows Bluetooth connections, so it is stopped before the address
            // is returned.
            mBtAdapter.cancelDiscovery();
            // Each row ends with the 17-character address (see row).
            String info = ((TextView) view).getText().toString();
            Intent intent = new Intent();
            // A MAC address is 17 characters, six hex pairs and five colons. So the row
            // "null\n11:22:33:44:55:66" gives "11:22:33:44:55:66" whatever the name.
            intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private static String row(BluetoothDevice device) {
        // getName can be null, which concatenates as "null", as the test's paired row shows.
        return device.getName() + "\n" + device.getAddress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Set first so leaving with Back returns RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        ArrayAdapter<String> pairedDevicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            pairedDevicesAdapter.add(row(device));
        }
        MyListView pairedListView = findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);

        mNewDevicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        MyListView newDevicesListView = findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        // Registered before discovery starts, so no ACTION_FOUND broadcast is missed.
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        mBtAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery belongs to the adapter and outlives this activity unless cancelled; the
        // receiver registered in onCreate is released here.
        mBtAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
    }
}
