package com.welbebex.android.qbook;

/**
 * Marker for the classes that share the app's constants.
 */
public interface Constants {
}
