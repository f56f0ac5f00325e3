// Stand-in for AutoStarter (com.judemanutd.autostarter.AutoStartPermissionHelper): the members the
// settings screen reads. It knows no phone maker's auto-start screen: every brand, package and
// activity name is null, so no brand matches and the caller shows its toast. isPackageExists asks
// the package manager; startIntent opens the given activity (throws when it cannot be started).
package com.judemanutd.autostarter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class AutoStartPermissionHelper {
    private static AutoStartPermissionHelper instance;

    /**
     * The library fills each of these with the maker's real brand, package or activity name.
     */
    public final String brandXiaomi = null, brandRedmi = null, packageXiaomiMain = null, packageXiaomiComponent = null;
    public final String brandLetv = null, packageLetvMain = null, packageLetvComponent = null;
    public final String brandAsus = null, packageAsusMain = null, packageAsusComponent = null, packageAsusComponentFallback = null;
    public final String brandHonor = null, packageHonorMain = null, packageHonorComponent = null;
    public final String brandHuawei = null, packageHuaweiMain = null, packageHuaweiComponent = null, packageHuaweiComponentFallback = null;
    public final String brandOppo = null, packageOppoMain = null, packageOppoFallback = null, packageOppoComponent = null,
            packageOppoComponentFallback = null, packageOppoComponentFallbackA = null;
    public final String brandVivo = null, packageVivoMain = null, packageVivoFallback = null, packageVivoComponent = null,
            packageVivoComponentFallback = null, packageVivoComponentFallbackA = null;
    public final String brandNokia = null, packageNokiaMain = null, packageNokiaComponent = null;
    public final String brandSamsung = null, packageSamsungMain = null, packageSamsungComponent = null;
    public final String brandOnePlus = null, packageOnePlusMain = null, packageOnePlusComponent = null;

    private AutoStartPermissionHelper() {
    }

    public static synchronized AutoStartPermissionHelper getInstance() {
        if (instance == null) {
            instance = new AutoStartPermissionHelper();
        }
        return instance;
    }

    /** Whether the app with this package name is installed. */
    public boolean isPackageExists(Context context, String targetPackage) {
        try {
            context.getPackageManager().getPackageInfo(targetPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the given activity of the given package; throws when it cannot be started. */
    public void startIntent(Context context, String packageName, String componentName) throws Exception {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, componentName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
