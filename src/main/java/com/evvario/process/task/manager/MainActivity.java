package com.evvario.process.task.manager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.evvario.task.manager.R;

import billing.PurchaseFlow;

/**
 * The one activity: the main, user tasks and apps pages in a ViewPager, the terminal panel over
 * them and the command menu. The fragments, loaders and dialogs reach it through the static
 * fields.
 */
public class MainActivity extends AppCompatActivity {
    public static MainActivity mainActivity;
    public static NativeAds ads;
    /**
     * True while the apps page is shown; the menu's commands then run on its checked rows.
     */
    public static boolean isApps = false;
    // Menu item n runs CommandExecutor command n.
    private static final String[] COMMANDS = {"Boost", "Hibernate", "Kill", "Uninstall",
            "Clear / Restart", "Disable", "Protect"};

    /**
     * Starts the purchase of pro; only a paid answer stores "pro".
     */
    public static void BuyPro() {
        PurchaseFlow.purchase(mainActivity, "pro", new PurchaseFlow.Listener() {
            @Override
            public void onPurchaseFinished(boolean paid) {
                if (paid)
                    mainActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                            .putBoolean("pro", true).commit();
            }
        });
    }

    /**
     * Shows the count and MB of the checked rows of the apps list (isApp) or the tasks list in
     * the action bar's subtitle.
     */
    public static void updateFromAdapter(Context context, Boolean isApp) {
        ListArrayAdapter adapter = isApp ? FragmentApps.listAdapter : FragmentTasksUser.listAdapter;
        mainActivity.getSupportActionBar().setSubtitle(adapter.getSelectedAmount() + " selected, "
                + adapter.getSelectedMemory() + " MB");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        isApps = false;
        ads = new NativeAds(this);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The loaders reach the views of all three pages, so none may be destroyed.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0)
                    return new FragmentMain();
                else if (position == 1)
                    return new FragmentTasksUser();
                return new FragmentApps();
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                isApps = position == 2;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < COMMANDS.length; i++)
            menu.add(Menu.NONE, i + 1, i + 1, COMMANDS[i]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int command = item.getItemId();
        // Hibernate without pro opens the purchase instead, as on the main page.
        if (command == 2 && !getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("pro", false))
            BuyPro();
        else
            CommandExecutor.preExecute(this, command, null);
        return true;
    }
}
