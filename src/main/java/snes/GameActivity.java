/*
 * Hosts the Cocos2d-x JavaScript runtime and acts as the one activity that the other classes reach
 * through the static `instance` field for a context, the UI thread and script calls. Lifecycle and
 * result callbacks are handed on to Emulator, IAPMgr and PermissionUtil. Script callbacks arrive
 * as function-name strings. callJS turns such a name into a call expression and evaluates it on
 * the GL thread, while toasts, dialogs and intents are posted to the UI thread. The static helpers
 * dereference `instance`, so they can only be used after onCreate has run.
 */
package snes;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.iap.IAPMgr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class GameActivity extends Cocos2dxActivity{

    public final static String TAG_GAME = "cocos2d-x\u00a0debug\u00a0info";

    public static final String IAP_BASE_64 = "YOUR_IAP_BASE64_PUBLIC_KEY";

    public static final String APP_ID = "YOUR_ADMOB_APP_ID";

    public static final String INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";

    /**
     * Assigned in onCreate and read by the static helpers here and in the other classes. It stays
     * null until the first onCreate, so makeToast, createDialog and vibrate would throw a
     * NullPointerException if called earlier.
     */
    public static GameActivity instance;

    static {
        // The static initializer runs when the class is first loaded, before any activity method,
        // so the native JS engine is available by the time Cocos2dxActivity starts.
        System.loadLibrary("cocos2djs");
    }


    /**
     * Name of a script function that is called with no arguments on back press. While it is empty
     * or null, back press does nothing at all, because onBackPressed never calls super and so
     * never finishes the activity.
     */
    public String backPressCallback = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `instance` is set before Ads.instance() and Emulator.instance() are called. Those calls
        // only create the singletons early; their results are discarded.
        instance = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Ads.instance();
        Emulator.instance();
    }

    /**
     * Scans the installed applications for an exact package-name match, for example
     * "com.example.app" against each entry. Any exception during the query makes the method report
     * false rather than fail.
     */
    public boolean isPackageExisted(String targetPkg){
        try{
            for (ApplicationInfo packageInfo : getPackageManager().getInstalledApplications(0)) {
                if(packageInfo.packageName.equals(targetPkg))
                    return true;
            }
            return false;
        }catch (Exception e){
        }
        return false;
    }

    /**** Handle Activity ****/

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log("onDestroy");
        IAPMgr.instance().destroy();
        // Both onStop and onDestroy call handlerActivityClose, so it can run twice when the
        // activity is stopped and then destroyed.
        Emulator.instance().handlerActivityClose();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Emulator.instance().handlerActivityClose();
    }

    @Override
    public void onBackPressed() {
        // A null or empty name skips the call. The system back action is not performed in either
        // case.
        if(backPressCallback != null && !backPressCallback.equals("")){
            callJS(backPressCallback);
        }
    }

    /**
     * Does the same as setBackPressCallback. JSBridge.setBackPress goes through this one.
     */
    public void setBackPress(String js){
        backPressCallback = js;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed on after super, including request codes that do not belong to
        // billing. IAPMgr has to pick out its own.
        IAPMgr.instance().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Emulator.instance().onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log("onWindowFocusChanged " + hasFocus);
        Emulator.instance().onWindowFocusChanged(hasFocus);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // All permission results go to PermissionUtil, which acts only on its storage request
        // code.
        PermissionUtil.onPermissionResult(requestCode, permissions, grantResults);
    }


    public void openURL(final String url) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    public void openInStore() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page out of the back stack, and NEW_TASK together
                // with MULTIPLE_TASK opens it in a separate task.
                rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(rateAppIntent);
                } catch (ActivityNotFoundException e) {
                    // No store app installed: fall back to the web page
                    String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    // This code already runs on the UI thread, so openURL just posts one more
                    // runnable, which opens the browser page on a later pass of the loop.
                    openURL(link);
                }
            }
        });
    }

    public void setBackPressCallback(String js){
        backPressCallback = js;
    }

    /**
     * The value is URL-encoded as UTF-8 and placed inside double quotes, so quotes or backslashes
     * in it cannot end the string literal early. The script side must decode it. For example, js
     * "onDone" with value `a b"c` evaluates `onDone("a+b%22c");`.
     */
    public void callJS(final String js, final String value) {
        Log("callJS : " + js + " : " + value);
        // Logging happens on the caller's thread, but evaluation is queued to the GL thread, where
        // the Cocos2d-x JS engine runs.
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {

                    Cocos2dxJavascriptJavaBridge.evalString(js + "(\"" + URLEncoder.encode(value, "UTF-8") + "\");");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void callJS(final String js) {
        Log("callJS : " + js);
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The name is used verbatim, so it can be any callable expression: "cb.onBack"
                    // becomes `cb.onBack();`. An exception raised here is printed and swallowed,
                    // so the caller never sees it.
                    Cocos2dxJavascriptJavaBridge.evalString(js + "();");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every log line uses TAG_GAME at info level.
     */
    public static void Log(String value) {
        Log.i(TAG_GAME, value);
    }

    public static void makeToast(final String msg) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(instance, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void createDialog(final String title, final String msg) {
        instance.runOnUiThread(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void run() {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The Material alert theme is applied only on API 21 and above, guarded by the
                    // runtime check. @TargetApi only quiets the lint warning.
                    builder = new AlertDialog.Builder(instance, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(instance);
                }
                builder.setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The single button only closes the dialog, and nothing is
                                // reported back to the script.
                                dialog.cancel();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }


    public static void vibrate() {
        Vibrator v = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A 100 ms one-shot pulse at the device's default amplitude. The older branch uses the
            // same duration.
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            v.vibrate(100);
        }
    }


}
