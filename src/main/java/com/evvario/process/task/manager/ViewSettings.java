/*
 * Wires up the settings screen: initSettings finds the list and three buttons in a given view and
 * attaches their click handlers, setData fills the list, and setupDialog runs a password dialog.
 * All state is held in static fields, so initSettings must run before setData or setupDialog,
 * which use the list, preferences and views it stores. The dialog keeps one flag per check, and
 * its text watchers update them and enable the OK button through checkEnabled only when both hold.
 * Pressing OK writes the new password into the private "prefs" store under "myPassword".
 */
package com.evvario.process.task.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evvario.task.manager.R;

import java.util.ArrayList;

public class ViewSettings {
    private static Button pwSetup;
    private static ListView listView;
    private static Button like;
    private static Button dislike;
    private static SharedPreferences sp;
    private static TextView pwInfo0;
    private static EditText passwordInput0;
    private static TextView pwInfo;
    private static EditText passwordInput1;
    private static EditText passwordInput2;
    private static View positiveAction;
    private static Boolean pw0;
    private static Boolean pw1;

    /**
     * Enables the dialog's OK button only when the current-password check (pw0) and the
     * new-password match check (pw1) both pass. It runs after every edit in any of the three
     * fields. Both flags are set at the start of setupDialog, before any watcher can run.
     */
    private static void checkEnabled(){
        if (pw0==true&&pw1==true) {
            positiveAction.setEnabled(true);
        } else {
            positiveAction.setEnabled(false);
        }
    };

    /**
     * Built by setData and replaced on every call; it is public so other code can reach the list's
     * current contents.
     */
    public static ListArrayAdapter listAdapter;




    public static void initSettings(final Activity activity, View parentView) {
        // Kept statically; setupDialog reads and writes "myPassword" in this store, so it only
        // works after this call.
        sp = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        listView = (ListView) parentView.findViewById(R.id.list);

        // A one-line TextView with very small text is added as a list footer, giving a thin spacer
        // after the last item. It is added here, before setData sets an adapter.
        TextView tw = new TextView(activity);
        tw.setLines(1);
        tw.setTextSize(5);

        listView.addFooterView(tw, null, true);

        pwSetup = (Button) parentView.findViewById(R.id.pwSetup);
        like = (Button) parentView.findViewById(R.id.like);
        dislike = (Button) parentView.findViewById(R.id.dislike);

        pwSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupDialog(activity);
            }
        });

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's store page through a market: URI; if no activity handles that
                // scheme, the catch retries with the web address of the same page.
                String appPackageName = activity.getPackageName();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chooser for composing an email with a preset subject, so the user picks
                // the mail app.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@mail.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Root Task Manager PROBLEM (ENGLISH)");
                activity.startActivity(Intent.createChooser(intent, "Send email..."));
            }
        });
    }

    public static void setData(Context c, ArrayList<Appka> apps){
        // Requires initSettings to have run first, since listView is set there.
        listAdapter = new ListArrayAdapter(c, R.layout.main_item, apps, true);
        listView.setAdapter(listAdapter);
    }


    /**
     * Builds a fresh dialog on each call and points the static view fields at its views, so only
     * the newest dialog's fields are tracked.
     */
    public static void setupDialog(final Context c){

        // Both checks start out failed; the branch below sets pw0 when there is no current
        // password to verify.
        pw0 = false;
        pw1 = false;

        MaterialDialog dialog = new MaterialDialog.Builder(c)
                .title("Password setup")
                .customView(R.layout.pw_setup, true)
                .positiveText("OK")
                .negativeText("Cancel")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Stores the first new-password field; OK can only be pressed once it
                        // equals the second field, so either field holds the same text. commit
                        // writes synchronously, before the toast is shown.
                        SharedPreferences.Editor e = ViewSettings.sp.edit();
                        e.putString("myPassword", passwordInput1.getText().toString());
                        e.commit();
                        Toast.makeText(c, "Password successfully created", Toast.LENGTH_LONG).show();
                    }
                })
                .build();

        // With no stored password (a missing key or an empty string), the current-password row is
        // hidden and its check counts as passed, so only the two new fields matter.
        if (sp.getString("myPassword", "").equals("")) {
            pw0 = true;
            TextView pwText0 = (TextView)dialog.getCustomView().findViewById(R.id.pwText0);
            pwText0.setVisibility(View.GONE);

            EditText passwordInput = (EditText) dialog.getCustomView().findViewById(R.id.password0);
            passwordInput.setVisibility(View.GONE);
        }

        pwInfo0 = (TextView)dialog.getCustomView().findViewById(R.id.pwInfo0);
        passwordInput0 = (EditText) dialog.getCustomView().findViewById(R.id.password0);

        passwordInput0.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count){
                // Fails only when a password is stored and the typed text differs from it. For
                // example, with "1234" stored, typing "123" shows the warning and typing the final
                // "4" clears it.
                if (!sp.getString("myPassword", "").equals("")&&!sp.getString("myPassword", "").equals(passwordInput0.getText().toString())){
                    pw0 = false;
                    pwInfo0.setText("Wrong current password");
                } else {
                    pw0 = true;
                    pwInfo0.setText("");
                }
                checkEnabled();
            }

        });
        // Taken before any watcher can fire, because checkEnabled uses it.
        positiveAction = dialog.getActionButton(DialogAction.POSITIVE);

        pwInfo = (TextView)dialog.getCustomView().findViewById(R.id.pwInfo);

        passwordInput1 = (EditText) dialog.getCustomView().findViewById(R.id.password1);
        passwordInput2 = (EditText) dialog.getCustomView().findViewById(R.id.password2);


        passwordInput1.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count){
                // Passes when both new fields hold the same text and this field is not blank after
                // trimming: "ab"/"ab" passes, while "ab"/"a" or two fields of spaces fail.
                if (passwordInput1.getText().toString().equals(passwordInput2.getText().toString())&&s.toString().trim().length()>0){
                    pw1 = true;
                    pwInfo.setText("");
                } else {
                    pw1 = false;
                    pwInfo.setText("Password does not match");
                }
                checkEnabled();
            }

        });

        passwordInput2.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count){
                // Mirrors the first field's watcher so a match is noticed whichever field is
                // edited last; here s is the second field's text.
                if (passwordInput1.getText().toString().equals(passwordInput2.getText().toString())&&s.toString().trim().length()>0){
                    pw1 = true;
                    pwInfo.setText("");
                } else {
                    pw1 = false;
                    pwInfo.setText("Password does not match");
                }
                checkEnabled();
            }

        });

        dialog.show();

        // OK starts disabled even when the current-password check already passed, since no new
        // password has been typed yet.
        positiveAction.setEnabled(false);
    }

}
