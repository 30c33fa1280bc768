package com.welbebex.android.qbook;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.welbebex.android.qbook.WT0003.QBookAlarmReceiver;

/**
 * Downloads the app's .obb expansion files if it has any
 */
public class QBookDownloaderService extends DownloaderService {
	// You must use the public key belonging to your publisher account
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// You should also modify this salt
	public static final byte[] SALT = new byte[] {
		0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0
    };

    /**
     * The value returned is always the BASE64_PUBLIC_KEY constant. The meta-data value is only
     * logged.
     */
    @Override
    public String getPublicKey(){
    	try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String publicKey = ai.metaData.getString("PublicKey");
			Log.i("DownloaderService", "UsingKey: " + publicKey);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

    	// TODO: This needs to be set to the PublicKey of the account if you want it to be used for your app
    	return BASE64_PUBLIC_KEY;
    }
    
	@Override
	public byte[] getSALT() {
		return SALT;
	}

	/**
	 * The downloader sends its scheduled alarms to this receiver class.
	 */
	@Override
	public String getAlarmReceiverClassName() {
		return QBookAlarmReceiver.class.getName();
	}
}
