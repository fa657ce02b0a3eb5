/*
 * Tracks which app is in the foreground by polling on an alarm every 1.5 seconds, and shows or
 * hides an Overlay when that app changes. SetAlarm schedules a broadcast back to this receiver.
 * onReceive compares the foreground package with the one seen last time, which is held in a static
 * field, and on KitKat and later it schedules the next alarm itself. A package counts as protected
 * when the "prefs" store holds true under its name plus CommandExecutor.PW.
 */
package com.evvario.process.task.manager.protector;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.evvario.process.task.manager.CommandExecutor;

import java.util.List;

//triggered by alarm, checks topActivity and compares to previous
public class Alarm extends BroadcastReceiver {
    private static String latestPcg = "";
    private static Overlay overlay = null;
    public static boolean isShown = false;
    private static ActivityManager mActivityManager;

    /**
     * On Lollipop and later, returns the only package of the first running process marked
     * foreground, skipping processes that host several packages. Earlier versions take the top
     * activity's package from the single newest task. Returns an empty string when no process
     * qualifies.
     */
    public static String getTopPackageName(Context context){
        mActivityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES
                .LOLLIPOP) {
            for (ActivityManager.RunningAppProcessInfo appProcess :
                    mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pkgList.length==1 && appProcess.importance
                        == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    return appProcess.pkgList[0];
                }

            }
        } else{
            List<ActivityManager.RunningTaskInfo> appTask =
                    mActivityManager.getRunningTasks(1);
            return appTask.get(0).topActivity.getPackageName();
        }
        return "";
    }

    public void CancelAlarm(Context context) {
        Intent intent = new Intent(context, Alarm.class);
        // Request code 0 and the same component Intent make this PendingIntent match the one built
        // in SetAlarm, which is what lets cancel remove it.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager =(AlarmManager)context.getSystemService(Context
                .ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    public void SetAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, Alarm.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // fire every 1.5 secs, detect recent app that way. From KitKat on repeating alarms are
        // inexact, so there each alarm is exact and onReceive sets the next one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1500, pi);
        else
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1500, pi);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String topPackage = getTopPackageName(context);
        SharedPreferences sp = context.getSharedPreferences("prefs", Context
                .MODE_PRIVATE);
        Log.e("EVENT", "curr:" + topPackage + "last:" + latestPcg + "\n");
        // Acts only when the foreground package changes, and not on the very first broadcast, when
        // latestPcg is still empty. For example, with last "a" and now "b", and "b"+PW set to
        // true, the overlay is shown; moving on to an unprotected "c" hides it.
        if (!getTopPackageName(context).equals(latestPcg)&&!latestPcg.equals("")){
            Log.e("EVENT", "packageChanged:" + topPackage + "\n");
            if (sp.getBoolean(topPackage+CommandExecutor.PW, false)) {
                // show the overlay if the package is password protected
                overlay = new Overlay(context);
                overlay.showOverlay();
                isShown = true;
            } else if (isShown && overlay != null){
                overlay.hideOverlay();
                isShown = false;
            }
        }
        // Recorded on every broadcast, including the first, so the next broadcast has a package to
        // compare with.
        latestPcg = topPackage;
        // On these versions each alarm fires once, so polling continues only by rescheduling here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            SetAlarm(context);
    }
}
