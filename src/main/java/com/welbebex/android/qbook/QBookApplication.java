package com.welbebex.android.qbook;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.kiwadigital.android.qbook.R;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Hashtable;

/**
 * An application that provides methods to access a simple event bus
 */
public class QBookApplication extends MultiDexApplication{
	
	//The component for sending event to decoupled classes
	static private Bus mEventBus;
	
	static private ConfigManager mConfigManager;

	//Manages storing and getting custom data generically. Yay for decoupling.
	static private final Hashtable<String, Object> attibutes = new Hashtable<String, Object>();

    //A reference to the current Activity available for use by all classes
    private static Activity mCurrentActivity = null;
	
	/**
	 * Null until onCreate has run.
	 */
	static public Bus getEventBus() {
		return QBookApplication.mEventBus;
	}
	
	static public ConfigManager getConfigManager(){
		return QBookApplication.mConfigManager;
	}
	
	/**
	 * Add an object to app wide storage using the supplied key
	 * @param key the attribute key
	 * @param value the attribute value
	 */
	public void addAttribute(String key, Object value){
		// Hashtable throws NullPointerException on a null key or value. An existing key is
		// overwritten.
		attibutes.put(key, value);
	}
	
	/**
	 * Get the requested item from app wide storage
	 * @param key the attribute key
	 * @return the attribute value
	 */
	public Object getAttribute(String key){
		// Returns null when the key was never added.
		return attibutes.get(key);
	}
	
	/**
	 * Builds the bus and the config manager before any activity starts, so the static getters
	 * return non-null after this. ThreadEnforcer.ANY lets the bus be used from any thread.
	 */
	@Override
	public void onCreate(){
		super.onCreate();
		
		//Setup the eventBus
		QBookApplication.mEventBus = new Bus(ThreadEnforcer.ANY);
		
		//Create the config manager
		QBookApplication.mConfigManager = ConfigManager.GetInstance(getApplicationContext());

        //Enable capture uncaught exceptions
        String flurryKey = getString(R.string.FlurryKey);
        // Analytics and crash capture start only when a non-empty key is configured.
        if (flurryKey != null && !flurryKey.isEmpty()) {
            // withContinueSessionMillis(10) means a return after more than 10 ms starts a new
            // session.
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withCaptureUncaughtExceptions(true)
                    .withContinueSessionMillis(10)
                    .withLogEnabled(true)
                    .withLogLevel(Log.VERBOSE)
                    .build(this, flurryKey);
        }
	}

    /**
     * Get the currently active activity for use by other classes.
     * @return The currently active activity.
     */
    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Set the currently active activity for use by other classes.
     * @param currentActivity What is now the currently active activity.
     */
    public static void setCurrentActivity(Activity currentActivity) {
        // Keeps whatever activity was last set until it is replaced.
        mCurrentActivity = currentActivity;
    }

}
