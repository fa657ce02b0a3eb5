/*
 * Stand-in for what Robolectric's ActivityManager lacks (stubs/, a test source root, registered
 * in robolectric.properties): getProcessMemoryInfo reports the PSS set with setPss for each pid,
 * and killBackgroundProcesses ends the package's processes that are not in the foreground.
 */
package device;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(ActivityManager.class)
public class DeviceActivityManager extends ShadowActivityManager {
    private static final Map<Integer, Integer> pssByPid = new HashMap<>();

    public static void setPss(int pid, int kiloBytes) {
        pssByPid.put(pid, kiloBytes);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].otherPss = pssByPid.getOrDefault(pids[i], 0);
        }
        return infos;
    }

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        super.killBackgroundProcesses(packageName);
        List<RunningAppProcessInfo> left = new ArrayList<>();
        for (RunningAppProcessInfo p : getRunningAppProcesses()) {
            if (p.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || p.pkgList == null || !Arrays.asList(p.pkgList).contains(packageName))
                left.add(p);
        }
        setProcesses(left);
    }
}
