/*
 * Builds the device every test runs on, plus the helpers the tests share. install registers each
 * APPS row with Robolectric's package manager: an APK file of its size, an icon, a launcher
 * activity and, if the row has a pid, a running process whose PSS goes to DeviceActivityManager.
 * start calls install, makes AsyncTasks run inline, starts MainActivity and calls settle until the
 * main page and the apps list have loaded. rows turns a list into strings, and start_ prints what
 * the pages show.
 */
package com.evvario.process.task.manager;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvario.task.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import device.DeviceActivityManager;

/**
 * Plays the device under Robolectric: installs a few apps, runs some of them, starts MainActivity,
 * lets the loaders finish and prints what the pages show. Run: mvn -q test -Dtest=Device
 */
@RunWith(RobolectricTestRunner.class)
public class Device {
    // package, label, system app, APK size in MB, pid (0: not running), importance, PSS in kB
    static final Object[][] APPS = {
            {"com.example.maps", "Maps", false, 20, 1001, IMPORTANCE_FOREGROUND, 102400},
            {"com.example.notes", "Notes", false, 5, 1002, IMPORTANCE_BACKGROUND, 51200},
            {"com.example.chat", "Chat", false, 8, 1003, IMPORTANCE_BACKGROUND, 30720},
            {"com.example.music", "Music", false, 12, 1004, IMPORTANCE_SERVICE, 81920},
            {"com.android.phone", "Phone", true, 15, 1005, IMPORTANCE_SERVICE, 40960},
            {"com.android.clock", "Clock", true, 3, 1006, IMPORTANCE_BACKGROUND, 20480},
            {"com.example.game", "Game", false, 30, 0, 0, 0},
            {"com.android.radio", "Radio", true, 4, 0, 0, 0},
    };
    /**
     * Radio is installed with enabled false, so it appears under DISABLED APPS in settings and not
     * among the system apps.
     */
    static final String DISABLED = "com.android.radio";

    /** Installs APPS and their processes; "com.example.gone" runs but is no installed package. */
    static void install() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<RunningAppProcessInfo> processes = new ArrayList<>();
        // The app's own package gets an icon too, since it shows in the apps list.
        shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(), new ColorDrawable(0xFF1E88E5));
        for (Object[] app : APPS) {
            ApplicationInfo info = new ApplicationInfo();
            info.packageName = (String) app[0];
            info.nonLocalizedLabel = (String) app[1];
            // FLAG_SYSTEM puts an app in the system group and labels its task rows SYSTEM.
            info.flags = (Boolean) app[2] ? ApplicationInfo.FLAG_SYSTEM : 0;
            info.enabled = !info.packageName.equals(DISABLED);
            File apk = File.createTempFile(info.packageName, ".apk");
            apk.deleteOnExit();
            // setLength makes a file of the listed size in decimal megabytes without writing data:
            // Maps' 20 gives 20,000,000 bytes, shown as 20.00 MB.
            try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
                file.setLength((Integer) app[3] * 1000000L);
            }
            // Both paths point at the file, so the size is the same whichever field the app reads.
            info.sourceDir = info.publicSourceDir = apk.getPath();
            PackageInfo pkg = new PackageInfo();
            pkg.packageName = info.packageName;
            pkg.applicationInfo = info;
            shadowOf(context.getPackageManager()).installPackage(pkg);
            // The icon colour comes from the package's hash with full alpha, so each app gets its
            // own opaque colour.
            shadowOf(context.getPackageManager()).setApplicationIcon(info.packageName,
                    new ColorDrawable(0xFF000000 | info.packageName.hashCode()));
            // A launcher activity for each package lets the restart command start the app.
            ComponentName launcher = new ComponentName(info.packageName, info.packageName + ".Main");
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher,
                    new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
            // Pid 0 means installed but not running, as for Game and Radio.
            if ((Integer) app[4] != 0)
                processes.add(process(info.packageName, (Integer) app[4], (Integer) app[5], (Integer) app[6]));
        }
        // This process has no installed package, so no list may show it.
        processes.add(process("com.example.gone", 1007, IMPORTANCE_BACKGROUND, 10240));
        setProcesses(processes);
    }

    static RunningAppProcessInfo process(String name, int pid, int importance, int pss) {
        RunningAppProcessInfo p = new RunningAppProcessInfo(name, pid, new String[]{name});
        p.importance = importance;
        DeviceActivityManager.setPss(pid, pss);
        return p;
    }

    static void setProcesses(List<RunningAppProcessInfo> processes) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /** Starts the app on the installed device, with the loaders run to their end. */
    static MainActivity start() throws Exception {
        install();
        // AsyncTasks run at once on the calling thread; their results still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> FragmentMain.isLoaded && FragmentApps.listAdapter != null);
        return activity;
    }

    /** Runs the main looper until done holds, as the root shell answers from its own thread. */
    static void settle(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling and 10 ms sleeps, about five seconds, before failing. The
        // looper idles before each check so posted results count, and the sleep gives the shell
        // thread time to answer.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The shown rows of a list, each as its name, memory and USER/SYSTEM texts. */
    static List<String> rows(ListArrayAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            String line = ((TextView) row.findViewById(R.id.text)).getText().toString();
            // Type 1 rows are apps or tasks; the other rows, the headers, add only their text.
            if (adapter.getItemViewType(i) == 1)
                line += " | " + ((TextView) row.findViewById(R.id.mem_text)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.sys_text)).getText();
            // trim drops the space an empty SYSTEM/USER text leaves, so an app row reads "Game |
            // 30.00 MB |".
            rows.add(line.trim());
        }
        return rows;
    }

    @Test
    public void start_() throws Exception {
        // Prints each page so the device's state can be read by eye; it asserts nothing.
        start();
        System.out.println("== Main page\n" + FragmentMain.mainText.getText() + "\n"
                + FragmentMain.mainButton.getText() + "\n== User tasks");
        rows(FragmentTasksUser.listAdapter).forEach(System.out::println);
        System.out.println("== Apps");
        rows(FragmentApps.listAdapter).forEach(System.out::println);
        System.out.println("== Settings");
        rows(ViewSettings.listAdapter).forEach(System.out::println);
    }
}
