/*
 * Robolectric tests of the screens reached from the main screen's tiles: battery, screen lock,
 * deep clean, storage and RAM. Each test takes its disk and memory figures from
 * MainActivityTest.device(), launches the main screen and taps a tile through open() to build the
 * target. It then checks text views, dialogs, toasts, logged ads and the recorded cache-clear
 * request.
 */
package com.pelrabex.appsmartmanagerpro;

import static com.pelrabex.appsmartmanagerpro.MainActivityTest.adShown;
import static com.pelrabex.appsmartmanagerpro.MainActivityTest.app;
import static com.pelrabex.appsmartmanagerpro.MainActivityTest.battery;
import static com.pelrabex.appsmartmanagerpro.MainActivityTest.idle;
import static com.pelrabex.appsmartmanagerpro.MainActivityTest.launch;
import static com.pelrabex.appsmartmanagerpro.MainActivityTest.leave;
import static com.pelrabex.appsmartmanagerpro.MainActivityTest.open;
import static com.pelrabex.appsmartmanagerpro.MainActivityTest.text;
import static com.pelrabex.appsmartmanagerpro.MainActivityTest.waitAndIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.CacheClearRecorder.class)
public class ScreensTest {

    @Before
    public void setUp() {
        MainActivityTest.device();
    }

    @Test
    public void batteryScreenShowsTheBroadcast() throws Exception {
        // 312 tenths of a degree shows as 31.2 °C, and USB is a nonzero plug value, so the screen
        // reads Charging.
        battery(new Intent().putExtra(BatteryManager.EXTRA_LEVEL, 64).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        Activity screen = open(launch(), R.id.phone_battery);
        assertEquals("Level: 64%", text(screen, R.id.batlevel));
        assertEquals("Charging", text(screen, R.id.batplugged));
        assertEquals("Temperature: 31.2 °C", text(screen, R.id.battemp));
        assertEquals("Voltage: 4123 mV", text(screen, R.id.batvolt));
        assertEquals("Technology: Li-ion", text(screen, R.id.battech));

        // A new sticky broadcast that carries only EXTRA_PLUGGED 0 reaches the open screen's
        // receiver; the other fields fall back to their defaults.
        battery(new Intent().putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        assertEquals("Not charging", text(screen, R.id.batplugged));
    }

    @Test
    public void protectionScreenTellsWhetherALockIsSet() throws Exception {
        MainActivity main = launch();
        KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        // The lock state is read in onCreate, so it is set before each open() builds a new
        // protection screen.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        TextView secure = open(main, R.id.phone_protec).findViewById(R.id.protectxt);
        assertEquals("Your phone is protected by a screen lock", secure.getText().toString());
        assertEquals(Color.parseColor("#018786"), secure.getCurrentTextColor());

        shadowOf(keyguard).setIsKeyguardSecure(false);
        TextView open = open(main, R.id.phone_protec).findViewById(R.id.protectxt);
        assertEquals("Your phone is not protected: set a screen lock", open.getText().toString());
        assertEquals(Color.parseColor("#ea9613"), open.getCurrentTextColor());
    }

    @Test
    public void deepCleanDeletesCacheFiles() throws Exception {
        Activity screen = open(launch(), R.id.mainbutton2);
        // The nested folder checks that deleteFiles recurses and then removes the emptied
        // directory.
        File folder = new File(app().getCacheDir(), "thumbs");
        folder.mkdirs();
        for (File file : new File[] {new File(app().getCacheDir(), "a.tmp"), new File(folder, "b.tmp")}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Two files of 1536 bytes make 3072 bytes, expected as 3 KB.
                out.write(new byte[1536]);
            }
        }
        screen.findViewById(R.id.deepbutton).performClick();
        assertEquals("Junk Cleaned: 3 KB", text(screen, R.id.junktxt));
        assertFalse(folder.exists());

        // Nothing is left, so the second tap frees 0 bytes.
        screen.findViewById(R.id.deepbutton).performClick();
        assertEquals("Junk Cleaned: 0 B", text(screen, R.id.junktxt));
    }

    @Test
    public void storageScreenShowsSpaceAndCleans() throws Exception {
        Activity screen = open(launch(), R.id.phone_Storage);
        // Follows device(): 2621440 blocks of 4096 bytes are 10 GiB in total, with 3 GiB available
        // and 70% in use.
        assertEquals("Total: 10.00 Go (+ System size)", text(screen, R.id.Totalstrg));
        assertEquals("3.00 Go available", text(screen, R.id.Availstrg));
        assertEquals("70.00%", text(screen, R.id.txtsrgPer));
        assertEquals(70, ((ProgressBar) screen.findViewById(R.id.strgProgB)).getProgress());

        // The storage screen's ad is expected 2000 ms after the tap, and its dialog is expected to
        // close within 6000 ms.
        MainActivityTest.assertCleans(screen, R.id.clnstrg, 2000, 6000);
    }

    @Test
    public void ramScreenShowsMemoryAndBoostsOncePerTenMinutes() throws Exception {
        // Two running processes: the test expects com.example.game to be the package handed to
        // killBackgroundProcesses.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.game", 101, null);
        ActivityManager.RunningAppProcessInfo kept = new ActivityManager.RunningAppProcessInfo("com.android.phone", 102, null);
        ShadowActivityManager activityManager = shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.setProcesses(Arrays.asList(other, kept));

        Activity screen = open(launch(), R.id.phone_RAM);
        // The total comes from Robolectric's default memory info, so only the shape of the text is
        // checked.
        assertTrue(text(screen, R.id.textView0).matches("Total Ram: [\\d.,]+ [KMGT]B"));
        // One second of real time lets the screen's timer post its first percentage.
        waitAndIdle(1000);
        assertTrue(text(screen, R.id.txtramper).endsWith("%"));
        assertTrue(((ProgressBar) screen.findViewById(R.id.RamProg)).getProgress() > 0);
        assertEquals("1.5 GB available", text(screen, R.id.AvailRam));

        // The first boost is expected to ask for Long.MAX_VALUE bytes of storage, kill the
        // background package, show the freed memory with a dialog, and have the ad follow within
        // 2000 ms.
        screen.findViewById(R.id.button2).performClick();
        assertEquals(Long.MAX_VALUE, MainActivityTest.CacheClearRecorder.asked);
        assertEquals("com.example.game", activityManager.getBackgroundPackage());
        assertTrue(text(screen, R.id.textView0).startsWith("Memory Cleaned: "));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(2000);
        assertTrue(adShown());

        // No toast yet, because the first boost must not warn.
        assertNull(ShadowToast.getTextOfLatestToast());
        // A second tap inside the ten-minute window gets the toast instead of another boost.
        screen.findViewById(R.id.button2).performClick();
        assertEquals("Memory level is good. Please try later", ShadowToast.getTextOfLatestToast());

        // Destroying the screen must dismiss the dialog and stop the timer, so the blanked
        // percentage is still empty after 700 ms.
        leave(screen);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TextView percent = screen.findViewById(R.id.txtramper);
        percent.setText("");
        waitAndIdle(700);
        assertEquals("", percent.getText().toString());
    }
}
