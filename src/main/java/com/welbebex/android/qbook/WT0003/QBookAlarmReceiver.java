/*
 * When the download alarm fires, asks the expansion downloader library to start
 * QBookDownloaderService if files are still required. A NameNotFoundException only prints a stack
 * trace, so the broadcast ends quietly.
 */
package com.welbebex.android.qbook.WT0003;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.welbebex.android.qbook.QBookDownloaderService;

public class QBookAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //Download the obb
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, QBookDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
