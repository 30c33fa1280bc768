package com.welbebex.android.qbook.WT0003;

import android.os.Bundle;

import com.welbebex.android.qbook.activities.QBookDownloadActivity;

/**
 * All download behaviour comes from QBookDownloadActivity. This subclass only gives the class a
 * place in this package.
 */
public class DownloadActivity extends QBookDownloadActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
