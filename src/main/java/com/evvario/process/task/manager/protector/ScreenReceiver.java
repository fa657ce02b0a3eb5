/*
 * Turns each broadcast it receives into a start of ScreenService; any action other than screen
 * off, not only screen on, gives false.
 */
package com.evvario.process.task.manager.protector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// passes screen on/off to ScreenService, "screen_state" true for off
public class ScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, ScreenService.class);
        i.putExtra("screen_state", Intent.ACTION_SCREEN_OFF.equals(intent.getAction()));
        context.startService(i);
    }
}
