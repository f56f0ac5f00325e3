// Stand-in for AutoStarter (com.judemanutd.autostarter.AutoStartPermissionHelper): the phone makers'
// auto-start settings screens, known by brand, package and activity, and the two helpers the
// settings screen uses: isPackageExists (is that maker app installed?) and startIntent (open that
// screen; throws when it cannot be opened). On a phone of another brand, or without the maker app,
// nothing can be opened and the caller reports it.
package com.judemanutd.autostarter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class AutoStartPermissionHelper {
    private static AutoStartPermissionHelper instance;

    // Xiaomi (also sold as Redmi)
    public final String brandXiaomi = "xiaomi";
    public final String brandRedmi = "redmi";
    public final String packageXiaomiMain = "com.miui.securitycenter";
    public final String packageXiaomiComponent = "com.miui.permcenter.autostart.AutoStartManagementActivity";

    // Letv
    public final String brandLetv = "letv";
    public final String packageLetvMain = "com.letv.android.letvsafe";
    public final String packageLetvComponent = "com.letv.android.letvsafe.AutobootManageActivity";

    // Asus
    public final String brandAsus = "asus";
    public final String packageAsusMain = "com.asus.mobilemanager";
    public final String packageAsusComponent = "com.asus.mobilemanager.powersaver.PowerSaverSettings";
    public final String packageAsusComponentFallback = "com.asus.mobilemanager.autostart.AutoStartActivity";

    // Honor
    public final String brandHonor = "honor";
    public final String packageHonorMain = "com.huawei.systemmanager";
    public final String packageHonorComponent = "com.huawei.systemmanager.optimize.process.ProtectActivity";

    // Huawei
    public final String brandHuawei = "huawei";
    public final String packageHuaweiMain = "com.huawei.systemmanager";
    public final String packageHuaweiComponent = "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity";
    public final String packageHuaweiComponentFallback = "com.huawei.systemmanager.optimize.process.ProtectActivity";

    // Oppo
    public final String brandOppo = "oppo";
    public final String packageOppoMain = "com.coloros.safecenter";
    public final String packageOppoFallback = "com.oppo.safe";
    public final String packageOppoComponent = "com.coloros.safecenter.permission.startup.StartupAppListActivity";
    public final String packageOppoComponentFallback = "com.oppo.safe.permission.startup.StartupAppListActivity";
    public final String packageOppoComponentFallbackA = "com.coloros.safecenter.startupapp.StartupAppListActivity";

    // Vivo
    public final String brandVivo = "vivo";
    public final String packageVivoMain = "com.iqoo.secure";
    public final String packageVivoFallback = "com.vivo.permissionmanager";
    public final String packageVivoComponent = "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity";
    public final String packageVivoComponentFallback = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
    public final String packageVivoComponentFallbackA = "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager";

    // Nokia
    public final String brandNokia = "nokia";
    public final String packageNokiaMain = "com.evenwell.powersaving.g3";
    public final String packageNokiaComponent = "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity";

    // Samsung
    public final String brandSamsung = "samsung";
    public final String packageSamsungMain = "com.samsung.android.lool";
    public final String packageSamsungComponent = "com.samsung.android.sm.ui.battery.BatteryActivity";

    // OnePlus
    public final String brandOnePlus = "oneplus";
    public final String packageOnePlusMain = "com.oneplus.security";
    public final String packageOnePlusComponent = "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity";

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
