/*
 * Tells the user whether the device has a secure screen lock. It reads
 * KeyguardManager.isKeyguardSecure once, at creation, and shows the answer in teal when a lock is
 * set and orange when it is not.
 */
package com.pelrabex.appsmartmanagerpro;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class protecActivity extends AppCompatActivity {

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protec);

        TextView protectxt = findViewById(R.id.protectxt);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The check runs only in onCreate, so a lock set or removed while the screen is open shows
        // only after the screen is created again.
        if (keyguardManager.isKeyguardSecure()) {
            protectxt.setText("Your phone is protected by a screen lock");
            protectxt.setTextColor(Color.parseColor("#018786"));
        } else {
            protectxt.setText("Your phone is not protected: set a screen lock");
            protectxt.setTextColor(Color.parseColor("#ea9613"));
        }
    }
}
