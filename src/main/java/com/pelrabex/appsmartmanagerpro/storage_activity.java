/*
 * Shows internal data-partition usage and offers a cache clean. onCreate reads StatFs figures for
 * the data directory once and fills the percentage, bar, free and total labels in gigabytes. The
 * clean button shows a wait dialog while a worker thread asks PackageManager, through the
 * reflected freeStorageAndNotify method, to free as much cache as it can. It then schedules an
 * interstitial ad two seconds later.
 */
package com.pelrabex.appsmartmanagerpro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class storage_activity extends AppCompatActivity {
    InterstitialAd mInterstitialAd;
    private InterstitialAd interstitial;
    Handler handler = new Handler();
    private ProgressDialog waitDialog;
    /**
     * Passed to freeStorageAndNotify as the amount to free.
     */
    private static final long CACHE_APP = Long.MAX_VALUE;
    /**
     * Created by the first clearCache call and reused on later calls.
     */
    private CachePackageDataObserver mClearCacheObserver;

    Context context;

    int count = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_activity);

        TextView strsize1 = findViewById(R.id.txtsrgPer);
        ProgressBar strbar = findViewById(R.id.strgProgB);
        TextView strfree = findViewById(R.id.Availstrg);
        TextView strtotal = findViewById(R.id.Totalstrg);

        // All three values are in GB with two decimals; for example, a 50 GB total shows "50.00".
        String strsize = String.format("%.02f", UsedPercentageCalc());
        String strfre = String.format("%.02f", getInternalFreeSpace());
        String strtot = String.format("%.02f", getInternalStorageSpace());

        strtotal.setText("Total: " + strtot + " Go (+ System size)");
        strfree.setText(strfre + " Go available");

        strsize1.setText(strsize + "%");
        // Reads StatFs again, and the cast drops decimals, so 73.9 fills the bar to 73.
        strbar.setProgress((int) UsedPercentageCalc());

        final Button cleanbutton = findViewById(R.id.clnstrg);

        cleanbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from load or afterclick is caught and ignored, so a failed tap
                // leaves the screen as it was.
                try{

                    load();
                    afterclick();

                }
                catch (Exception e){

                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still up when the screen goes would be dismissed later from the clean thread,
        // after its window is gone.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    public static double getInternalStorageSpace() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Bytes are cut to whole megabytes by integer division before the final / 1024 gives GB;
        // for example, 13,107,200 blocks of 4096 bytes is 53,687,091,200 bytes, 51,200 MB, and so
        // 50.0.
        return ((totalBlocks * blockSize / (1024 * 1024))) / 1024.;
    }

    public static double getInternalFreeSpace() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The same whole-MB cut applies, so a remainder of under 1 MB of free space is dropped.
        return ((availableBlocks * blockSize) / (1024 * 1024)) / 1024.;
    }

    public static double getInternalUsedSpace() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        // Each term is cut to whole MB separately before subtracting, then divided into GB.
        return ((totalBlocks * blockSize / (1024 * 1024)) - (availableBlocks * blockSize / (1024 * 1024))) / 1024.;
    }

    public double UsedPercentageCalc() {
        double usedSpace = getInternalUsedSpace();
        double totalSpace = getInternalStorageSpace();

        // Example: 37 GB used of 50 GB gives 74.0.
        return usedSpace * 100 / totalSpace;
    }




    void clearCache() {
        // We have no idea what size the cache is, but obviously we want to clear
        // it all, so ask for as much as possible.
        if (mClearCacheObserver == null) {
            mClearCacheObserver = new CachePackageDataObserver();
        }
        PackageManager mPM = getPackageManager();
        Class[] paramTypes = {long.class, IPackageDataObserver.class};
        try {
            // getMethod finds public methods, inherited ones included, that take exactly a long
            // and an IPackageDataObserver; if none exists, NoSuchMethodException is printed and
            // nothing is cleared.
            Method m = mPM.getClass().getMethod("freeStorageAndNotify", paramTypes);
            try {
                // The observer's callback is empty, so the outcome of the request is not acted on.
                m.invoke(mPM, CACHE_APP, mClearCacheObserver);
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

    public void load() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please wait");
        pd.show();
        // Kept so onDestroy can dismiss the dialog if the activity ends first.
        waitDialog = pd;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    clearCache();
                    // The dialog stays up six seconds after clearCache returns, without waiting
                    // for the observer callback.
                    sleep(6 * 1000);
                    if (pd.isShowing()) {
                        pd.dismiss();

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Receives the completion callback from freeStorageAndNotify; onRemoveCompleted ignores both
     * the package name and the success flag.
     */
    static class CachePackageDataObserver extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) {
        }
    }


    public void afterclick() {
        // Bound to the main looper so the ad is built on the main thread two seconds after the
        // tap.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    loadAD();
            }
        }, 2000);

    }

    private void loadAD() {

        AdRequest adRequest = new AdRequest.Builder().build();

        // A fresh ad object replaces the field on every call, so displayInterstitial checks the
        // most recent one.
        interstitial = new InterstitialAd(storage_activity.this);
        // Insert the Ad Unit ID
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));

        // The listener is attached right after loadAd; when loading finishes, onAdLoaded shows the
        // ad.
        interstitial.loadAd(adRequest);
        // Prepare an Interstitial Ad Listener
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Call displayInterstitial() function
                displayInterstitial();
            }
        });
    }
    public void displayInterstitial() {
        // Shows the ad only once it has loaded; a call before that does nothing.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

}
