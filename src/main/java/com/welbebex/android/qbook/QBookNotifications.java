package com.welbebex.android.qbook;

/**
 * Marker for the classes that send and receive the app's local broadcasts
 * ("QBookNotification.action.*" with "QBookNotification.param.*" extras).
 */
public interface QBookNotifications {
}
