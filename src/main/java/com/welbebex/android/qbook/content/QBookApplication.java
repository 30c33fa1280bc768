/*
 * Application subclass that keeps process-wide state in statics: a synchronized Hashtable of named
 * attributes and the current activity.
 */
package com.welbebex.android.qbook.content;

import android.app.Activity;
import android.app.Application;

import java.util.Hashtable;

public class QBookApplication extends Application {

    /**
     * Static, so the instance methods of every instance share one table; Hashtable rejects null
     * keys and values with a NullPointerException.
     */
    private static final  Hashtable<String, Object> attibutes = new Hashtable<String, Object>();
    private static Activity mCurrentActivity = null;

    public void addAttribute(String key, Object attribute) {
        attibutes.put(key, attribute);
    }

    public Object getAttribute(String key) {
        return attibutes.get(key);
    }

    public static Activity getCurrentActivity(){
        return mCurrentActivity;
    }
    public static void setCurrentActivity(Activity _mCurrentActivity){
        mCurrentActivity = _mCurrentActivity;
    }




}
