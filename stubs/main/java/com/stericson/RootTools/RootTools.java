/*
 * Replacement for the RootTools library (stubs/): the root shell is this machine's su, which
 * must answer uid 0. A test may set rootAllowed to false to reach the paths of a device
 * without root.
 */
package com.stericson.RootTools;

import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeoutException;

public class RootTools {
    public static boolean rootAllowed = true;
    // Whether su answered uid 0; asked once, as the app checks before every command.
    private static Boolean suIsRoot = null;

    public static boolean isAccessGiven() {
        if (!rootAllowed)
            return false;
        if (suIsRoot == null) {
            try {
                Process p = new ProcessBuilder("su", "-c", "id -u").redirectErrorStream(true).start();
                String uid = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
                suIsRoot = p.waitFor() == 0 && "0".equals(uid);
            } catch (IOException | InterruptedException e) {
                suIsRoot = false;
            }
        }
        return suIsRoot;
    }

    public static Shell getShell(boolean root) throws IOException, TimeoutException, RootDeniedException {
        if (root && !isAccessGiven())
            throw new RootDeniedException("Root access denied");
        return new Shell(root);
    }
}
