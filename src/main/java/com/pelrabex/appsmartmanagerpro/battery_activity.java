/*
 * Shows the battery level, charging state, temperature, voltage and technology from the system's
 * battery broadcasts. onCreate registers mBatInfoReceiver for ACTION_BATTERY_CHANGED, and each
 * delivery rewrites the five text views. onDestroy unregisters the receiver, so it lives only as
 * long as the screen.
 */
package com.pelrabex.appsmartmanagerpro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class battery_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery);

        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state right away.
        registerReceiver(this.mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Looks the views up again on every delivery, so it relies on setContentView having run before
     * the receiver was registered.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            TextView level = findViewById(R.id.batlevel);
            TextView plugged = findViewById(R.id.batplugged);
            TextView temperature = findViewById(R.id.battemp);
            TextView voltage = findViewById(R.id.batvolt);
            TextView technology = findViewById(R.id.battech);

            // Missing extras fall back to 0, so a broadcast without a level reads "Level: 0%".
            level.setText("Level: " + intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) + "%");
            // Any nonzero plug source (AC, USB or wireless) counts as charging, and 0 means
            // running on battery.
            plugged.setText(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0 ? "Charging" : "Not charging");
            // EXTRA_TEMPERATURE is in tenths of a degree
            temperature.setText("Temperature: " + intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0 + " °C");
            voltage.setText("Voltage: " + intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) + " mV");
            // getStringExtra returns null when the extra is absent, and concatenation then prints
            // "Technology: null".
            technology.setText("Technology: " + intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate; a receiver left registered would keep the
        // destroyed activity alive.
        unregisterReceiver(mBatInfoReceiver);
    }
}
