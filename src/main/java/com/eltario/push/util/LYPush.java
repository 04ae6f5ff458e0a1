/*
 * Picks one push service from RomUtil's ROM checks, registers or unregisters with it, and routes
 * notification taps and registration ids into the app as package-scoped broadcasts with action
 * CLICK_NOTIFICATION. initPushSdk and unRegisterPushSdk both rebuild the same credentials from
 * buildLYPushConfig and test RomUtil in the same order (Flyme, OPPO, EMUI, then MiPush as the
 * fallback). For the same RomUtil answers, both therefore pick the same branch. Registration ids
 * are cached in PreferenceUtils under per-branch keys, which unregistration blanks. The
 * messageClickEvent overloads either broadcast at once or first launch MainActivity and broadcast
 * 3000 ms later.
 */
package com.eltario.push.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.eltario.push.AppUitl;
import com.eltario.push.flyme.FlyMePush;
import com.eltario.push.hms.HMSPush;
import com.eltario.push.oppo.OppPushManager;
import com.scrmapp.MainActivity;
import com.scrmapp.MainApplication;
import com.scrmapp.util.PreferenceUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class LYPush {

    /**
     * Builds a new config on every call from constants only, so every caller gets identical values
     * and no config object is shared between calls.
     */
    private static LYPushConfig buildLYPushConfig(){
        LYPushConfig lyPushConfig = new LYPushConfig();
        lyPushConfig.xmAppId = "YOUR_XIAOMI_APP_ID";
        lyPushConfig.xmAppKey = "YOUR_XIAOMI_APP_KEY";
        lyPushConfig.xmCertificateName = "ZL_XIAOMI_PUSH";
        lyPushConfig.oppoAppId = "YOUR_OPPO_APP_ID";
        lyPushConfig.oppoAppKey = "YOUR_OPPO_APP_KEY";
        lyPushConfig.oppoAppSecret = "YOUR_OPPO_APP_SECRET";
        lyPushConfig.oppoCertificateName = "ZL_OPPO_PUSH";
        lyPushConfig.hwAppId = "YOUR_HUAWEI_APP_ID";
        lyPushConfig.hwCertificateName = "ZL_HW_PUSH";
        lyPushConfig.mzAppId = "YOUR_MEIZU_APP_ID";
        lyPushConfig.mzAppKey = "YOUR_MEIZU_APP_KEY";
        lyPushConfig.mzCertificateName = "ZL_FLYME_PUSH";
        lyPushConfig.vivoCertificateName = "ZL_VIVO_PUSH";

        return lyPushConfig;

    }

    public static void initPushSdk(final Context context){

        LYPushConfig lyPushConfig = buildLYPushConfig();

        // The first matching RomUtil check wins, and a device that matches none falls through to
        // MiPush.
        if(RomUtil.isFlyme()){
            FlyMePush.initFlyme(context,lyPushConfig);
        }
        else if(RomUtil.isOppo()){
            OppPushManager.initOppoPush(context, lyPushConfig, new ICallBackResultService() {
                @Override
                public void onRegister(int code, String registerId) {
                    // Only code 0 counts as success. Only then is the id cached under oppo_regid
                    // and forwarded with brand tag 5. Any other code just logs the code and the
                    // second argument.
                    if (code == 0) {
                        Log.e("OPPOPUSH","registerId:" +registerId);
                        PreferenceUtils.getInstance(context).putString("oppo_regid",registerId);
                        sendRegID2Server(context, registerId, "5");
                    } else {
                        Log.e("OPPOPUSH","code="+code+",msg="+registerId);
                    }
                }

                @Override
                public void onUnRegister(int code) {
                    if (code == 0) {
                        Log.e("OPPOPUSH","code="+code);
                    } else {
                        Log.e("OPPOPUSH","code="+code);
                    }
                }

                @Override
                public void onGetPushStatus(int code, int status) {
                    if (code == 0 && status == 0) {
                        Log.e("OPPOPUSH","code="+code+",status="+status);
                    } else {
                        Log.e("OPPOPUSH","code="+code+",status="+status);
                    }
                }

                @Override
                public void onGetNotificationStatus(int code, int status) {
                    if (code == 0 && status == 0) {
                        Log.e("OPPOPUSH","code="+code+",status="+status);
                    } else {
                        Log.e("OPPOPUSH","code="+code+",status="+status);
                    }
                }

                @Override
                public void onSetPushTime(int code, String result) {
                    Log.e("OPPOPUSH","code="+code+",result:"+result);
                }
            });
        }
        else if(RomUtil.isEmui()){
            HMSPush.getHmsToken(context,lyPushConfig);
        }
        else{
            // MiPush registration is skipped unless this is the main process; see shouldInit.
            initMIUIPush(context,lyPushConfig);
        }
    }
    
    /**
     * Uses initPushSdk's branch order, so the service torn down is the one that was registered.
     * Each branch then overwrites its cached id with an empty string rather than removing the key.
     */
    public static void unRegisterPushSdk(Context context){
        LYPushConfig lyPushConfig = buildLYPushConfig();
        if(RomUtil.isFlyme()){
            FlyMePush.unRegisterFlymePush(context,lyPushConfig);
            PreferenceUtils.getInstance(context).putString("flyme_regid","");
        }
        else if(RomUtil.isOppo()){
            OppPushManager.unRegisterOppoPush(context);
            PreferenceUtils.getInstance(context).putString("oppo_regid","");
        }
        else if(RomUtil.isEmui()){
            HMSPush.deleteHmsToken(context,lyPushConfig);
            PreferenceUtils.getInstance(context).putString("hms_regid","");
        }
        else{
            // Unlike initMIUIPush, this call is not gated by shouldInit, so it runs from any
            // process.
            MiPushClient.unregisterPush(context);
            PreferenceUtils.getInstance(context).putString("xiaomi_regid","");
        }
    }

    static void initMIUIPush(Context context,LYPushConfig lyPushConfig){
        if (shouldInit(context)) {
            MiPushClient.registerPush(context, lyPushConfig.xmAppId, lyPushConfig.xmAppKey);
        }
    }

    /**
     * Returns true only if a running-process entry has this process's pid and a name equal to the
     * package name, which is the default name of an app's main process. A secondary process named
     * like package:remote fails the equality, and an empty list also gives false.
     */
    static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When AppUitl.isRun reports false or MainActivity is not live, it launches MainActivity as a
     * launcher entry. It then posts the CLICK_NOTIFICATION broadcast 3000 ms later on the main
     * looper, giving the activity time to start and register for it. Otherwise it broadcasts at
     * once. Only des is carried, in EXTRA_DATA.
     */
    public static void messageClickEvent(Context context, boolean isOnline ,String title ,String des){
        if(!AppUitl.isRun(context)||!MainApplication.getIsMainActivityLive()){
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is required to start an activity from a non-Activity context, and
            // RESET_TASK_IF_NEEDED makes the start behave like a launcher tap on an existing task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("CLICK_NOTIFICATION");
                    // setPackage limits delivery to receivers inside this app.
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("EXTRA_DATA", des);
                    context.sendBroadcast(intent);
                }
            },3000);
        }else {
            Intent intent = new Intent();
            intent.setAction("CLICK_NOTIFICATION");
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_DATA", des);
            context.sendBroadcast(intent);
        }
        // When isOnline is true, context must be an Activity or the cast throws ClassCastException.
        if(isOnline)
            ((Activity)context).finish();

    }


    /**
     * Starts the app through its launch intent when checkPackInfo resolves the package; otherwise
     * it shows a long toast naming the package.
     */
    private static void startApp(Context context){
        String packname = context.getPackageName();

        PackageManager packageManager = context.getPackageManager();
        if (checkPackInfo(context, packname)) {
            Intent i = packageManager.getLaunchIntentForPackage(packname);
            context.startActivity(i);
        } else {
            Toast.makeText(context, "没有安装" + packname, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * NameNotFoundException is caught and printed, which leaves packageInfo null and returns
     * false.
     */
    private static boolean checkPackInfo(Context context, String packName) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo != null;
    }

    /**
     * Decides on AppUitl.isRun alone. If the app is running, it broadcasts at once; if not, it
     * launches MainActivity and delays the broadcast by 3000 ms. It never casts or finishes the
     * context, so any Context works, and MIUIMessageReceiver calls this overload.
     */
    public static void messageClickEvent(Context context ,String title ,String des){
        if(AppUitl.isRun(context)){
            Intent intent = new Intent();
            intent.setAction("CLICK_NOTIFICATION");
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_DATA", des);
            context.sendBroadcast(intent);
        }else{
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("CLICK_NOTIFICATION");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("EXTRA_DATA", des);
                    context.sendBroadcast(intent);
                }
            },3000);
        }
    }

    /**
     * Uses the same CLICK_NOTIFICATION action as taps, but carries KEY_EXTRA_BRAND and
     * KEY_EXTRA_REGID instead of EXTRA_DATA, so receivers must tell the two apart by extras. The
     * shown code passes brand 5 for OPPO and 3 for MiPush.
     */
    public static void sendRegID2Server(Context context, String regId, String brand) {
        Intent intent = new Intent();
        intent.setAction("CLICK_NOTIFICATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("KEY_EXTRA_BRAND", brand);
        intent.putExtra("KEY_EXTRA_REGID", regId);
        context.sendBroadcast(intent);
    }
}
