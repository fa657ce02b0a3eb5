/*
 * Robolectric tests of what the pages show. Each test starts the app on Device's apps: Maps in the
 * foreground, Notes, Chat and Clock in the background, and Music and Phone as services. The tests
 * then read texts, colours, visibilities and list rows. refresh and runOnly swap the running
 * processes and reload the user-task list without a gesture. The @After hook sets the purchase
 * answer back to unpaid, so a test that answers paid does not change the next test's answer.
 */
package com.evvario.process.task.manager;

import static com.evvario.process.task.manager.Device.process;
import static com.evvario.process.task.manager.Device.rows;
import static com.evvario.process.task.manager.Device.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvario.process.task.manager.typefaces.ConsesedRegular;
import com.evvario.process.task.manager.typefaces.Thin;
import com.evvario.task.manager.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import billing.PurchaseFlow;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The application context; its "prefs" file is the one the activity reads, so values put here
     * before Device.start() shape the first load.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @After
    public void unpaid() {
        PurchaseFlow.answerPaid(false);
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /** Pulls the list down, as a person's swipe does, and lets the reload finish. */
    static void refresh(SwipeRefreshLayout layout) throws Exception {
        // The fragment's refresh listener sits in SwipeRefreshLayout's private mListener field,
        // and reflection calls it as a pull-down would; getDeclaredField throws
        // NoSuchFieldException if the support library names the field otherwise.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // A condition that is already true idles the main looper once, which delivers the reload's
        // results because Device.start makes AsyncTasks run inline.
        settle(() -> true);
    }

    /**
     * The given processes replace the whole running list, each with the PSS set in process(), and
     * then the user tasks reload.
     */
    static void runOnly(RunningAppProcessInfo... processes) throws Exception {
        Device.setProcesses(Arrays.asList(processes));
        refresh(FragmentTasksUser.swipeLayout);
    }

    @Test
    public void startsWithThreePagesAndLoadsTheUserTasks() throws Exception {
        MainActivity activity = Device.start();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        assertEquals(3, pages.getCount());
        assertTrue(pages.getItem(0) instanceof FragmentMain && pages.getItem(1) instanceof FragmentTasksUser
                && pages.getItem(2) instanceof FragmentApps);
        // All three fragments exist at once because the activity keeps two pages off screen.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(MainActivity.ads.getAds().isEmpty());
        // Only user apps not in the foreground count. Notes 51200, Chat 30720 and Music 81920 kB
        // make 163840 kB, or 160 MB. Maps is in the foreground, Phone and Clock are system apps,
        // and com.example.gone is not installed.
        assertEquals("Boost\n All 3 user tasks, 160 MB", text(FragmentMain.mainText));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(FragmentTasksUser.swipeLayout.isRefreshing() || FragmentApps.swipeLayout.isRefreshing());
    }

    @Test
    public void tasksAreGroupedMostMemoryFirstAndMarkedBoostedFor24Hours() throws Exception {
        long hour = 3600000;
        // Boost times are kept in milliseconds under package name plus pid: Notes was boosted 23
        // hours ago and Chat 25 hours ago.
        app.getSharedPreferences("prefs", 0).edit()
                .putLong("com.example.notes1002", System.currentTimeMillis() - 23 * hour)
                .putLong("com.example.chat1003", System.currentTimeMillis() - 25 * hour).commit();
        Device.start();
        // Groups come in the order background, services, foreground, each sorted biggest first.
        // Memory is PSS kB / 1024, so 51200 kB shows as 50.00 MB. Only Notes carries BOOSTED, so a
        // 25-hour-old mark has expired and a 23-hour-old one has not.
        assertEquals(Arrays.asList("IN BACKGROUND", "Notes | BOOSTED: 50.00 MB | USER",
                "Chat | 30.00 MB | USER", "Clock | 20.00 MB | SYSTEM", "SERVICES",
                "Music | 80.00 MB | USER", "Phone | 40.00 MB | SYSTEM", "IN FOREGROUND",
                "Maps | 100.00 MB | USER"), rows(FragmentTasksUser.listAdapter));

        // With Chat alone running as a service, groups without rows get no header.
        runOnly(process("com.example.chat", 1003, RunningAppProcessInfo.IMPORTANCE_SERVICE, 30720));
        assertEquals(Arrays.asList("SERVICES", "Chat | 30.00 MB | USER"), rows(FragmentTasksUser.listAdapter));
    }

    @Test
    public void appsAreListedBiggestFirstWithDisabledAndProtectedOnesInSettings() throws Exception {
        // A true flag under package name plus CommandExecutor.PW marks Game as protected, which
        // keeps it out of the apps list.
        app.getSharedPreferences("prefs", 0).edit().putBoolean("com.example.game" + CommandExecutor.PW, true).commit();
        Device.start();
        // Apps are listed by APK size, biggest first, with system apps in their own group; the
        // 20,000,000-byte Maps APK shows 20.00 MB. Game is absent as protected and Radio as
        // disabled, and Root Task Manager is the app's own package.
        assertEquals(Arrays.asList("INSTALLED APPS", "Maps | 20.00 MB |", "Music | 12.00 MB |",
                "Chat | 8.00 MB |", "Notes | 5.00 MB |", "Root Task Manager | 1.22 MB |",
                "SYSTEM APPS", "Phone | 15.00 MB |", "Clock | 3.00 MB |"), rows(FragmentApps.listAdapter));
        // The settings list holds disabled apps, then protected ones, each group under its header.
        assertEquals(Arrays.asList("DISABLED APPS", "Radio | 4.00 MB |", "PROTECTED APPS",
                "Game | 30.00 MB |"), rows(ViewSettings.listAdapter));

        // With the flag false, one reload puts Game first under INSTALLED APPS, since at 30 MB it
        // is the largest.
        app.getSharedPreferences("prefs", 0).edit().putBoolean("com.example.game" + CommandExecutor.PW, false).commit();
        refresh(FragmentApps.swipeLayout);
        assertEquals("Game | 30.00 MB |", rows(FragmentApps.listAdapter).get(1));
    }

    @Test
    public void mainPageCountsUserTasksNotInTheForeground() throws Exception {
        Device.start();
        assertEquals(View.VISIBLE, FragmentMain.prgLay3.getVisibility());
        assertEquals(View.VISIBLE, FragmentMain.prgImg3.getVisibility());

        // Importance 400 is background, 300 a service and 100 foreground. Each process has 1024 kB
        // except Game's 2048, so the four counted tasks add up to 5 MB.
        runOnly(process("com.example.notes", 1, 400, 1024), process("com.example.chat", 2, 400, 1024),
                process("com.example.music", 3, 300, 1024), process("com.example.game", 4, 400, 2048));
        assertEquals("Boost\n All 4 user tasks, 5 MB", text(FragmentMain.mainText));
        // With four tasks, the third slot swaps its icon for the text +2.
        assertEquals("+2", text(FragmentMain.prgText3));
        assertEquals(View.INVISIBLE, FragmentMain.prgImg3.getVisibility());

        runOnly(process("com.example.notes", 1, 400, 1024), process("com.example.maps", 5, 100, 1024));
        // Maps is in the foreground, so only Notes counts, worded in the singular, and the second
        // slot is gone.
        assertEquals("Boost\n 1 user task, 1 MB", text(FragmentMain.mainText));
        assertEquals(View.GONE, FragmentMain.prgLay2.getVisibility());

        runOnly(process("com.example.maps", 5, 100, 1024));
        // With no counted task, the page shows the optimized text instead of a count.
        assertEquals("100% optimized\nNo user tasks running...", text(FragmentMain.mainText));
    }

    @Test
    public void modeButtonsSwitchTextsColoursAndTheConfirmButton() throws Exception {
        Device.start();
        // Hibernate without pro labels the button UNLOCK instead of CONFIRM, and the chosen mode's
        // button turns green_light.
        FragmentMain.btnHiber.performClick();
        assertEquals("Hibernate\n All 3 user tasks, 160 MB", text(FragmentMain.mainText));
        assertEquals(app.getResources().getStringArray(R.array.hibernate)[0], text(FragmentMain.text1));
        assertEquals("UNLOCK", text(FragmentMain.mainButton));
        assertEquals(app.getResources().getColor(R.color.green_light), FragmentMain.btnHiber.getCurrentTextColor());

        // Kill turns the title and the confirm button red, empties the third title and returns
        // Hibernate's button to white.
        FragmentMain.btnKill.performClick();
        assertEquals("Kill\n All 3 user tasks, 160 MB", text(FragmentMain.mainText));
        assertEquals("CONFIRM", text(FragmentMain.mainButton));
        assertEquals("", text(FragmentMain.text3title));
        assertEquals(app.getResources().getColor(R.color.red), FragmentMain.text1title.getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.white), FragmentMain.btnHiber.getCurrentTextColor());
        assertEquals(R.drawable.material_button_red,
                shadowOf(FragmentMain.mainButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void confirmRunsTheModeOnTheUserTasks() throws Exception {
        MainActivity activity = Device.start();
        // Confirming in Boost mode opens the terminal and works through the three counted tasks in
        // list order, background group first.
        FragmentMain.btnBoost.performClick();
        FragmentMain.mainButton.performClick();
        View terminal = activity.findViewById(R.id.terminalLayout);
        TextView log = (TextView) activity.findViewById(R.id.terminalText);
        assertEquals(View.VISIBLE, terminal.getVisibility());
        // The closing line appears only after the root shell has answered from its own thread, so
        // the looper runs until it shows.
        settle(() -> text(log).endsWith("Touch screen to continue"));
        assertTrue(text(log), text(log).contains("command: boost\n\nNotes, result: success\n"
                + "Chat, result: success\nMusic, result: success\n"));
    }

    @Test
    public void hibernateWithoutProOpensThePurchaseInstead() throws Exception {
        MainActivity activity = Device.start();
        View terminal = activity.findViewById(R.id.terminalLayout);
        // While unpaid, the click opens the purchase, so it neither runs the command nor stores
        // pro.
        FragmentMain.btnHiber.performClick();
        FragmentMain.mainButton.performClick();
        assertEquals(View.GONE, terminal.getVisibility());
        assertFalse(app.getSharedPreferences("prefs", 0).getBoolean("pro", false));

        // A paid answer stores pro. The next click then runs Hibernate, whose command line is in
        // the terminal before any shell answer.
        PurchaseFlow.answerPaid(true);
        FragmentMain.mainButton.performClick();
        assertTrue(app.getSharedPreferences("prefs", 0).getBoolean("pro", false));
        FragmentMain.mainButton.performClick();
        assertEquals(View.VISIBLE, terminal.getVisibility());
        assertTrue(text((TextView) activity.findViewById(R.id.terminalText)).contains("command: hibernate"));
        settle(() -> text((TextView) activity.findViewById(R.id.terminalText)).endsWith("Touch screen to continue"));
    }

    @Test
    public void confirmToastsWhileLoadingAndWithNoUserTasks() throws Exception {
        MainActivity activity = Device.start();
        FragmentMain.btnBoost.performClick();
        // With AsyncTasks inline, the loader's work is done but its result still waits on the
        // looper, so the page still counts as loading when confirm is clicked.
        new GetRunningTasks(activity).execute("");
        FragmentMain.mainButton.performClick();
        assertEquals("Loading...", ShadowToast.getTextOfLatestToast());

        // With only a foreground task there is nothing to run, so the click gives a toast and no
        // terminal.
        runOnly(process("com.example.maps", 5, 100, 1024));
        FragmentMain.mainButton.performClick();
        assertEquals("No user tasks running...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.terminalLayout).getVisibility());
    }

    @Test
    public void rowButtonChecksTheRowAndShowsTheCheckedCountAndMemory() throws Exception {
        // Chat's boost time is now, so its checked row uses the boosted icon.
        app.getSharedPreferences("prefs", 0).edit().putLong("com.example.chat1003", System.currentTimeMillis()).commit();
        MainActivity activity = Device.start();
        // Row 0 is the IN BACKGROUND header, and rows 1 and 2 are Notes and Chat. getView with no
        // view to reuse builds a fresh row, yet its button acts on the adapter's item, as the
        // getSelected check below shows.
        ImageButton notes = FragmentTasksUser.listAdapter.getView(1, null, null).findViewById(R.id.button);
        ImageButton chat = FragmentTasksUser.listAdapter.getView(2, null, null).findViewById(R.id.button);
        notes.performClick();
        chat.performClick();
        // The subtitle adds up the checked rows' memory: Notes 50 + Chat 30 = 80 MB.
        assertEquals("2 selected, 80 MB", activity.getSupportActionBar().getSubtitle());
        assertEquals(R.drawable.on, shadowOf(notes.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.on_boost, shadowOf(chat.getDrawable()).getCreatedFromResId());

        notes.performClick();
        assertEquals("1 selected, 30 MB", activity.getSupportActionBar().getSubtitle());
        assertEquals(R.drawable.off, shadowOf(notes.getDrawable()).getCreatedFromResId());
        assertFalse(FragmentTasksUser.listAdapter.getItem(1).getSelected());
    }

    @Test
    public void bitmapDecoderSamplesDownToTheRequestedSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 1000;
        options.outHeight = 800;
        // A 1000 × 800 image asked for at 100 × 100 gets sample size 4; asked for at its own size,
        // it gets 1, full resolution.
        assertEquals(4, BitmapDecoder.calculateInSampleSize(options, 100, 100));
        assertEquals(1, BitmapDecoder.calculateInSampleSize(options, 1000, 800));
        // Decoding a real drawable at 20 × 20 gives a 24-pixel width, so the result's width need
        // not equal the request.
        Bitmap tick = BitmapDecoder.decodeSampledBitmapFromResource(app.getResources(), R.drawable.tick, 20, 20);
        assertEquals(24, tick.getWidth());
    }

    @Test
    public void layoutsShowTheirFonts() {
        View main = LayoutInflater.from(app).inflate(R.layout.main_fragment, null);
        Thin circle = main.findViewById(R.id.circleText);
        ConsesedRegular title = main.findViewById(R.id.text1title);
        // Each custom text view must carry the typeface of its asset file, compared here with one
        // made from the same file.
        assertEquals(Typeface.createFromAsset(app.getAssets(), "Roboto-Thin.ttf"), circle.getTypeface());
        assertEquals(Typeface.createFromAsset(app.getAssets(), "RobotoCondensed-Regular.ttf"), title.getTypeface());
        assertTrue(LayoutInflater.from(app).inflate(R.layout.main_item_divider, null)
                .findViewById(R.id.text) instanceof ConsesedRegular);
    }
}
