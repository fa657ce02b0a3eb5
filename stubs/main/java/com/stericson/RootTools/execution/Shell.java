/*
 * Part of the RootTools replacement (stubs/): runs the added commands one at a time, in su
 * (or sh without root), off the main thread.
 */
package com.stericson.RootTools.execution;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Shell {
    private static final ExecutorService queue = Executors.newSingleThreadExecutor();
    private final boolean root;

    public Shell(boolean root) {
        this.root = root;
    }

    public CommandCapture add(final CommandCapture command) {
        queue.execute(new Runnable() {
            @Override
            public void run() {
                command.run(root);
            }
        });
        return command;
    }
}
