/*
 * Shows a list of Appka rows in a ListView and tracks which rows the user has selected. Rows come
 * in two kinds: heading rows, marked by a name starting with "my_divider", use a separate layout,
 * and all other rows show name, memory, a user or system label and a toggle button. The button
 * acts according to the row. On priority 777 it asks to enable the package as root, on priority
 * 888 it asks to remove protection, on an ad row it sends the ad click, and otherwise it flips the
 * selection and tells MainActivity through updateFromAdapter. The selection counters and
 * getUserTasksList read the same list the adapter displays.
 */
package com.evvario.process.task.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.evvario.task.manager.R;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.CommandCapture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public class ListArrayAdapter extends ArrayAdapter<Appka> {
    private ArrayList<Appka> apps;
    private Context context;
    private Boolean isApp;
    private Boolean setTimer;

    public ListArrayAdapter(Context context, int textViewResourceId,
                            ArrayList<Appka> appList, Boolean isApp) {
        super(context, textViewResourceId, appList);
        this.apps = appList;
        this.context = context;
        this.isApp = isApp;
    }

    /**
     * Saying yes stores false under the package name plus CommandExecutor.PW in "prefs" and then
     * reloads the app list. commit writes synchronously, so the value is stored before
     * GetRunningApps starts reading.
     */
    public static void showDialog(final Appka app) {
        new AlertDialogWrapper.Builder(MainActivity.mainActivity)
                .setTitle("Remove protection?")
                .setMessage(app.getAppName() + "\n" + app.getPcgName())
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sp = MainActivity.mainActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor spe = sp.edit();
                        spe.putBoolean(app.getPcgName() + CommandExecutor.PW, false);
                        spe.commit();

                        new GetRunningApps(MainActivity.mainActivity).execute("");
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Saying yes runs "pm enable" for the package in a root shell. The list is reloaded only from
     * commandCompleted, after the command has finished. If the shell cannot be opened, root is
     * denied or the call times out, the stack trace is printed and nothing reloads.
     */
    public static void showEnableDialog(final Appka app) {
        new AlertDialogWrapper.Builder(MainActivity.mainActivity)
                .setTitle("Enable?")
                .setMessage(app.getAppName() + "\n" + app.getPcgName())
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CommandCapture command = new CommandCapture(0, ("pm enable " + app.getPcgName())) {
                            @Override
                            public void commandCompleted(int id, int exitcode) {
                                new GetRunningApps(MainActivity.mainActivity).execute("");
                            }
                        };
                        try {
                            RootTools.getShell(true).add(command);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (TimeoutException e) {
                            e.printStackTrace();
                        } catch (RootDeniedException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep headings and normal rows from being recycled into each other's
        // layout, which matters because getView reads its holder from the recycled view.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a heading and type 1 is a normal row; getView uses the same test to pick the
        // layout.
        if (getItem(position).getAppName().startsWith("my_divider")) {
            return 0;
        }
        return 1;
    }

    public ArrayList<Appka> getList() {
        return apps;
    }

    public int getSelectedAmount() {
        int c = 0;
        for (Appka a : apps) {
            if (a.getSelected()) c++;
        }
        return c;
    }

    public int getSelectedMemory() {
        double mem = 0;
        for (Appka a : apps) {
            if (a.getSelected()) {
                // The sum keeps the fractions and drops only the total's: three rows of 1.9 MB give
                // 5, not 3.
                mem += a.getMemory();
            }
        }
        // The cast drops the fraction of the total, so 5.7 MB reports as 5.
        return (int) mem;
    }

    public ArrayList<Appka> getUserTasksList() {
        ArrayList<Appka> temp = new ArrayList<>();
        for (Appka a : apps) {
            // Keeps only non-system processes whose importance is not foreground, skipping
            // headings and ad rows.
            if (!a.getSystem() && a.getImportance() != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && !a.getAppName().startsWith("my_divider") && a.getAd() == null)
                temp.add(a);
        }
        return temp;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Heading views only look up button and text, so their holder leaves image, mem_text,
        // sys_text and time_text null. The branch below that uses those fields only runs for
        // non-heading rows, which matches the view type.
        if (convertView == null) {
            holder = new ViewHolder();
            if (getItemViewType(position) == 0)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_item_divider, null);
            else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                holder.mem_text = (TextView) convertView.findViewById(R.id.mem_text);
                holder.sys_text = (TextView) convertView.findViewById(R.id.sys_text);
                holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
            }
            holder.button = (ImageButton) convertView.findViewById(R.id.button);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Appka app = getItem(position);
        if (app.getAppName().startsWith("my_divider")) {
            holder.text.setText(app.getAppName().replace("my_divider", ""));
        } else {
            // Two decimals with the unit, so 50.0 shows as "50.00 MB", or "BOOSTED: 50.00 MB" for
            // a boosted row.
            String mem = String.format("%.2f MB", app.getMemory());
            if (app.getBoosted())
                mem = "BOOSTED: " + mem;
            holder.text.setText(app.getAppName());
            holder.mem_text.setText(mem);
            holder.image.setImageDrawable(app.getIcon());
            // Ad rows and rows with importance 777 get an empty label instead of USER or SYSTEM.
            if (app.getAd() == null && app.getImportance() != 777) {
                if (app.getSystem()) {
                    holder.sys_text.setText("SYSTEM ");
                    holder.sys_text.setTextColor(context.getResources().getColor(R.color.pink));
                } else {
                    holder.sys_text.setText("USER ");
                    holder.sys_text.setTextColor(context.getResources().getColor(R.color.green_light));
                }
            } else
                holder.sys_text.setText("");
            if (app.getSelected() && app.getBoosted())
                holder.button.setImageResource(R.drawable.on_boost);
            else {
                if (app.getSelected())
                    holder.button.setImageResource(R.drawable.on);
                else
                    holder.button.setImageResource(R.drawable.off);
            }
            if (app.getBoosted()) {
                holder.text.setTextColor(Color.parseColor("#F0000000"));
                holder.button.setBackgroundColor(context.getResources().getColor(R.color.best_blue));
                holder.mem_text.setTextColor(Color.parseColor("#FFFFFF"));
                holder.text.setTypeface(null, Typeface.BOLD);
            } else {
                holder.text.setTextColor(Color.parseColor("#90000000"));
                holder.button.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                holder.mem_text.setTextColor(context.getResources().getColor(R.color.best_blue));
                holder.text.setTypeface(null, Typeface.NORMAL);
            }
            // Rows with priority 777 or 888 show no toggle image, because their button opens a
            // dialog instead of changing the selection.
            if (app.getPriority() == 777 || app.getPriority() == 888) {
                holder.button.setImageDrawable(null);
            }
            // For ad rows the ad's title, description and image replace what was set above, and
            // the button shows a download icon.
            if (app.getAd() != null) {
                holder.text.setText(app.getAd().getTitle());
                holder.mem_text.setText(app.getAd().getDescription());
                holder.button.setImageResource(R.drawable.download);
                holder.image.setImageBitmap(app.getAd().getImageBitmap());
            }
        }
        // The click handler reads the position back from the tag, which is set again on every
        // bind, so a recycled button always acts on the row it currently shows.
        holder.button.setTag(position);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                if (!getItem(pos).getAppName().startsWith("my_divider")) {
                    // The priority checks come before the ad check, so a row with priority 777 or
                    // 888 opens its dialog even if it also carries an ad.
                    if (getItem(pos).getPriority() == 777) {
                        showEnableDialog(getItem(pos));
                    } else if (getItem(pos).getPriority() == 888) {
                        showDialog(getItem(pos));
                    } else if (getItem(pos).getAd() != null) {
                        getItem(pos).getAd().sendClick(context);
                    } else {
                        // The icon is changed on the clicked button directly rather than through a
                        // full redraw, using the same on, on_boost and off rule that getView
                        // applies. MainActivity is told afterwards so it can read the new
                        // selection.
                        Boolean b = getItem(pos).getSelected();
                        getItem(pos).setSelected(!b);
                        if (b)
                            ((ImageButton) v).setImageResource(R.drawable.off);
                        else {
                            if (getItem(pos).getBoosted())
                                ((ImageButton) v).setImageResource(R.drawable.on_boost);
                            else
                                ((ImageButton) v).setImageResource(R.drawable.on);
                        }
                        MainActivity.updateFromAdapter(context, isApp);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the child views of one row view so that a recycled row skips the lookups; time_text
     * is looked up but never written in getView.
     */
    static class ViewHolder {
        private ImageButton button;
        private TextView mem_text;
        private TextView sys_text;
        private TextView time_text;
        private TextView text;
        private ImageView image;
    }
}
