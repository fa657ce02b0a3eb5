/*
 * Runs a chosen command on a list of apps and reports each result in an on-screen terminal view.
 * preExecute fills the shared static state (preferences, terminal views, activity manager, log),
 * picks the target apps and records per-app preference values. It then hands work either to
 * rootCmd, which runs one shell command per app through RootTools, or to LongOperation, which
 * kills background processes off the main thread. Both append result lines to log and finish in
 * updateMainView, which lets a tap close the terminal and reloads a list. preExecute must run
 * before the other members, since they read the fields it sets.
 */
package com.evvario.process.task.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvario.task.manager.R;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.CommandCapture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class CommandExecutor {
	private static SharedPreferences sp;
	static LinearLayout layout;
	static TextView text;
	/**
	 * The apps of the running command. Chained rootCmd calls pass this field rather than their own
	 * apps argument, so both must hold the same list.
	 */
	static ArrayList<Appka> completeApps;
	/**
	 * Reset by each command at its start and appended to by every step after that, then shown in
	 * full in the terminal text.
	 */
	static String log = "";
	static ActivityManager am;
	/**
	 * While true, taps on the terminal layout are ignored. updateMainView clears it once a command
	 * has finished.
	 */
	static Boolean ignoreClick = true;
	/**
	 * Suffix added to a package name to form the preference key that marks the app as protected.
	 */
	public static String PW = "PW_PROTECTED";

	/**
	 * Command codes: 1 boost, 2 hibernate, 3 kill, 4 uninstall, 5 clear (with root) or restart
	 * (without), 6 disable, 7 protect. Any other value only shows the terminal and sets the tap
	 * listener.
	 */
	public static void preExecute(final Activity activity, int command,
			ArrayList<Appka> apps) {
		sp = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		layout = (LinearLayout) activity.findViewById(R.id.terminalLayout);
		layout.setVisibility(View.VISIBLE);
		ignoreClick = true;

		text = (TextView) activity.findViewById(R.id.terminalText);
		Typeface tf = Typeface.createFromAsset(activity.getAssets(),
				"windows_command_prompt.ttf");
		text.setTypeface(tf);

		am = (ActivityManager) activity
				.getSystemService(Activity.ACTIVITY_SERVICE);

		// With no list given, the selected entries come from the apps list or the tasks list,
		// depending on MainActivity.isApps.
		if (apps != null)
			completeApps = apps;
		else {
			completeApps = new ArrayList<>();
			if (MainActivity.isApps) {
				for (Appka item : FragmentApps.listAdapter.getList()) {
					if (item.getSelected())
						completeApps.add(item);
				}
			} else {
				for (Appka item : FragmentTasksUser.listAdapter.getList()) {
					if (item.getSelected())
						completeApps.add(item);
				}
			}
		}

		// execute the command in completeApps
		if (command == 1) {
			// boost

			SharedPreferences.Editor edit = sp.edit();
			for (Appka item : completeApps) {
				// The key joins the package name and pid, so package "com.example" with pid 1234
				// gives "com.example1234". Boost stores the current time, while hibernate and kill
				// store 0.
				edit.putLong(item.getPcgName() + item.getPid(),
						System.currentTimeMillis());
			}
			edit.commit();

			log = "Please wait...\ncommand: boost\n\n";
			text.setText(log);

			if (RootTools.isAccessGiven()) {
				// The command built here is cmd1 + package + cmd2, for example "echo -17 >
				// /proc/`pidof com.example`/oom_adj". Without root the apps are only logged as
				// success.
				rootCmd(activity, "echo -17 > /proc/`pidof ", "`/oom_adj",
						completeApps, 0);
			} else {
				for (Appka item : completeApps) {
					log += item.getAppName() + ", result: success\n";
				}
				text.setText(log);
				updateMainView(activity, true);
			}

		} else if (command == 2) {
			// hibernate

			SharedPreferences.Editor edit = sp.edit();
			for (Appka item : completeApps) {
				edit.putLong(item.getPcgName() + item.getPid(), 0L);
			}
			edit.commit();

			log = "Please wait...\ncommand: hibernate\n\n";
			text.setText(log);

			if (RootTools.isAccessGiven()) {
				rootCmd(activity, "am force-stop ", "", completeApps, 0);
			} else {
				// Without root, hibernate does the same as kill: LongOperation with restart off.
				new LongOperation(activity, completeApps, false).execute();
			}

		} else if (command == 3) {
			// kill

			SharedPreferences.Editor edit = sp.edit();
			for (Appka item : completeApps) {
				edit.putLong(item.getPcgName() + item.getPid(), 0L);
			}
			edit.commit();

			log = "Please wait...\ncommand: kill\n\n";
			text.setText(log);
			new LongOperation(activity, completeApps, false).execute();

		} else if (command == 4) {
			// uninstall

			log = "Please wait...\ncommand: uninstall\n\n";
			text.setText(log);
			// Uninstall always goes through rootCmd. Without root access, rootCmd logs every app
			// as failed.
			rootCmd(activity, "pm uninstall -k ", "", completeApps, 0);
		} else if (command == 5) {
			// clear with root, restart without

			if (RootTools.isAccessGiven()) {
				log = "Please wait...\ncommand: clear\n\n";
				text.setText(log);
				rootCmd(activity, "pm clear ", "", completeApps, 0);
			} else {
				log = "Please wait...\ncommand: restart\n\n";
				text.setText(log);
				new LongOperation(activity, completeApps, true).execute();
			}
		} else if (command == 6) {
			// disable
			log = "Please wait...\ncommand: disable\n\n";
			text.setText(log);
			rootCmd(activity, "pm disable ", "", completeApps, 0);

		} else if (command == 7) {
            // An empty stored password opens the setup dialog. The protection flags below are
            // still written at once, without waiting for the dialog.
            if(sp.getString("myPassword","").equals("")){
                ViewSettings.setupDialog(activity);
            }
			// protect
			log = "Please wait...\ncommand: protect\n\n";
			text.setText(log);
			SharedPreferences.Editor edit = sp.edit();
			for (Appka item : completeApps) {
				log += item.getAppName() + ", result: success\n";
				edit.putBoolean(item.getPcgName() + PW, true);
			}
			edit.commit();
			text.setText(log);
			updateMainView(activity, false);
			updateMainView(activity, true);

		}

		// A new listener replaces the old one on each call. Taps do nothing until updateMainView
		// sets ignoreClick to false.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ignoreClick)
					layout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Kills each package's background processes, then checks every pid against the running
	 * processes. A pid still running is logged as failed. Otherwise the app is logged as success,
	 * or, with restart on, relaunched first.
	 */
	public static class LongOperation extends AsyncTask<String, Void, String> {
		Context context;
		ArrayList<Appka> apps;
		Boolean restart;

		LongOperation(Context context, ArrayList<Appka> apps, Boolean restart) {
			super();
			this.context = context;
			this.apps = apps;
			this.restart = restart;
		}

		@Override
		protected String doInBackground(String... params) {
			for (Appka item : apps) {
				am.killBackgroundProcesses(item.getPcgName());
			}
			List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
			for (Appka item : apps) {
				if (exists(pids, item.getPid())) {
					log += item.getAppName() + ", result: failed\n";
					continue;
				}

				if (restart == true) {
					try {
						Intent launchIntent = context.getPackageManager()
								.getLaunchIntentForPackage(item.getPcgName());
						context.startActivity(launchIntent);
						log += item.getAppName() + ", result: success\n";
					} catch (Exception e) {
						log += item.getAppName() + ", result: failed\n";
					}
				} else {
					log += item.getAppName() + ", result: success\n";
				}
			}

			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after the background work and always reloads the tasks list.
			updateMainView(context, true);
		}
	}

	/**
	 * apps must hold at least index + 1 items. Each completion or termination callback starts the
	 * next index, so commands run one at a time in list order. Without root nothing runs, and every
	 * app left is logged as failed.
	 */
	public static void rootCmd(final Context context, final String cmd1,
			final String cmd2, final ArrayList<Appka> apps, final int index) {
		if (RootTools.isAccessGiven()) {// If we have root access

			CommandCapture command = new CommandCapture(
					0,
					cmd1 + apps.get(index).getPcgName()
							+ cmd2) {
				@Override
				public void commandCompleted(int id, int exitcode) {
					// How success is judged depends on the command. After force-stop it means the
					// pid is gone, and after uninstall it means the package is no longer
					// installed. For any other command, finishing counts as success and the exit
					// code is not read.
					if (cmd1.equals("am force-stop ")
							&& exists(am.getRunningAppProcesses(),
									apps.get(index).getPid())) {
						log += apps.get(index).getAppName() + ", result: failed\n";
					} else if (cmd1.equals("pm uninstall -k ")
							&& instaled(context, apps.get(index).getPcgName())) {
						log += apps.get(index).getAppName() + ", result: failed\n";
					} else {
						log += apps.get(index).getAppName() + ", result: success\n";
					}
					text.setText(log);
					if (index + 1 < apps.size()) {
						rootCmd(context, cmd1, cmd2,
								completeApps, index + 1);
					} else { // finished
						// Disable and uninstall change the set of installed apps, so both lists
						// are reloaded.
						if (cmd1.equals("pm disable ")
                                || cmd1.equals("pm uninstall -k ")) {
							// refresh both the apps and the tasks lists
							updateMainView(context, false);
							updateMainView(context, true);
						} else
							updateMainView(context, true);
					}
				}

				@Override
				public void commandOutput(int id, String line) {
					// Shell output is only written to the system log, never to the terminal text.
					Log.e("EVENT", "Output: " + line + "\n");
				}

				@Override
				public void commandTerminated(int id, String reason) {
					log += "Terminated: " + reason + "\n";
					text.setText(log);
					if (index + 1 < apps.size()) {
						rootCmd(context, cmd1, cmd2,
								completeApps, index + 1);
					} else { // finished
						if (cmd1.equals("pm disable ")
								|| cmd1.equals("pm uninstall -k ")) {
							// refresh both the apps and the tasks lists, as on completion
							updateMainView(context, false);
							updateMainView(context, true);
						} else
							updateMainView(context, true);
					}
				}
			};
			// A shell that cannot be opened counts as a terminated command, so the chain goes on.
			try {
				RootTools.getShell(true).add(command);
			} catch (IOException e) {
				e.printStackTrace();
				// The termination callback is called directly on the current thread, so it logs
				// the error and starts the next index.
				command.commandTerminated(0, e.toString());
			} catch (TimeoutException e) {
				e.printStackTrace();
				command.commandTerminated(0, e.toString());
			} catch (RootDeniedException e) {
				e.printStackTrace();
				command.commandTerminated(0, e.toString());
			}
		} else {
			for (int i = index; i < apps.size(); i++)
				log += apps.get(i).getAppName() + ", result: failed\n";
			updateMainView(context, true);
		}
	}

	/**
	 * true starts GetRunningTasks and false starts GetRunningApps. The text gains the dismiss
	 * prompt, but log itself does not.
	 */
	private static void updateMainView(Context context, boolean tasks) {
		text.setText(log + "\nTouch screen to continue");
		ignoreClick = false;
		if (tasks) {
			new GetRunningTasks(context).execute("");
		} else {
			new GetRunningApps(context).execute("");
		}
	}

	/**
	 * Matches by pid only, with a linear scan. An empty list gives false.
	 */
	private static boolean exists(List<ActivityManager.RunningAppProcessInfo> pids, int pid) {
		for (ActivityManager.RunningAppProcessInfo item : pids) {
			if (item.pid == pid)
				return true;
		}
		return false;
	}

	/**
	 * Scans all installed applications for an exact package name match.
	 */
	private static boolean instaled(Context context, String packageName) {
		final List<ApplicationInfo> apps = context.getPackageManager()
				.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo item : apps) {
			if (item.packageName.equals(packageName))
				return true;
		}
		return false;
	}

}
