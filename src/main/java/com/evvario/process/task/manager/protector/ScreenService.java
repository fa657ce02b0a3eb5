/*
 * Starts and stops the Alarm polling according to screen state. onStartCommand cancels the alarm
 * when the start intent's "screen_state" extra is true and sets it otherwise. onDestroy cancels
 * the alarm and unregisters the screen receiver.
 */
package com.evvario.process.task.manager.protector;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

//register mBroadcastReceiver for screen on/off;
public class ScreenService extends Service {
    private BroadcastReceiver mReceiver = null;
    private Alarm alarm = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        alarm = new Alarm();
        mReceiver = new ScreenReceiver();
        // Screen on/off broadcasts reach only receivers registered at runtime, so they are
        // registered here rather than in a manifest.
        registerReceiver(mReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
        registerReceiver(mReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
    }

    public void onDestroy() {
        alarm.CancelAlarm(this);
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        boolean screenOff = false;
        // If reading the extra throws, as on a null intent, screenOff stays false and the alarm is
        // started.
        try {
            screenOff = intent.getBooleanExtra("screen_state", false);
        } catch (Exception e){}

        if (screenOff){
            Log.e("EVENT", "screen OFF, canceling\n");
            alarm.CancelAlarm(this);// alarm should be triggered on screen on only
        } else {
            Log.e("EVENT", "screen ON, starting\n");
            alarm.SetAlarm(this);// set alarm if screen is not locked
        }
        // Once killed, the service is not recreated by the system until something starts it again.
        return START_NOT_STICKY;
    }


}
