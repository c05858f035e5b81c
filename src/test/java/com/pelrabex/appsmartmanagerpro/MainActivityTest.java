/*
 * Robolectric tests of the main screen: launching it, the storage, memory and battery readouts,
 * the consent flow, the clean button, the menu and the tiles that open other screens. Before each
 * test, device() fixes the disk and memory figures and resets the cache-clear recorder. The
 * helpers launch, open, leave, idle and waitAndIdle drive the activity lifecycle and the main
 * looper, and ScreensTest reuses them. A shown ad is detected through the InterstitialAd log tag,
 * and a cache-clear request through CacheClearRecorder.asked.
 */
package com.pelrabex.appsmartmanagerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.IPackageDataObserver;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.CacheClearRecorder.class)
public class MainActivityTest {

    /** Records what the app asks of freeStorageAndNotify and freeStorage, which Robolectric leaves empty. */
    @Implements(ApplicationPackageManager.class)
    public static class CacheClearRecorder extends ShadowApplicationPackageManager {
        /**
         * Static so that the test can read it without the shadow instance, and volatile so that a
         * value written on another thread is seen. device() sets it back to 0.
         */
        static volatile long asked;

        @Implementation
        protected void freeStorageAndNotify(long size, IPackageDataObserver observer) {
            // Only the size is kept: the observer is never called back.
            asked = size;
        }

        @Implementation
        protected void freeStorage(String volumeUuid, long size, IntentSender sender) {
            asked = size;
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app as the launcher does: the activity that the manifest gives MAIN and LAUNCHER. */
    static MainActivity launch() throws Exception {
        // Resolving the launcher intent through the package manager makes the test follow the
        // manifest. The cast fails if the manifest names some other launcher activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        String name = app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // setup() takes the activity through create, start, resume and visible, so it is fully on
        // screen when returned.
        return (MainActivity) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Taps a view of the main screen and starts the activity that the tap asked for. */
    static Activity open(MainActivity main, int id) throws Exception {
        main.findViewById(id).performClick();
        // The click only records the start request, and Robolectric does not launch the target, so
        // it is built here from the intent's component. getNextStartedActivity also removes the
        // request from the queue, so each call sees the next one.
        Intent next = shadowOf(app()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** The user leaves the screen for good: it is destroyed. */
    static void leave(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        // Runs whatever onDestroy posted to the main looper before the caller checks the
        // aftermath.
        idle(0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for a background thread or timer of the app, then runs what it posted to the main looper. */
    static void waitAndIdle(long millis) throws InterruptedException {
        // A real sleep is needed because idling the looper does not move other threads forward;
        // the idle(0) after it runs what those threads posted.
        Thread.sleep(millis);
        idle(0);
    }

    static boolean adShown() {
        // True once the InterstitialAd tag has any log entry, so within one test a later check
        // also counts an earlier show.
        return !ShadowLog.getLogsForTag("InterstitialAd").isEmpty();
    }

    static void battery(Intent extras) {
        // The broadcast is sticky, so it reaches receivers already registered and is also handed
        // to any activity that registers later; idle(0) delivers it.
        app().sendStickyBroadcast(extras.setAction(Intent.ACTION_BATTERY_CHANGED));
        idle(0);
    }

    @Before
    public void setUp() {
        device();
    }

    static void device() {
        // 10 GiB of 4096-byte blocks, 3 GiB of them available
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2621440, 786432, 786432);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 1.5 GiB, or 1610612736 bytes, which the tests expect to read "1.5 GB available".
        memoryInfo.availMem = 1610612736L;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // The static field outlives each test, so a request recorded by an earlier test is cleared
        // here.
        CacheClearRecorder.asked = 0;
    }

    @Test
    public void startShowsStorageBatteryAndRam() throws Exception {
        // Sent before launch so that the sticky broadcast is already waiting when the main screen
        // registers.
        battery(new Intent().putExtra(BatteryManager.EXTRA_LEVEL, 76));
        MainActivity main = launch();

        // From device(): 786432 free blocks of 4096 bytes are 3 GiB free, and 7 of the 10 GiB in
        // use gives 70%.
        assertEquals("3.00 Go available", text(main, R.id.TXTFREE));
        assertEquals("70.00%", text(main, R.id.txt4));
        assertEquals(70, ((ProgressBar) main.findViewById(R.id.progressMem)).getProgress());
        assertEquals("Battery Status 76%", text(main, R.id.txt1));
        // Level 76 falls in the band drawn with b008.
        assertEquals(R.drawable.b008, shadowOf(((ImageView) main.findViewById(R.id.img1)).getDrawable()).getCreatedFromResId());

        TextView ram = main.findViewById(R.id.ramtxt);
        assertEquals("", ram.getText().toString());
        // The RAM text starts empty and is filled later by a timer; 1600 ms of real time lets its
        // first update reach the main looper.
        waitAndIdle(1600);
        assertTrue(ram.getText().toString().endsWith("%"));
        assertTrue(((ProgressBar) main.findViewById(R.id.progressRam)).getProgress() > 0);
        assertEquals("1.5 GB available", text(main, R.id.Ramtxtplace));

        // After destroy, the text is blanked and the test waits again; it staying empty shows that
        // the timer no longer writes to it.
        leave(main);
        ram.setText("");
        waitAndIdle(1200);
        assertEquals("", ram.getText().toString());
    }

    @Test
    public void batteryBandsChangeAtTheirEdges() throws Exception {
        battery(new Intent().putExtra(BatteryManager.EXTRA_LEVEL, 5));
        MainActivity main = launch();
        ImageView image = main.findViewById(R.id.img1);
        TextView text = main.findViewById(R.id.txt1);
        int orange = Color.parseColor("#ea9613");
        int teal = Color.parseColor("#018786");

        // Each row holds a level, the expected drawable and the text colour. 5 and 6 and 40 and 41
        // sit on band edges, the colour turns teal above 40, and 101 checks that a level over 100
        // keeps the top drawable.
        int[][] cases = {{5, R.drawable.b000, orange}, {6, R.drawable.b001, orange},
                {40, R.drawable.b004, orange}, {41, R.drawable.b005, teal}, {101, R.drawable.b005, teal}};
        for (int[] c : cases) {
            battery(new Intent().putExtra(BatteryManager.EXTRA_LEVEL, c[0]));
            assertEquals("Battery Status " + c[0] + "%", text.getText().toString());
            assertEquals("level " + c[0], c[1], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals("level " + c[0], c[2], text.getCurrentTextColor());
        }
    }

    @Test
    public void consentFormIsShownOnlyWithoutStoredConsent() throws Exception {
        String tag = "MainActivity ----- : ";
        launch();
        // With nothing stored, the update reports UNKNOWN, and the test expects the form-opened
        // callback to be logged under the main screen's tag.
        assertTrue(ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals("onConsentFormOpened")));

        ShadowLog.clear();
        // The status is saved in SharedPreferences, so the next launch's update reports
        // NON_PERSONALIZED. The test then expects no form callback, and the status name logged
        // instead.
        ConsentInformation.getInstance(app()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        launch();
        assertFalse(ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith("onConsentForm")));
        assertTrue(ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals("NON_PERSONALIZED")));
    }

    /** Taps a clean button: the dialog shows while the cache clear is asked, and the ad comes adDelay after the tap; leaving takes the dialog along. */
    static void assertCleans(Activity screen, int button, long adDelay, long dialogTime) throws InterruptedException {
        screen.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Stopping 100 ms short of adDelay shows that the ad does not come early; the next idle
        // crosses the mark.
        idle(adDelay - 100);
        assertFalse(adShown());
        idle(100);
        assertTrue(adShown());

        // dialogTime plus 700 ms of real time covers the dialog's timer and the clear made off the
        // main thread before both are checked.
        waitAndIdle(dialogTime + 700);
        assertFalse(dialog.isShowing());
        // Long.MAX_VALUE is the size the app is expected to pass when it asks the system to free
        // storage.
        assertEquals(Long.MAX_VALUE, CacheClearRecorder.asked);

        // A second tap opens a new dialog, and destroying the screen must dismiss it.
        screen.findViewById(button).performClick();
        leave(screen);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cleanClearsCacheUnderDialogThenShowsAd() throws Exception {
        // The main screen's ad is expected 1500 ms after the tap, and its dialog is expected to
        // close within 5500 ms.
        assertCleans(launch(), R.id.mainbutton, 1500, 5500);
    }

    @Test
    public void menuHoldsExit() throws Exception {
        MainActivity main = launch();
        Menu menu = new RoboMenu(main);
        // RoboMenu gives a Menu to inflate into without any toolbar.
        main.onCreateOptionsMenu(menu);
        assertEquals("Exit", menu.findItem(R.id.item1).getTitle().toString());
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        MainActivity main = launch();
        // views[i] must open screens[i]; cast throws ClassCastException if a tile opens the wrong
        // activity.
        int[] views = {R.id.phone_battery, R.id.phone_Storage, R.id.phone_protec, R.id.phone_RAM, R.id.mainbutton2};
        Class<?>[] screens = {battery_activity.class, storage_activity.class, protecActivity.class, RamActivity.class, Deepclean.class};
        for (int i = 0; i < views.length; i++) {
            assertNotNull(screens[i].cast(open(main, views[i])));
        }
    }
}
