/*
 * Collects the device's running app processes on a background thread and turns them into an
 * ordered list of Appka rows for the task screen. doInBackground builds one row per process
 * through getActivePackages, sorts the rows into background, service and foreground groups, and
 * orders each group by memory, largest first. Each non-empty group is preceded by a heading row
 * whose name starts with "my_divider", and any loaded ads follow under their own heading. The
 * finished list is kept in the field all, and onPostExecute hands it to FragmentTasksUser on the
 * UI thread. onPreExecute and onPostExecute turn the loading indicators on and off around the
 * work.
 */
package com.evvario.process.task.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GetRunningTasks extends AsyncTask<String, Void, String> {

    /**
     * These two fields are static, so every construction replaces them for all instances, and the
     * background work reads them rather than values passed in.
     */
    private static ActivityManager mActivityManager;
    private static Context context;
    private PackageManager pm;
    /**
     * Written by doInBackground and read by onPostExecute, which only runs after the background
     * work finishes.
     */
    private ArrayList<Appka> all;

    public GetRunningTasks(Context cont) {
        mActivityManager = (ActivityManager) cont.getSystemService(Context.ACTIVITY_SERVICE);
        pm = cont.getPackageManager();
        context = cont;
    }

    /**
     * Asks the system for the memory info of one pid and converts its total PSS from kilobytes to
     * megabytes, so 51200 kB gives 50.0. Each call is a separate system query.
     */
    private double getMem(int pid) {
        int[] pids = new int[1];
        pids[0] = pid;
        android.os.Debug.MemoryInfo[] memoryInfoArray = mActivityManager.getProcessMemoryInfo(pids);
        return memoryInfoArray[0].getTotalPss() / 1024.0; //in MB
    }

    @Override
    protected String doInBackground(String... params) {
        all = getActivePackages(context);
        ArrayList<Appka> bg = new ArrayList<>();
        ArrayList<Appka> serv = new ArrayList<>();
        ArrayList<Appka> fg = new ArrayList<>();
        // Walks backwards so that removing index cnt never shifts an element that has not been
        // visited yet. When the loop ends, all is empty and every row sits in exactly one bucket.
        // Only the exact BACKGROUND and SERVICE importances get their own buckets; every other
        // importance falls into fg.
        for (int cnt = all.size() - 1; cnt >= 0; cnt--) {
            if (all.get(cnt).getImportance() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
                bg.add(all.get(cnt));
            else if (all.get(cnt).getImportance() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE)
                serv.add(all.get(cnt));
            else
                fg.add(all.get(cnt));
            all.remove(cnt);
        }
        // A heading is added only when its group has rows, so an empty group leaves no orphan
        // heading.
        if (bg.size() > 0)
            all.add(new Appka("", "my_dividerIN BACKGROUND", 0.0, null, false, 0, 0, 0, false, null, null));
        all.addAll(orderByMemory(bg));
        if (serv.size() > 0)
            all.add(new Appka("", "my_dividerSERVICES", 0.0, null, false, 0, 0, 0, false, null, null));
        all.addAll(orderByMemory(serv));
        if (fg.size() > 0)
            all.add(new Appka("", "my_dividerIN FOREGROUND", 0.0, null, false, 0, 0, 0, false, null, null));
        all.addAll(orderByMemory(fg));
        // Ad rows are appended unsorted, after all process groups.
        if (MainActivity.ads != null && MainActivity.ads.getAds().size() > 0) {
            all.add(new Appka("", "my_dividerRECOMMENDED APPS", 0.0, null, false, 0, 0, 0, false, null, null));
            all.addAll(MainActivity.ads.getAds());
        }
        // The result is carried in the field all, not in the return value.
        return null;
    }

    ArrayList<Appka> getActivePackages(Context c) {

        SharedPreferences sp = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        final ArrayList<Appka> apps = new ArrayList<>();
        final List<ActivityManager.RunningAppProcessInfo> procInfos = mActivityManager.getRunningAppProcesses();

        for (final ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
            try {
                // Processes whose name is not an installed package name throw
                // NameNotFoundException here and are logged and left out of the list.
                ApplicationInfo pi = pm.getApplicationInfo(runningAppProcessInfo.processName, 0);
                Boolean system;
                if ((pi.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    system = true;
                } else {
                    system = false;
                }
                try {
                    Boolean boosted = false;
                    // The key is the process name followed by the pid, e.g. "com.example" and 1234
                    // give "com.example1234"; 0 means no stored time. Hours are whole, so 23.9
                    // hours counts as 23 and still sets boosted.
                    long boostTime = sp.getLong(runningAppProcessInfo.processName + runningAppProcessInfo.pid, 0);
                    if (boostTime != 0) {
                        if ((System.currentTimeMillis() - boostTime) / 3600000 < 24)
                            boosted = true;
                    }
                    apps.add(new Appka(
                            runningAppProcessInfo.processName,
                            (String) pm.getApplicationLabel(pi),
                            getMem(runningAppProcessInfo.pid),
                            pm.getApplicationIcon(runningAppProcessInfo.processName),
                            system,
                            runningAppProcessInfo.importance,
                            android.os.Process.getThreadPriority(runningAppProcessInfo.pid),
                            runningAppProcessInfo.pid,
                            boosted,
                            null,
                            null));
                } catch (Exception e) {
                    // Any other failure while building this process's row, such as reading its
                    // label, icon, memory or thread priority, drops only that process.
                    Log.i("HLAVNI", "failed" + runningAppProcessInfo.processName + " " + e + "\n");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.i("HLAVNI", "notFOUND" + runningAppProcessInfo.processName + "\n");
            }
        }
        return apps;
    }

    @Override
    protected void onPostExecute(String s) {
        FragmentTasksUser.setData(context, all);
        FragmentTasksUser.swipeLayout.setRefreshing(false);
        // FragmentTasksUser receives the rebuilt list before the loading state is cleared.
        FragmentMain.stopLoading(context);
    }

    @Override
    protected void onPreExecute() {
        if (FragmentTasksUser.swipeLayout != null) {
            FragmentTasksUser.swipeLayout.setRefreshing(true);
        }
        FragmentMain.startLoading();
    }

    ArrayList<Appka> orderByMemory(ArrayList<Appka> myarray) {
        Appka temp;
        // Bubble sort that works in place, moving larger memory to the front; a list that is empty
        // or has one element skips the loops. For example, 10, 30, 20 becomes 30, 10, 20 and then
        // 30, 20, 10 in the first pass. Equal values are never swapped, so ties keep their order.
        for (int pass = 0; pass < myarray.size() - 1; pass++) {
            for (int seat = 0; seat < myarray.size() - pass - 1; seat++) {
                if (myarray.get(seat).getMemory() < myarray.get(seat + 1).getMemory()) {
                    temp = myarray.get(seat);
                    myarray.set(seat, myarray.get(seat + 1));
                    myarray.set(seat + 1, temp);
                }
            }
        }
        return myarray;
    }
}
