/*
 * On each broadcast, asks the shared SandPuppyBtReadWrite instance in turn to read live data, stop
 * reading live data and start its alarm manager.
 */
package com.belbemex.afferent.sandpuppy.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class LiveDataReceiver extends WakefulBroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        SandPuppyBtReadWrite.with().readLiveData();

        SandPuppyBtReadWrite.with().stopReadingLiveData();
        SandPuppyBtReadWrite.with().startAlarmManager();
    }

}
