package com.welbebex.android.qbook.events;

/**
 * Posted on the otto bus when the drawer has closed.
 */
public class DrawerClosedEvent {
}
