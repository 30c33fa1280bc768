package com.welbebex.android.qbook.WT0003;

import com.welbebex.android.qbook.QBookApplication;
import com.onesignal.OneSignal;

/**
 * An application that provides methods to access some common classes
 */
public class QBookAppApplication extends QBookApplication {

	@Override
	public void onCreate(){
		// Runs first, so the bus, config manager and Flurry are set up before OneSignal.
		super.onCreate();

		// Init OneSignal only once the placeholder ids have been replaced
        String onesignal_app_id = "OneSignalAppIdReplace";
        String onesignal_google_project_number = "OneSignalGoogleProjectNumberReplace";
        // The check uses prefixes, so any value that starts with OneSignalAppId or
        // OneSignalGoogleProjectNumber also counts as unset. Both must differ for init to run.
        if (!(onesignal_app_id.startsWith("OneSignalAppId") || onesignal_google_project_number.startsWith("OneSignalGoogleProjectNumber"))){
            OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        }



    }
}
