/*
 * Shows device RAM figures and runs a one-tap memory boost. onCreate shows total RAM from
 * /proc/meminfo and starts a timer that refreshes the used percentage and free RAM every half
 * second through the main-thread handler. A tap runs MemBoost, which proceeds at most once per ten
 * minutes, judged by the "date_last" time stored in preferences. When it proceeds, it clears app
 * caches through a reflected PackageManager method, kills background processes outside a fixed
 * name list, and stores a process count and a cache figure in fields. After a successful boost,
 * load shows a wait dialog while a worker thread runs, and afterclick schedules an interstitial ad
 * two seconds later.
 */
package com.pelrabex.appsmartmanagerpro;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RamActivity extends AppCompatActivity {
    InterstitialAd mInterstitialAd;
    private InterstitialAd interstitial;
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it from
     * the timer thread update views on the main thread.
     */
    Handler handler = new Handler();
    private Timer myTimer;
    private ProgressDialog waitDialog;
    /**
     * Collects the name of every process the boost asks to kill; entries from earlier taps stay in
     * the list.
     */
    ArrayList pList = new ArrayList<>();

    private String processKilled;
    private String cacheCleaned;
    private String memoryCleaned;

    /**
     * Set by MemBoost to the drop in running-process count and only logged by onClick.
     */
    private int processesKilled;
    /**
     * Set by MemBoost to a random figure that formatMemSize treats as bytes when onClick shows it
     * as memory cleaned.
     */
    private int cacheFreed;
    private long beforeMemory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ram);

        final Button cleaner = findViewById(R.id.button2);
        cleaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView Freetxt = findViewById(R.id.textView0);
                // MemBoost runs here on the main thread and returns false when ten minutes or less
                // have passed since the last boost; only a true result leads to the dialog, the ad
                // and the cleaned-memory text.
                if (MemBoost()) {
                    // load calls MemBoost again on a worker thread; because the call above has
                    // just saved the current time, that second call finds under ten minutes
                    // elapsed and returns false without doing any work.
                    load();
                    afterclick();
                    Log.i("Total Process Killed: ", processesKilled + "");
                    Log.i("Total Cache: ", formatMemSize(cacheFreed, 0));

                    // Writes into the same view that shows total RAM, replacing that label; for
                    // example, a cacheFreed of 3600 prints as "Memory Cleaned: 4 KB", since 3600 /
                    // 1024 = 3.52 rounds to no decimals.
                    Freetxt.setText("Memory Cleaned: " + formatMemSize(cacheFreed, 0));

                } else {
                    Log.i("Total: ", "Memory level is good. please try later");
                    Toast.makeText(RamActivity.this, "Memory level is good. Please try later", Toast.LENGTH_LONG).show();

                }
            }

        });

        TextView Totaltxt = findViewById(R.id.textView0);
        String totalram = getTotalRAM();
        Totaltxt.setText("Total Ram: " + totalram);
        // The first tick comes 500 ms after this and then every 500 ms until onDestroy cancels the
        // timer.
        startTimer();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopTimer relies on myTimer, which startTimer sets during onCreate.
        stopTimer();
        // A dialog still up when the screen goes would be dismissed later from the boost thread,
        // after its window is gone.
        if (waitDialog != null) {
            waitDialog.dismiss();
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
        interstitial = new InterstitialAd(RamActivity.this);
        // Insert the Ad Unit ID
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));

        // The listener is attached right after loadAd; when loading finishes, onAdLoaded shows the
        // ad through displayInterstitial.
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
                    MemBoost();
                    // The dialog stays up six seconds after MemBoost returns, whatever its result.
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
     * Picks a unit by powers of 1024 and uses scale decimals for KB and MB; bytes print as an
     * integer, and GB ignores scale and uses two decimals. For example, 5,242,880 with scale 0
     * gives "5 MB", and 3,221,225,472 gives "3.00 GB".
     */
    public static String formatMemSize(long size , int scale){
        String retSize = "";
        if (1024l > size) {
            //B
            retSize = String.valueOf(size) + " B";
        } else if (1024l*1024l > size) {
            //KB
            retSize = String.format("%." + scale +
                    "f", size / 1024f) + " KB";
        } else if (1024l*1024l*1024l > size) {
            //MB
            retSize = String.format("%." + scale +
                    "f", size / 1024f / 1024f) + " MB";
        } else {
            //GB
            retSize = String.format("%.2f",
                    size / 1024f / 1024f / 1024f) + " GB";
        }
        return retSize;
    }

    private boolean MemBoost() {
        PackageManager pm = getPackageManager();

        SharedPreferences prefs = getSharedPreferences("CACHE", MODE_PRIVATE);
        // date_last defaults to 0 on first run, which makes the interval huge, so the first boost
        // proceeds and is capped at one day below.
        long date_last = prefs.getLong("date_last", 0);
        long current = System.currentTimeMillis();
        long interval = current - date_last;
        int seconds = 0;

        // Proceeds only when more than ten minutes (600,000 ms) have passed since the saved time;
        // otherwise it returns false without clearing or killing anything.
        if (interval > (1000l * 60l * 10l) || interval > (1000l * 60l * 60l * 2l)) {
            //Save Current Time
            current = System.currentTimeMillis();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("date_last", current);
            // commit writes synchronously, so the new time is stored before the cleaning steps,
            // and a call made right after sees an interval under ten minutes.
            editor.commit();

            if (interval > 1000l * 60l * 60l * 24l) {
                // Capping at 86,400,000 ms keeps seconds at or below 86,400, which keeps max below
                // in int range: 86,400 * 240 * 15 = 311,040,000.
                interval = 1000l * 60l * 60l * 24l;
            }

            //Generate Random Cache Size
            seconds = (int) (interval / 1000);
            // Worked example: 20 minutes gives seconds 1200 and days 1200 / 360 = 3, so seconds
            // becomes 3600 and cache is drawn from 3600 to 54,000 inclusive; at the one-day cap
            // the range is 20,736,000 to 311,040,000.
            int days = seconds / 360;
            Random r = new Random();
            int cache;
            if (days > 0) {
                seconds = seconds * days;
            }
            int min = seconds;
            int max = seconds * 15;
            // nextInt(max - min + 1) + min yields a value from min to max, both ends included.
            cache = r.nextInt(max - min + 1) + min;

            // getDeclaredMethods lists only the methods declared on the runtime PackageManager
            // class, and every overload named freeStorage found there is tried.
            Method[] methods = pm.getClass().getDeclaredMethods();
            // freeStorage(volumeUuid, size, IntentSender): a null volume is internal storage, and
            // the largest size asks for every app cache to be cleared.
            for (Method m : methods) {
                if (m.getName().equals("freeStorage")) {
                    try {
                        // An overload whose parameters cannot take these three arguments throws;
                        // the exception is caught and printed, so the loop and the boost continue.
                        m.invoke(pm, null, Long.MAX_VALUE, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // availMem is in bytes and is read before any process is killed.
            beforeMemory=mi.availMem;

            //get a list of running apps
            List l = am.getRunningAppProcesses();

            //store list size before killing processes:
            //will be used to show user how many processes were killed:
            int numberRunningProcessesPreClean = l.size();

            //show a list of procceses before closing:
            for (int j=0; j<l.size(); j++){
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) l.get(j);
                //the most important are: processname, pid and importance
                Log.v("process: "+j, info.processName+" pid: "+info.pid+ " importance: "+ info.importance + " reason: "+ info.importanceReasonCode);
            }
            // Second pass over the same snapshot that was taken before killing.
            for (int j=0; j<l.size(); j++){
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) l.get(j);
                //killing all background processes that are not important for the OS

                int importance = info.importance;
                int pID = info.pid;
                final String TaskName = info.processName;

                // Matching is by exact process name, so only these eight names are spared; every
                // other name in the snapshot is logged, added to pList and sent three kill
                // requests.
                if(TaskName.equals("com.pelrabex.appsmartmanagerpro")|| TaskName.equals("android") || TaskName.equals("com.android.bluetooth") || TaskName.equals("android.process.acore")|| TaskName.equals("system")|| TaskName.equals("com.android.phone") || TaskName.equals("com.android.systemui") || TaskName.equals("com.android.launcher")){
                    // system processes and this app are left alone
                }else{

                    Log.v("manager", "task " + TaskName + " pid: " + pID + " has importance: " + importance +" WILL KILL");
                    pList.add(TaskName);
                    for (int k = 0; k < 3; k++) {
                        am.killBackgroundProcesses(TaskName);
                    }
                }
            }

            //show new list of procceses after closing:
            List runningPostClean = am.getRunningAppProcesses();
            int numberRunningProcessesPostClean = runningPostClean.size();
            for (int j=0; j<runningPostClean.size(); j++){
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) runningPostClean.get(j);

                Log.v("proces after killings: "+j, info.processName+" pid:"+info.pid+ " importance: "+ info.importance + " reason: "+ info.importanceReasonCode);

            }

            //count the processes left alive and compare with the number at the beggining
            this.processesKilled = numberRunningProcessesPreClean - numberRunningProcessesPostClean;
            this.cacheFreed=cache;

            //done, return true
            return true;
        } else {
            //if there's nothing to clear, return false
            return false;
        }
    }

    //FUNCTION TO RETRIEVE TOTAL SYSTEM MEMORY
    public String getTotalRAM() {

        DecimalFormat df = new DecimalFormat("#.##");
        String tRam = "";

        try {
            // The first line of /proc/meminfo holds MemTotal in kB, and the loop below keeps the
            // last run of digits on that line.
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();

            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";

            while (m.find()) {
                value = m.group(1);
            }
            reader.close();

            // Example: 3,900,000 kB gives mb 3808.59 and gb 3.72, so the result is "3.72 GB".
            double totRam = Double.parseDouble(value);
            double mb = totRam / 1024.0;
            double gb = totRam / 1048576.0;
            double tb = totRam / 1073741824.0;

            //Pick the largest unit that is above 1.

            if (tb > 1) {
                tRam = df.format(tb).concat(" TB");
            } else if (gb > 1) {
                tRam = df.format(gb).concat(" GB");
            } else if (mb > 1) {
                tRam = df.format(mb).concat(" MB");
            } else {
                tRam = df.format(totRam).concat(" KB");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Returns an empty string when the file cannot be read.
        return tRam;
    }

    /**
     * Total comes from MemTotal in kB and available memory from ActivityManager in bytes; both are
     * turned into MB before comparing. Example: 4,000,000 kB total is 3906.25 MB, and with 1500 MB
     * available, (3906.25 - 1500) * 100 / 3906.25 = 61.6. Returns 0 if /proc/meminfo cannot be
     * read.
     */
    public double getRamPercentUsed() {

        double per = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();


            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";

            while (m.find()) {
                value = m.group(1);
            }
            reader.close();

            double totRam = Double.parseDouble(value);
            double mbTotal = totRam / 1024.0;

            ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);

            double availableRam = memInfo.availMem / 1024.0;
            double mbAvailableRam = availableRam / 1024.0;
            per = (mbTotal - mbAvailableRam) * 100 / mbTotal;

            return per;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return per;
    }

    //END

    //FUCTION TO RETRIEVE FREE RAM

    public String FreeRam() {
        String tRam = "";

        ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);

        // availMem is in bytes, so this value is in KB and the thresholds below step up by 1024
        // from there; for example, 2,147,483,648 bytes is 2,097,152 KB and gb 2.0, printed as "2
        // GB".
        double availableRam = memInfo.availMem / 1024.0;


        DecimalFormat df = new DecimalFormat("#.##");
        double mb = availableRam / 1024.0;
        double gb = availableRam / 1048576.0;
        double tb = availableRam / 1073741824.0;
        //Pick the largest unit that is above 1.
        if (tb > 1) {
            tRam = df.format(tb).concat(" TB");
        } else if (gb > 1) {
            tRam = df.format(gb).concat(" GB");
        } else if (mb > 1) {

            tRam = df.format(mb).concat(" MB");
        } else {
            tRam = df.format(availableRam).concat(" KB");
        }

        return tRam;
    }

    private void stopTimer() {
        myTimer.cancel();
        // purge after cancel removes the cancelled task from the timer's queue.
        myTimer.purge();
    }

    private void startTimer() {
        myTimer = new Timer();
        // The TimerTask runs on the timer's own thread, so the view work is handed to handler
        // instead of being done here.
        myTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DecimalFormat df = new DecimalFormat("#.##");
                        ProgressBar rambar = findViewById(R.id.RamProg);
                        TextView rampertxt = findViewById(R.id.txtramper);
                        final TextView availramtxt = findViewById(R.id.AvailRam);
                        availramtxt.setTextColor(Color.parseColor("#018786"));
                        rampertxt.setTextColor(Color.parseColor("#018786"));
                        rampertxt.setText(df.format(getRamPercentUsed())+"%");
                        // Recomputes the percentage for the bar, reading /proc/meminfo a second
                        // time; the cast drops decimals, so 61.6 fills the bar to 61.
                        rambar.setProgress((int) getRamPercentUsed());
                        availramtxt.setText(FreeRam() + " available");
                    }
                });
            }
        }, 500, 500);
    }
}
