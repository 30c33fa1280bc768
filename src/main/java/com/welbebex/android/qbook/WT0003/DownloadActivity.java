package com.welbebex.android.qbook.WT0003;

import android.os.Bundle;

import com.welbebex.android.qbook.activities.QBookSplashActivity;

/**
 * The app's launcher. All download and install behaviour comes from QBookSplashActivity; this
 * subclass names the activities it works with.
 */
public class DownloadActivity extends QBookSplashActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Class<?> getDownloadActivityClass() {
        return DownloadActivity.class;
    }

    @Override
    protected Class<?> getMainActivityClass() {
        return MainActivity.class;
    }
}
