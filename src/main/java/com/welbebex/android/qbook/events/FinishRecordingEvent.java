package com.welbebex.android.qbook.events;

/**
 * Posted on the otto bus when a recording has to finish (its time limit is reached).
 */
public class FinishRecordingEvent {
}
