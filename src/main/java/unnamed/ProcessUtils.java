/*
 * Three ActivityManager-based checks of whether this app is in the background, each logging
 * through Logger. isAppInBackground reads the importance of the process named after the package.
 * isTopActivityOutside compares the package of the newest task's top activity, and
 * isInBackgroundTask picks the process or task list by API level. When nothing matches, the first
 * two return false and the last returns true.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class ProcessUtils {
    /**
     *  程序是否在后台运行
     */
    public static boolean isAppInBackground(Context context) {
        // Stays false when no process carries the package name.
        boolean isInBackground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_BACKGROUND counts as background; any other importance gives
                // false, and the loop stops at the first matching process.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    isInBackground = true;
                    Logger.info("后台", processInfo.processName);
                } else {
                    isInBackground = false;
                    Logger.info("前台", processInfo.processName);
                }
                break;
            }
        }
        return isInBackground;
    }

    /**
     * 判断当前界面是否不是程序界面
     */
    public static boolean isTopActivityOutside(Context ctx) {
        boolean flag = false;
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent; an empty list leaves the result false.
        List<ActivityManager.RunningTaskInfo> forgroundActivities = activityManager.getRunningTasks(1);
        if (!forgroundActivities.isEmpty()) {
            ActivityManager.RunningTaskInfo runningTaskInfo = forgroundActivities.get(0);
            ComponentName topActivity = runningTaskInfo.topActivity;
            Logger.info("topActivity.getPackageName()=" + topActivity.getPackageName());
            if (!topActivity.getPackageName().equals(ctx.getPackageName())) {
                flag = true;
                Logger.info("后台");
            }
        }
        return flag;
    }

    /**
     * 程序是否在后台
     */
    public static boolean isInBackgroundTask(Context ctx) {
        // Begins true and turns false only once this package is seen in the foreground.
        boolean flag = true;
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // KITKAT_WATCH is API 20, so from API 21 each foreground-importance process's package list
        // is searched for this package; older levels compare the most recent task's top activity
        // instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : runningAppProcessInfo.pkgList) {
                        if (activeProcess.equals(ctx.getPackageName())) {
                            flag = false;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos.get(0).topActivity.getPackageName().equals(ctx.getPackageName())) {
                flag = false;
            }
        }
        return flag;
    }
}
