/*
 * Loads every installed application off the UI thread and splits the apps into installed, system,
 * disabled and protected groups. It builds two lists with divider rows, one for FragmentApps and
 * one for ViewSettings. ScreenService is started when any app is protected and stopped otherwise,
 * and the "app_running" preference records which. onPreExecute and onPostExecute switch the
 * FragmentApps refresh indicator on and off around the background work.
 */
package com.evvario.process.task.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.evvario.process.task.manager.protector.ScreenService;

import java.io.File;
import java.util.ArrayList;

public class GetRunningApps extends AsyncTask<String, Void, String>
{
    private ArrayList<Appka> all, settings, system, disabled, protect;
	/**
	 * Static, so constructing a new instance replaces the context for all instances.
	 */
	private static Context context;

	public GetRunningApps(Context c)
	{
		context = c;
	}

	/**
	 * Length of the app's public APK file divided by 1,000,000, so 25,000,000 bytes gives 25.0. It
	 * throws if the package name is unknown.
	 */
	public static double getApkSize(Context context, String pName) throws PackageManager.NameNotFoundException
	{
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = pm.getApplicationInfo(pName, 0);
		String appFile = appInfo.publicSourceDir;

		return (double) new File(appFile).length() / 1000000;
	}

	@Override
	protected String doInBackground(String... params)
    {
        all = getActivePackages(context);
        settings = new ArrayList<>();
        system = new ArrayList<>();
        disabled = new ArrayList<>();
        protect = new ArrayList<>();

		// The walk runs backwards so that remove(i) shifts only items already visited. The checks
		// run in order: disabled (777), then protected (888), then system, so a disabled system
		// app lands in disabled.
		for (int i = all.size() - 1; i >= 0; i--)
		{
			if (all.get(i).getPriority() == 777)
			{
				disabled.add(all.get(i));
				all.remove(i);

			} else if (all.get(i).getPriority() == 888)
			{
				protect.add(all.get(i));
				all.remove(i);

			} else if (all.get(i).getSystem())
			{
				system.add(all.get(i));
				all.remove(i);
			}
        }
        
        all = orderByMemory(all);
        // A divider is an entry whose label is "my_divider" plus a section title. It is added only
        // when its section is non-empty, giving: installed header, user apps by memory, system
        // header, system apps.
        if (all.size() > 0)
            all.add(0, new Appka("", "my_dividerINSTALLED APPS", 0.0, null, false, 0, 0, 0, false, null, null));
        if (system.size() > 0)
            all.add(new Appka("", "my_dividerSYSTEM APPS", 0.0, null, false, 0, 0, 0, false, null, null));
        all.addAll(orderByMemory(system));
        
        if (disabled.size() > 0)
            settings.add(new Appka("", "my_dividerDISABLED APPS", 0.0, null, false, 0, 0, 0, false, null, null));
        settings.addAll(orderByMemory(disabled));
        
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        // ScreenService runs only while at least one app is protected, and the flag is stored to
        // match.
        if (protect.size() > 0)
        {
        	settings.add(new Appka("", "my_dividerPROTECTED APPS", 0.0, null, false, 0, 0, 0, false, null, null));
        	Intent i = new Intent(context, ScreenService.class);
        	context.startService(i);
        	editor.putBoolean("app_running", true);
        }
        else
        {
        	Intent i = new Intent(context, ScreenService.class);
        	context.stopService(i);
        	editor.putBoolean("app_running", false);
        }
        // commit writes synchronously, which is acceptable on this background thread.
        editor.commit();
        settings.addAll(orderByMemory(protect));
        
        // Recommended entries, each behind its own divider, are appended to both lists.
        if (MainActivity.ads != null && MainActivity.ads.getAds().size() > 0)
        {
            all.add(new Appka("", "my_dividerRECOMMENDED APPS", 0.0, null, false, 0, 0, 0, false, null, null));
            all.addAll(MainActivity.ads.getAds());
            settings.add(new Appka("", "my_dividerRECOMMENDED APPS", 0.0, null, false, 0, 0, 0, false, null, null));
            settings.addAll(MainActivity.ads.getAds());
        }
        return null;
	}

	/**
	 * Marks disabled apps with priority 777, and enabled apps whose "<package>" plus PW preference
	 * is true with 888. An exception for one package prints its trace and leaves that app out.
	 */
	ArrayList<Appka> getActivePackages(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		ArrayList<Appka> rl = new ArrayList<>();
		PackageManager pm = ctx.getPackageManager();
		String nam;
		Drawable ico;
		Boolean sys;
        int pid = 777;
        int priority = 0;

		for (ApplicationInfo pInfo : pm.getInstalledApplications(PackageManager.GET_META_DATA))
		{
			try
			{
				sys = false;
				priority = 0;
				if ((pInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					sys = true;
				if (!pInfo.enabled)
					priority = 777;
				else if(prefs.getBoolean(pInfo.packageName + CommandExecutor.PW, false))
				    priority = 888;

				nam = (String) pm.getApplicationLabel(pInfo);
				ico = pm.getApplicationIcon(pInfo.packageName);

				rl.add(new Appka(pInfo.packageName, nam, getApkSize(ctx, pInfo.packageName), ico, sys,
						777, priority, pid, false, null, null));

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return rl;
	}

	@Override
	protected void onPostExecute(String result)
	{
		// Runs on the UI thread and hands the two lists to their screens.
		FragmentApps.setData(context, all);
		ViewSettings.setData(context, settings);
		FragmentApps.swipeLayout.setRefreshing(false);
	}

	@Override
	protected void onPreExecute()
	{
		if(FragmentApps.swipeLayout != null)
			FragmentApps.swipeLayout.setRefreshing(true);
	}

	/**
	 * Bubble sort in place, descending by getMemory, returning the same list. Because the
	 * comparison is strict, equal entries keep their order, and [50, 200, 120] becomes [200, 120,
	 * 50].
	 */
	ArrayList<Appka> orderByMemory(ArrayList<Appka> apps)
	{
		for (int i = 0; i < apps.size() - 1; i++)
		{
			for (int j = 0; j < apps.size() - i - 1; j++)
			{
				if (apps.get(j).getMemory() < apps.get(j + 1).getMemory())
				{
					Appka temp = apps.get(j);
					apps.set(j, apps.get(j+1));
					apps.set(j+1, temp);
				}
			}
		}
		return apps;
	}
}
