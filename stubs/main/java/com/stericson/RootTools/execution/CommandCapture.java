/*
 * Part of the RootTools replacement (stubs/): one shell command. Each output line goes to
 * commandOutput and the exit code to commandCompleted, or an error to commandTerminated, all
 * on the main thread.
 */
package com.stericson.RootTools.execution;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandCapture {
    private final int id;
    private final String command;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public CommandCapture(int id, String command) {
        this.id = id;
        this.command = command;
    }

    /**
     * In RootTools, CommandCapture's commandOutput collects each line for toString. This stub's
     * body drops the line, so only a subclass override sees the output.
     */
    public void commandOutput(int id, String line) {
    }

    public void commandCompleted(int id, int exitCode) {
    }

    public void commandTerminated(int id, String reason) {
    }

    void run(boolean root) {
        try {
            Process p = new ProcessBuilder(root ? "su" : "sh", "-c", command)
                    .redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line = out.readLine(); line != null; line = out.readLine()) {
                final String output = line;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        commandOutput(id, output);
                    }
                });
            }
            final int exitCode = p.waitFor();
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    commandCompleted(id, exitCode);
                }
            });
        } catch (final IOException | InterruptedException e) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    commandTerminated(id, e.getMessage());
                }
            });
        }
    }
}
