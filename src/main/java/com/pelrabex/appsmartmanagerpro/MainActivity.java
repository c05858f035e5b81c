/*
 * Shows a device dashboard with the battery level, internal storage use and RAM use, and runs a
 * one-tap cache clean followed by an interstitial ad. Battery text and image come from a receiver
 * that is registered in onCreate. Storage figures are computed once at creation, while RAM figures
 * are refreshed every second by a Timer whose task hops to the main thread through the shared
 * handler. The clean button shows a wait dialog, frees cache on a worker thread and, 1.5 s later,
 * starts an ad load that shows itself once loaded. onDestroy undoes onCreate's setup by
 * unregistering the receiver, cancelling the timer and dismissing any dialog still up.
 */
package com.pelrabex.appsmartmanagerpro;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("Registered")
public class MainActivity extends AppCompatActivity {
    InterstitialAd mInterstitialAd;
    /**
     * Replaced by a new instance on every loadAD call, so displayInterstitial always checks the
     * most recent ad.
     */
    private InterstitialAd interstitial;
    /**
     * Assigned only in the UNKNOWN consent branch for requests in or possibly in the EEA, so it
     * can still be null when showform runs.
     */
    ConsentForm form;

    /**
     * Built while the activity is constructed on the main thread, so it is bound to the main
     * looper and lets the timer task touch views safely.
     */
    Handler handler = new Handler();
    /**
     * Created by startTimer and read by stopTimer, so stopTimer relies on startTimer having run
     * first.
     */
    private Timer timer;
    /**
     * Holds the latest clean dialog so onDestroy can reach it after loadclean has returned.
     */
    private ProgressDialog waitDialog;
    private Context context;
    /**
     * Created lazily on the first clean and reused by every later one.
     */
    private storage_activity.CachePackageDataObserver mClearCacheObserver;
    /**
     * Passed to freeStorageAndNotify as the requested number of bytes to free.
     */
    private static final long CACHE_APP = Long.MAX_VALUE;
    private static final String TAG = "MainActivity ----- : ";

    @SuppressWarnings("deprecation")
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Battery-changed broadcasts are sticky, so the receiver fires almost at once with the
        // current level instead of waiting for the next change.
        registerReceiver(this.mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        LinearLayout battarydetail = findViewById(R.id.phone_battery);
        LinearLayout storage = findViewById(R.id.phone_Storage);
        LinearLayout ram = findViewById(R.id.phone_RAM);
        LinearLayout protect = findViewById(R.id.phone_protec);
        TextView percentusedram = findViewById(R.id.txt4);
        TextView free = findViewById(R.id.TXTFREE);
        TextView used = findViewById(R.id.txt5);

        ProgressBar progressBar = findViewById(R.id.progressMem);

        // Storage values are read only here, so they stay fixed until the activity is recreated.
        String freespace = String.format("%.02f", (getInternalFreeSpace()));
        String percentageused = String.format("%.02f", (UsedPercentageCalc()));
        percentusedram.setText(percentageused + "%");
        free.setText(freespace + " Go available");
        free.setTextColor(Color.parseColor("#018786"));
        // The cast truncates, so 73.78 % fills the bar to 73.
        progressBar.setProgress((int) UsedPercentageCalc());


        String[] publisherIds = {"pub-0000000000000000"};
        ConsentInformation consentInformation = ConsentInformation.getInstance(MainActivity.this);
        // The result arrives asynchronously, so the rest of onCreate goes on without waiting for
        // it.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.

                Log.d(TAG, "onConsentInfoUpdated");

                switch (consentStatus) {
                    case UNKNOWN:
                        Log.d(TAG, "UNKNOWN");
                        // A form is shown only when the status is UNKNOWN and the request may come
                        // from the EEA; otherwise the status is simply set to PERSONALIZED.
                        if (ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()) {
                            // If the URL cannot be parsed, the form is still built with a null
                            // URL.
                            URL privacyUrl = null;
                            try {
                                privacyUrl = new URL("https://www.your.com/privacyurl");
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            // The form offers both the personalized and the non-personalized
                            // option, and it is shown from onConsentFormLoaded, which runs after
                            // load finishes.
                            form = new ConsentForm.Builder(MainActivity.this, privacyUrl)
                                    .withListener(new ConsentFormListener() {
                                        @Override
                                        public void onConsentFormLoaded() {
                                            // Consent form loaded successfully.

                                            Log.d(TAG, "onConsentFormLoaded");
                                            //consent form available for displaying
                                            showform();
                                        }

                                        @Override
                                        public void onConsentFormOpened() {
                                            // Consent form was displayed.

                                            Log.d(TAG, "onConsentFormOpened");

                                        }

                                        @Override
                                        public void onConsentFormClosed(
                                                ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                                            // Consent form was closed.

                                            Log.d(TAG, "onConsentFormClosed");
                                        }

                                        @Override
                                        public void onConsentFormError(String errorDescription) {
                                            // Consent form error.

                                            Log.d(TAG, "onConsentFormError");
                                            Log.d(TAG, errorDescription);

                                        }
                                    })
                                    .withPersonalizedAdsOption()
                                    .withNonPersonalizedAdsOption()
                                    .build();
                            // Loading is asynchronous; nothing appears until the listener's loaded
                            // callback calls showform.
                            form.load();
                        } else {
                            Log.d(TAG, "PERSONALIZED else");
                            //request location is outside the EEA
                            //ads requests can include personal information

                            ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                        }
                        break;
                    case NON_PERSONALIZED:
                        Log.d(TAG, "NON_PERSONALIZED");

                        //user prefers to NOT receive personalized ads
                        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        break;
                    case PERSONALIZED:
                        Log.d(TAG, "PERSONALIZED");

                        //user prefers to receive personalized ads
                        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.

                Log.d(TAG, "onFailedToUpdateConsentInfo");
                Log.d(TAG, errorDescription);

            }
        });

        used.setTextColor(Color.parseColor("#018786"));
        percentusedram.setTextColor(Color.parseColor("#018786"));

        // Started after the views are inflated, because each tick looks up the RAM views by id.
        startTimer();

        // Every launcher listener swallows any exception, so a screen that fails to start leaves
        // the dashboard as it was, with no message.
        battarydetail.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) { try {Intent battarydetailintent = new Intent(v.getContext(), battery_activity.class);
            v.getContext().startActivity(battarydetailintent);

        } catch (Exception ignored) { } } });
        storage.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) { try {Intent storage = new Intent(v.getContext(), storage_activity.class);
            v.getContext().startActivity(storage);
        } catch (Exception ignored) { } } });
        protect.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) {
            try {
                Intent protecintent = new Intent(v.getContext(), protecActivity.class);
                v.getContext().startActivity(protecintent);
            } catch (Exception ignored) {
            }
        }
        });
        ram.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) {
            try {
                Intent deramintent = new Intent(v.getContext(), RamActivity.class);
                v.getContext().startActivity(deramintent);
            } catch (Exception ignored) {
            }
        }
        });
        Button cleanbutton = findViewById(R.id.mainbutton);
        cleanbutton.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) {
            try {
                // loadclean returns right after starting its thread, so afterclick's 1.5 s delay
                // counts from the tap, while the 5.5 s wait dialog is still showing.
                loadclean();
                afterclick();
            } catch (Exception ignored) {
            }
        }
        });
        Button cleanbuttondeep = findViewById(R.id.mainbutton2);
        cleanbuttondeep.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) {
            try {
                Intent deep = new Intent(v.getContext(), Deepclean.class);
                v.getContext().startActivity(deep);

            } catch (Exception ignored) {
            }
        }
        });

    }


    public void afterclick() {

        // Posted to the main looper so the ad object is created and loaded on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              loadAD();

            }
        }, 1500);

    }

    private void loadAD() {

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        interstitial.loadAd(adRequest);

        // The listener is set after loadAd is called; onAdLoaded then shows the ad as soon as it
        // is ready.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                displayInterstitial();
            }
        });

    }

    public void displayInterstitial() {

        // Guards against showing an ad that has not finished loading.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }

    }

    private void showform() {
        if (form != null) {
            Log.d(TAG, "show ok");
            form.show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item1) {
            // Ends the whole process at once instead of finishing the activity, so onDestroy does
            // not run first.
            System.exit(0);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up its views on every broadcast, so it relies on setContentView having run before it
     * is registered.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            TextView batteryTxt = findViewById(R.id.txt1);
            // The level falls back to 0 when the extra is missing and is shown as a percentage
            // without being scaled.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            Log.e("test", level + "%");
            batteryTxt.setText("Battery Status " + level + "%");
            ImageView imghealth = findViewById(R.id.img1);

            // Picks one of eleven images in steps of 10, with 0 to 5 in the lowest band; a level
            // of 0 to 40 gets the warning color and 41 to 100 the other color. A level outside 0
            // to 100 matches no branch, so the previous image and color remain.
            if (level >= 0 && level <= 5) {
                imghealth.setImageResource(R.drawable.b000);

                batteryTxt.setTextColor(Color.parseColor("#ea9613"));
            } else if (level > 5 && level <= 10) {
                imghealth.setImageResource(R.drawable.b001);

                batteryTxt.setTextColor(Color.parseColor("#ea9613"));
            } else if (level > 10 && level <= 20) {
                imghealth.setImageResource(R.drawable.b002);

                batteryTxt.setTextColor(Color.parseColor("#ea9613"));
            } else if (level > 20 && level <= 30) {
                imghealth.setImageResource(R.drawable.b003);

                batteryTxt.setTextColor(Color.parseColor("#ea9613"));
            } else if (level > 30 && level <= 40) {
                imghealth.setImageResource(R.drawable.b004);

                batteryTxt.setTextColor(Color.parseColor("#ea9613"));
            } else if (level > 40 && level <= 50) {
                imghealth.setImageResource(R.drawable.b005);

                batteryTxt.setTextColor(Color.parseColor("#018786"));
            } else if (level > 50 && level <= 60) {
                imghealth.setImageResource(R.drawable.b006);

                batteryTxt.setTextColor(Color.parseColor("#018786"));
            } else if (level > 60 && level <= 70) {
                imghealth.setImageResource(R.drawable.b007);

                batteryTxt.setTextColor(Color.parseColor("#018786"));
            } else if (level > 70 && level <= 80) {
                imghealth.setImageResource(R.drawable.b008);

                batteryTxt.setTextColor(Color.parseColor("#018786"));
            } else if (level > 80 && level <= 90) {
                imghealth.setImageResource(R.drawable.b009);

                batteryTxt.setTextColor(Color.parseColor("#018786"));
            } else if (level > 90 && level <= 100) {
                imghealth.setImageResource(R.drawable.b010);

                batteryTxt.setTextColor(Color.parseColor("#018786"));
            }

        }
    };

    public static double getInternalStorageSpace() {

        // All three storage helpers measure the filesystem that holds the data directory.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        // Bytes are turned into whole MiB by integer division, and the remainder is dropped before
        // the conversion to GiB; for example 1,000,000 blocks of 4096 bytes give 3906 MiB, which
        // is about 3.81.
        long Total = ((long) statFs.getBlockCount() * statFs.getBlockSize()) / 1048576;

        return Total / 1024.0;
    }

    public static double getInternalFreeSpace() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        // Counts only the blocks available to apps, and is truncated to whole MiB the same way as
        // the total.
        long Free = ((long) statFs.getAvailableBlocks() * statFs.getBlockSize()) / 1048576;

        return Free / 1024.0;
    }

    public static double getInternalUsedSpace() {

        StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        long Total = ((long) statFs.getBlockCount() * statFs.getBlockSize()) / 1048576;
        long Free = ((long) statFs.getAvailableBlocks() * statFs.getBlockSize()) / 1048576;
        // Each side is truncated to whole MiB first, so the result can differ slightly from the
        // true used space.
        return Total / 1024.0 - Free / 1024.0;
    }

    public double UsedPercentageCalc() {
        double UsedCalc = getInternalUsedSpace();
        double TotalCalc = getInternalStorageSpace();
        // For example, a total of 3.81 with 1.0 free gives 2.81 used, which is about 73.78 %; a
        // total of 0 would give NaN.
        return UsedCalc * 100 / TotalCalc;
    }

    private void stopTimer() {

        // Cancel stops future runs, and purge drops the cancelled tasks from the timer's queue.
        timer.cancel();
        timer.purge();
    }

    private void startTimer() {

        timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so all view updates are posted to the
                // main-thread handler.
                handler.post(new Runnable() {
                    public void run() {
                        DecimalFormat perc = new DecimalFormat("#.##");
                        ProgressBar progressBar = findViewById(R.id.progressRam);
                        TextView progNumber = findViewById(R.id.ramtxt);
                        TextView placeRam = findViewById(R.id.Ramtxtplace);
                        placeRam.setTextColor(Color.parseColor("#018786"));
                        progNumber.setTextColor(Color.parseColor("#018786"));
                        // #.## prints at most two decimals and drops trailing zeros, so 73.20
                        // shows as 73.2.
                        progNumber.setText(perc.format(getRamPercentUsed()) + "%");
                        progressBar.setProgress((int) getRamPercentUsed());
                        placeRam.setText(FreeRam() + " available");

                    }
                });

            }
        };
        // The first refresh comes 1 s after start and then repeats every 1 s. onDestroy cancels
        // this timer through stopTimer().
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBatInfoReceiver);
        stopTimer();
        // A dialog still up when the screen goes would be dismissed later from the clean thread,
        // after its window is gone.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    public String getTotalRAM() {
        DecimalFormat twoPlaces = new DecimalFormat("#.##");

        String tRam = "";
        RandomAccessFile reader;
        String load;
        double totRam = 0;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();
            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            // Only the last run of digits on the first meminfo line is kept, which for a line such
            // as "MemTotal: 3915852 kB" is 3915852.
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();

            // /proc/meminfo reports the total in kB
            totRam = Double.parseDouble(value);

            double kb = totRam;
            double mb = totRam / (1024.0);
            double gb = totRam / (1024.0 * 1024.0);
            double tb = totRam / (1024.0 * 1024.0 * 1024.0);

            // Each unit needs a value strictly above 1, so 3915852 kB gives 3.73 GB, while exactly
            // 1048576 kB gives 1024 MB rather than 1 GB.
            if (tb > 1) {
                tRam = twoPlaces.format(tb).concat(" TB");
            } else if (gb > 1) {
                tRam = twoPlaces.format(gb).concat(" GB");
            } else if (mb > 1) {
                tRam = twoPlaces.format(mb).concat(" MB");
            } else {
                tRam = twoPlaces.format(kb).concat(" KB");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return tRam;
    }

    public double getRamPercentUsed() {
        RandomAccessFile reader;
        String load;
        double totRam = 0;
        double avaRam;

        try {
            // Total RAM comes from the kernel file while free RAM comes from ActivityManager, and
            // both are brought to MiB before they are compared.
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();
            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();
            totRam = Double.parseDouble(value);
            totRam = totRam / 1024.0;
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            avaRam = mi.availMem;
        } catch (IOException ex) {
            ex.printStackTrace();
            // Returning 0 makes the RAM bar and text read 0 % when the file cannot be read.
            return 0;
        }

        // For example, 3915852 kB is 3824.07 MiB in total; with 1 GiB available that is 1024 MiB,
        // so the result is (3824.07 − 1024) × 100 / 3824.07, about 73.22 %.
        return (totRam - (avaRam / 1024.0 / 1024.0)) * 100 / totRam;
    }

    public String FreeRam() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        double availableMegs = mi.availMem;

        // availMem is in bytes, so after this division the value is in KiB and the names below
        // step up from there.
        availableMegs = availableMegs / 1024.0;
        double kb = availableMegs;
        DecimalFormat twoPlaces = new DecimalFormat("#.##");
        double mb = availableMegs / 1024.0;
        double gb = availableMegs / (1024.0 * 1024.0);
        double tb = availableMegs / (1024.0 * 1024.0 * 1024.0);

        // For example, 1,610,612,736 bytes becomes 1572864 KiB, then 1536 MiB, then exactly 1.5
        // GiB, which is above 1, so the result is "1.5 GB".
        if (tb > 1) {
            return twoPlaces.format(tb).concat(" TB");
        } else if (gb > 1) {
            return twoPlaces.format(gb).concat(" GB");
        } else if (mb > 1) {
            return twoPlaces.format(mb).concat(" MB");
        } else {
            return twoPlaces.format(kb).concat(" KB");
        }

    }


    public void loadclean() {

        // Shown on the UI thread before the worker starts, so the user sees it while cache freeing
        // runs.
        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("Please wait");
        progressDialog.show();
        // Only the latest dialog is kept; a second tap replaces the reference to the first.
        waitDialog = progressDialog;

        Thread thread = new Thread() {
            public void run() {
                super.run();
                {

                    try {
                        clearCache();
                        // The dialog stays up for a fixed 5.5 s after the freeing call returns; if
                        // the thread is interrupted during the wait, the dialog is left showing.
                        sleep(5500);


                        // The check skips dismissing a dialog that onDestroy has already closed.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                }
            }
        };
        thread.start();


    }

    void clearCache() {
        // Checked on each call, so only one observer instance is ever created for this activity.
        if (mClearCacheObserver == null) {
            mClearCacheObserver = new storage_activity.CachePackageDataObserver();
        }
        PackageManager packageManager = getPackageManager();
        long size = CACHE_APP;
        Class[] cls = {long.class, IPackageDataObserver.class};
        Object[] para = {size, mClearCacheObserver};
        try {
            // hidden API, reached through reflection
            Method mMethodFreeStorage = packageManager.getClass().getMethod("freeStorageAndNotify",

                    cls);
            try {
                // The call gets the requested size and the shared observer; any failure to find or
                // invoke the method is only printed, so the clean flow still goes on to the dialog
                // wait and the ad.
                mMethodFreeStorage.invoke(packageManager, para);
            } catch (IllegalArgumentException e) {

                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

}
