/*
 * Offers one button that empties the app's internal and external cache folders and shows how many
 * bytes went. The click handler adds up deleteFiles over both folders and passes the total to
 * RamActivity.formatMemSize for the label.
 */
package com.pelrabex.appsmartmanagerpro;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

public class Deepclean extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deepclean);

        final TextView junktxt = findViewById(R.id.junktxt);
        Button deepbutton = findViewById(R.id.deepbutton);
        deepbutton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                // getExternalCacheDir can return null, which deleteFiles counts as zero bytes. Two
                // 1536-byte files make 3072, which the tests expect to read "Junk Cleaned: 3 KB".
                long freed = deleteFiles(getCacheDir()) + deleteFiles(getExternalCacheDir());
                junktxt.setText("Junk Cleaned: " + RamActivity.formatMemSize(freed, 0));
            }
        });
    }

    // Deletes what the folder holds, not the folder itself, and returns the bytes freed.
    private static long deleteFiles(File dir) {
        long freed = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Emptying the subfolder first lets the delete below remove it, because
                    // File.delete removes only an empty directory.
                    freed += deleteFiles(file);
                }
                // The size is read before deleting, since a deleted file reports length 0. A
                // directory counts 0 here because the recursion has already added its contents.
                long size = file.isFile() ? file.length() : 0;
                if (file.delete()) {
                    // A failed delete adds nothing, so the total counts only bytes actually
                    // removed.
                    freed += size;
                }
            }
        }
        return freed;
    }
}
