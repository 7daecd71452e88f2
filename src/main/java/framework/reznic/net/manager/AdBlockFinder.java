/*
 * Reports whether a given package is among the installed applications, scanning the list from
 * PackageManager.
 */
package framework.reznic.net.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AdBlockFinder {

    public static boolean isAdBlock(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);

        for (ApplicationInfo app : apps) {
            // The package name match ignores case; an empty list gives false.
            if (app.packageName.equalsIgnoreCase("org.adblockplus.android")) {
                return true;
            }
        }
        return false;
    }
}
