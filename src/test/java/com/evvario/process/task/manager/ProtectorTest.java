/*
 * Drives the app-lock path end to end under Robolectric: it marks one package as protected with a
 * password, starts protection, and checks the screen service, the alarm schedule and the overlay
 * window. The helper screen fires a screen broadcast and hands the resulting start intent to a
 * service built by hand. The helper tick fakes the process list and fires one alarm. Shared
 * preferences, the alarm shadow and the window list carry all state between steps, so the order of
 * calls matters.
 */
package com.evvario.process.task.manager;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static com.evvario.process.task.manager.Device.process;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.evvario.process.task.manager.protector.Alarm;
import com.evvario.process.task.manager.protector.ScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtectorTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's alarm service, used to count the alarms the code under test has set.
     */
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** The service's answer to a screen broadcast: the number of alarms then set. */
    int screen(ScreenService service, String action) {
        app.sendBroadcast(new Intent(action));
        // Runs the queued main-looper work, so registered receivers see the broadcast before the
        // started service is read.
        shadowOf(app.getMainLooper()).idle();
        // Robolectric only records startService calls, so the recorded intent is passed to
        // onStartCommand by hand.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        return alarms.getScheduledAlarms().size();
    }

    /** An alarm tick with pkg in front; returns the windows shown over it. */
    List<?> tick(String pkg) {
        // The notes process comes first but is in the background, so the check must pick the
        // foreground entry rather than the first one listed.
        Device.setProcesses(Arrays.asList(process("com.example.notes", 2, IMPORTANCE_BACKGROUND, 0), process(pkg, 1, IMPORTANCE_FOREGROUND, 0)));
        new Alarm().onReceive(app, new Intent(app, Alarm.class));
        // The window list grows across ticks, so callers compare its size with a baseline instead
        // of a fixed number.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void protectedAppIsCoveredUntilThePasswordIsTyped() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("prefs", 0);
        // Protection is stored per package, under the package name followed by CommandExecutor.PW.
        prefs.edit().putBoolean("com.example.game" + CommandExecutor.PW, true).putString("myPassword", "secret").commit();
        Device.start();
        assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(prefs.getBoolean("app_running", false));

        ScreenService service = Robolectric.buildService(ScreenService.class).create().get();
        assertEquals(1, screen(service, Intent.ACTION_SCREEN_ON));
        // A window length of 0 means the expected alarm is exact rather than batched.
        assertEquals(0, alarms.peekNextScheduledAlarm().getWindowLengthMs());
        // Turning the screen off is expected to cancel every alarm.
        assertEquals(0, screen(service, Intent.ACTION_SCREEN_OFF));

        int windows = tick("com.example.maps").size();
        // The tick schedules the next alarm itself, even though screen-off left none.
        assertEquals(1, alarms.getScheduledAlarms().size());
        List<?> covered = tick("com.example.game");
        assertEquals(windows + 1, covered.size());
        // The cover is the window added after the baseline, and its second child is the password
        // field.
        EditText password = (EditText) ((ViewGroup) covered.get(windows)).getChildAt(1);
        password.setText("wrong");
        assertEquals(windows + 1, tick("com.example.game").size());
        password.setText("secret");
        assertEquals(windows, tick("com.example.game").size());
        // Leaving for another app ends the unlock, so returning to the game covers it again.
        tick("com.example.maps");
        assertEquals(windows + 1, tick("com.example.game").size());
        assertEquals(windows, tick("com.example.maps").size());

        prefs.edit().putBoolean("com.example.game" + CommandExecutor.PW, false).commit();
        new GetRunningApps(app).execute("");
        // Lets GetRunningApps finish its main-thread part before the stored flag and the stop are
        // checked.
        shadowOf(app.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("app_running", true));
        assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
