/*
 * Requests external storage read and write access at runtime. Once access is granted, it
 * initialises DownloadMgr and calls the stored script callback. requestPermissionStorage either
 * succeeds at once or shows the system prompt, whose answer comes back through
 * GameActivity.onRequestPermissionsResult into onPermissionResult. On denial, a rationale case
 * shows a non-cancelable dialog that asks again. Otherwise the first such denial is ignored and
 * later ones open the app's settings page. The callback name, the denial counter and the waiting
 * flag are static state shared by all these calls.
 */
package snes;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.emu.download.DownloadMgr;

public class PermissionUtil {
    /**
     * Links the system's answer back to this class. onPermissionResult ignores any other request
     * code.
     */
    public static final int PERMISSION_STORAGE_RESPONSE = 9361831;

    /**
     * How many denials without rationale are ignored silently. It starts at 1 and only decreases,
     * so after one such denial, every later one opens the settings page.
     */
    public static int    nTimeRequest = 1;
    /**
     * The last non-empty callback name. It persists across requests, so the retry from the dialog,
     * which passes no name, still calls it.
     */
    public static String callbackJS = "";

    public static void requestPermissionStorage() {
        requestPermissionStorage("");
    }

    public static void requestPermissionStorage(String js) {
        GameActivity.Log("--Do Request Permission--");
        // An empty name keeps the callback that is already stored.
        if(!js.equals(""))
            callbackJS = js;
        // True only if both permissions are already held, or the API level is below 21. Otherwise
        // the prompt is shown and success waits for onPermissionResult.
        if (checkRequestPermission(PERMISSION_STORAGE_RESPONSE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            onPermissionSuccess();
        }
    }

    public static void onPermissionSuccess(){
        GameActivity.Log("Storage Granted !!!");
        // init runs on every success, including repeated requests after access was already
        // granted.
        DownloadMgr.instance().init();
        GameActivity.instance.callJS(callbackJS);
    }

    public static void openAppSetting(){
        // Set before leaving for the settings page, and cleared when the next storage result
        // arrives in onPermissionResult.
        isWaitingStoragePermission = true;
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package:" URI built from this app's name opens its own details page.
            Uri uri = Uri.fromParts("package", GameActivity.instance.getPackageName(), null);
            intent.setData(uri);
            GameActivity.instance.startActivity(intent);
        } catch (Exception e){
            GameActivity.makeToast("App Settings Error ! Please try again.");
        }
    }

    public static void dialogStorage(){
        GameActivity.instance.runOnUiThread(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void run() {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(GameActivity.instance, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(GameActivity.instance);
                }
                builder.setTitle("SNES Emulator")
                        .setMessage("SNES Emulator need storage permission to load and save rom files.\nPlease enable in App Settings !")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The only way out of the dialog, since it is not cancelable. It
                                // asks again using the stored callback.
                                dialog.cancel();
                                requestPermissionStorage();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .show();
            }
        });
    }

    public static boolean isWaitingStoragePermission = false;

    public static boolean checkPermission(String permission){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return true; //Before API 21, don't need permission
        if (ContextCompat.checkSelfPermission(GameActivity.instance, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops at the first permission not held. An empty argument list gives true.
     */
    public static boolean checkPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return true; //Before API 21, don't need permission
        for (String permission : permissions){
            if (!checkPermission(permission))
                return false;
        }
        return  true;
    }

    public static boolean checkRequestPermission(int requestCode, String... permissions){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return true;
        if(!checkPermissions(permissions)){
            // The request is asynchronous, so false is returned right away and the answer comes
            // later through onPermissionResult.
            ActivityCompat.requestPermissions(GameActivity.instance, permissions, requestCode);
            return false;
        } else {
            return  true;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void onPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_STORAGE_RESPONSE: {
                isWaitingStoragePermission = false;
                // Only the first result is checked, which here is WRITE_EXTERNAL_STORAGE. For
                // example, results [GRANTED, DENIED] still count as success.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionSuccess();
                } else {
                    boolean showRationale = GameActivity.instance.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (!showRationale){
                        // Ignore the first denial, afterwards send the user to the app settings
                        if(nTimeRequest > 0){
                            // With nTimeRequest at 1, the first such denial drops it to 0 and
                            // returns without doing anything. The next one falls through to
                            // openAppSetting.
                            nTimeRequest --;
                            return;
                        }
                        openAppSetting();
                    }else {
                        dialogStorage();
                    }
                }
                break;
            }
        }
    }




}
