/*
 * Decides whether to show an update flag. It compares the code saved under the "versioncode"
 * preference with the installed package's versionCode. An empty saved value, a value that won't
 * parse, or a package that can't be found all give false.
 */
package com.melritix.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本工具
 */
public class VersionUtil {

    /**
     * 是否显示"有新版本"标志：版本检查保存的versioncode大于已安装的版本号时为true
     */
    public static boolean isShow(Context context) {
        String newVersionCode = PrefsUtil.getString("versioncode", "");
        if ("".equals(newVersionCode)) {
            return false;
        }
        try {
            int nativeVersionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            // Example: a saved "12" against an installed 11 gives true, while equal codes give
            // false.
            return Integer.parseInt(newVersionCode) > nativeVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }
}
