package com.obmemex.sdklibrary.http.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

public class AppUtil {


    /**
     * 获取 AndroidManifest 中 meta-data 的某值
     *
     * @param key
     * @return
     */
    public static String getMetaValue(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }

        String resultData = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Bundle bundle = applicationInfo.metaData;
                if (bundle != null) {
                    Object obj = bundle.get(key);
                    resultData = obj != null ? obj.toString() : null;
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return resultData;
    }

    public static boolean isRunningForeground(Context ctx) {
        String packageName = getPackageName(ctx);
        String topActivityClassName = getTopActivityName(ctx);
        System.out.println("packageName=" + packageName + ",topActivityClassName=" + topActivityClassName);
        if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
            System.out.println("---> isRunningForeGround");
            return true;
        } else {
            System.out.println("---> isRunningBackGround");
            return false;
        }

    }

    public static String getTopActivityName(Context ctx) {
        String topActivityClassName = null;
        ActivityManager activityManager = (ActivityManager) (ctx.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            topActivityClassName = topActivity.getClassName();
        }
        return topActivityClassName;
    }

    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }

}
