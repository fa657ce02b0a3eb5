/*
 * Robolectric tests of the menu commands, the terminal, and the settings panel with its dialogs.
 * Each test starts a fresh activity on Device's apps, and menu item n is command n, from 1 Boost
 * to 7 Protect. check ticks list rows by clicking their buttons, and run clicks a menu item and
 * waits for the terminal's closing line. The @After hook gives root back and sets the purchase
 * answer to unpaid.
 */
package com.evvario.process.task.manager;

import static com.evvario.process.task.manager.Device.rows;
import static com.evvario.process.task.manager.Device.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evvario.task.manager.R;
import com.stericson.RootTools.RootTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import billing.PurchaseFlow;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
    MainActivity activity;
    TextView log;
    View terminal;
    SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        activity = Device.start();
        log = (TextView) activity.findViewById(R.id.terminalText);
        terminal = activity.findViewById(R.id.terminalLayout);
        prefs = activity.getSharedPreferences("prefs", 0);
    }

    @After
    public void giveRootBackUnpaid() {
        // rootAllowed is a static field, so a test that denies root would otherwise leave it
        // denied for the next test.
        RootTools.rootAllowed = true;
        PurchaseFlow.answerPaid(false);
    }

    /**
     * Positions count the headers, so row 1 is the first entry under the first header. On settings
     * rows, the click opens a dialog instead of ticking.
     */
    static void check(ListArrayAdapter list, int... rows) {
        for (int row : rows)
            list.getView(row, null, null).findViewById(R.id.button).performClick();
    }

    /** Runs a menu command and returns the terminal's text once it has finished. */
    String run(int command) throws Exception {
        shadowOf(activity).clickMenuItem(command);
        // Commands finish only after the root shell answers from its own thread, so the looper
        // runs until the closing line appears.
        settle(() -> log.getText().toString().endsWith("Touch screen to continue"));
        return log.getText().toString();
    }

    static MaterialDialog dialog() {
        // The cast fails if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void boostRunsOnTheCheckedRowsAndTheTerminalClosesOnceDone() throws Exception {
        check(FragmentTasksUser.listAdapter, 1);
        // Row 1 is Notes; the command line is written as soon as the item is clicked.
        shadowOf(activity).clickMenuItem(1);
        assertTrue(log.getText().toString().contains("command: boost"));
        // A touch while the command still runs leaves the terminal open; a touch after the closing
        // line closes it.
        terminal.performClick();
        assertEquals(View.VISIBLE, terminal.getVisibility());
        settle(() -> log.getText().toString().endsWith("Touch screen to continue"));
        assertTrue(log.getText().toString().contains("\nNotes, result: success\n"));
        // The reload after boosting marks Notes as BOOSTED.
        assertEquals("Notes | BOOSTED: 50.00 MB | USER", rows(FragmentTasksUser.listAdapter).get(1));
        terminal.performClick();
        assertEquals(View.GONE, terminal.getVisibility());
    }

    @Test
    public void killEndsOnlyProcessesNotInTheForeground() throws Exception {
        // Row 8 is Maps, the foreground task at the end of the list. Kill ends Notes but fails on
        // Maps, and Notes drops out, so Chat moves up to row 1.
        check(FragmentTasksUser.listAdapter, 1, 8);
        String result = run(3);
        assertTrue(result, result.contains("command: kill\n\nNotes, result: success\nMaps, result: failed\n"));
        assertEquals("Chat | 30.00 MB | USER", rows(FragmentTasksUser.listAdapter).get(1));
    }

    @Test
    public void hibernateNeedsProAndWithoutRootEndsTheBackgroundProcesses() throws Exception {
        check(FragmentTasksUser.listAdapter, 1);
        // Without pro, the first Hibernate opens the purchase and shows no terminal.
        shadowOf(activity).clickMenuItem(2);
        assertEquals(View.GONE, terminal.getVisibility());

        PurchaseFlow.answerPaid(true);
        // Once paid, this click stores pro, so run(2) then hibernates. With root it fails for
        // Notes; without root it ends the background process and succeeds.
        shadowOf(activity).clickMenuItem(2);
        assertTrue(run(2).contains("command: hibernate\n\nNotes, result: failed\n"));
        RootTools.rootAllowed = false;
        check(FragmentTasksUser.listAdapter, 1);
        assertTrue(run(2).contains("command: hibernate\n\nNotes, result: success\n"));
    }

    @Test
    public void clearNeedsRootAndWithoutItRestartsTheApp() throws Exception {
        check(FragmentTasksUser.listAdapter, 1);
        // With root, command 5 clears. Without root, the same item restarts the app by starting
        // the launcher activity Device registered for Notes.
        assertTrue(run(5).contains("command: clear\n\nNotes, result: success\n"));
        RootTools.rootAllowed = false;
        check(FragmentTasksUser.listAdapter, 1);
        assertTrue(run(5).contains("command: restart\n\nNotes, result: success\n"));
        assertEquals("com.example.notes", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void uninstallAndDisableRunOnTheAppsPage() throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // The apps page sets isApps, so commands take the apps list's checked rows; row 1 is Game,
        // the largest app.
        check(FragmentApps.listAdapter, 1);
        // Uninstall fails for Game with root and without it. Disable succeeds and rebuilds both
        // the apps adapter and the settings adapter.
        assertTrue(run(4).contains("command: uninstall\n\nGame, result: failed\n"));
        ListArrayAdapter apps = FragmentApps.listAdapter, settings = ViewSettings.listAdapter;
        check(FragmentApps.listAdapter, 1);
        assertTrue(run(6).contains("command: disable\n\nGame, result: success\n"));
        assertNotSame(apps, FragmentApps.listAdapter);
        assertNotSame(settings, ViewSettings.listAdapter);
        RootTools.rootAllowed = false;
        check(FragmentApps.listAdapter, 1);
        assertTrue(run(4).contains("command: uninstall\n\nGame, result: failed\n"));
    }

    @Test
    public void protectAsksForAPasswordAndMovesTheApps() throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        check(FragmentApps.listAdapter, 1);
        // Protect succeeds, opens the password dialog and stores the flag. Game becomes row 3 of
        // settings, after DISABLED APPS, Radio and PROTECTED APPS.
        assertTrue(run(7).contains("command: protect\n\nGame, result: success\n"));
        assertTrue(dialog().isShowing());
        assertTrue(prefs.getBoolean("com.example.game" + CommandExecutor.PW, false));
        assertEquals("Game | 30.00 MB |", rows(ViewSettings.listAdapter).get(3));
    }

    @Test
    public void settingsPanelSlidesInAndOut() throws Exception {
        FragmentMain.settingsButton.performClick();
        assertEquals(View.VISIBLE, FragmentMain.settingsLayout.getVisibility());
        FragmentMain.settingsBack.performClick();
        // The panel only goes once posted work has run, and a second of looper time covers it.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, FragmentMain.settingsLayout.getVisibility());
    }

    @Test
    public void disabledAppIsEnabledThroughTheRootShell() throws Exception {
        ListArrayAdapter settings = ViewSettings.listAdapter;
        // Settings row 1 is Radio, the disabled app.
        check(settings, 1);
        assertEquals("Enable?", dialog().getTitleView().getText().toString());
        // Declining changes nothing, so the same adapter stays.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        settle(() -> true);
        assertSame(settings, ViewSettings.listAdapter);
        check(settings, 1);
        // Accepting enables the app through the root shell. Its answer on another thread leads to
        // a new adapter, and settle waits for that.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        settle(() -> settings != ViewSettings.listAdapter);
    }

    @Test
    public void removingProtectionPutsTheAppBackAmongTheInstalledApps() throws Exception {
        prefs.edit().putBoolean("com.example.game" + CommandExecutor.PW, true).commit();
        // The flag is set after start, so the apps must reload before Game sits at settings row 3
        // of four.
        new GetRunningApps(activity).execute("");
        settle(() -> rows(ViewSettings.listAdapter).size() == 4);
        check(ViewSettings.listAdapter, 3);
        assertEquals("Remove protection?", dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        settle(() -> true);
        // Removing protection puts Game back first among the installed apps.
        assertEquals("Game | 30.00 MB |", rows(FragmentApps.listAdapter).get(1));
    }

    @Test
    public void passwordSetupNeedsTwoMatchingPasswordsAndTheCurrentOne() throws Exception {
        activity.findViewById(R.id.pwSetup).performClick();
        View ok = dialog().getActionButton(DialogAction.POSITIVE);
        View form = dialog().getCustomView();
        // Passwords made only of spaces leave OK disabled.
        type(form, R.id.password1, " ");
        type(form, R.id.password2, " ");
        assertFalse(ok.isEnabled());
        // pwInfo reports the mismatch while only one field holds abc. Matching both fields enables
        // OK, which stores the password and shows a toast.
        type(form, R.id.password1, "abc");
        assertEquals("Password does not match", ((TextView) form.findViewById(R.id.pwInfo)).getText().toString());
        type(form, R.id.password2, "abc");
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertEquals("abc", prefs.getString("myPassword", ""));
        assertEquals("Password successfully created", ShadowToast.getTextOfLatestToast());

        // Once a password exists, the form also needs the current one in password0. A wrong value
        // shows an error and disables OK, and the stored value enables it.
        activity.findViewById(R.id.pwSetup).performClick();
        form = dialog().getCustomView();
        type(form, R.id.password1, "new");
        type(form, R.id.password2, "new");
        type(form, R.id.password0, "abd");
        assertEquals("Wrong current password", ((TextView) form.findViewById(R.id.pwInfo0)).getText().toString());
        assertFalse(dialog().getActionButton(DialogAction.POSITIVE).isEnabled());
        type(form, R.id.password0, "abc");
        assertTrue(dialog().getActionButton(DialogAction.POSITIVE).isEnabled());
    }

    /**
     * setText fires the field's text watchers as typing would, and those watchers update the
     * messages and OK.
     */
    static void type(View form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    @Test
    public void likeOpensTheStorePageAndDislikeAnEmail() {
        // Like starts a view intent for the app's store page. Dislike starts a chooser around a
        // mail intent whose data names the feedback address.
        activity.findViewById(R.id.like).performClick();
        assertEquals("market://details?id=com.evvario.task.manager",
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.dislike).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("feedback@mail.example",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());
    }

    @Test
    public void withNoAdTheFailureIsLoggedAndNoRecommendedAppsAreListed() {
        // Without an ad, the first log line under MyApplication is the load error, and neither
        // list gets a RECOMMENDED APPS group.
        assertEquals("Error while loading Ad", ShadowLog.getLogsForTag("MyApplication").get(0).msg);
        assertFalse(rows(FragmentTasksUser.listAdapter).contains("RECOMMENDED APPS"));
        assertFalse(rows(FragmentApps.listAdapter).contains("RECOMMENDED APPS"));
    }
}
