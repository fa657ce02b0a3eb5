/*
 * Covers the whole screen with an opaque system-alert window holding a prompt and a password
 * field. It removes that window once the typed text equals the password stored under "myPassword".
 * Each showOverlay call builds a new view and keeps it in view, and hideOverlay removes that view
 * and clears the reference.
 */
package com.evvario.process.task.manager.protector;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

// full-screen window over a protected app; typing the stored password hides it
public class Overlay {
    private final Context context;
    private final WindowManager windowManager;
    private LinearLayout view = null;

    public Overlay(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void showOverlay() {
        // Read once per showOverlay, so a password changed while the window is up only counts from
        // the next call.
        final String password = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getString("myPassword", "");
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setText("This app is protected. Password:");
        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole text is compared on each keystroke, so the window goes the moment it
                // matches, with no submit step.
                if (s.toString().equals(password))
                    hideOverlay();
            }
        });
        view.addView(title);
        view.addView(input);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 0, PixelFormat.OPAQUE);
        windowManager.addView(view, params);
    }

    public void hideOverlay() {
        if (view != null) {
            windowManager.removeView(view);
            // Clearing view makes any later hideOverlay call do nothing instead of removing the
            // same view twice.
            view = null;
        }
    }
}
