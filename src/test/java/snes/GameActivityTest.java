/*
 * Checks GameActivity's own services as seen through the script bridge and Android: launch state,
 * the back key, store and web links, app info, other installed apps, the storage permission flow,
 * toasts, dialogs, vibration and logging. Each test starts from a freshly launched activity, and
 * script callbacks are read back as evaluated lines.
 */
package snes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.WindowManager;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class GameActivityTest extends JobTest {

    @Test
    public void launchSetsInstanceKeepsScreenOnAndCreatesAdsAndEmulator() {
        // Launch sets the static instance and creates the Ads and Emulator singletons, which
        // launch() cleared to null beforehand.
        assertSame(activity, GameActivity.instance);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(Ads.instance != null && Emulator.instance != null);
    }

    @Test
    public void backKeyEvaluatesCallbackOrIsIgnored() {
        // A named callback is evaluated in place of the default back action; with an empty name
        // the press is dropped and the activity does not finish.
        JSBridge.setBackPress("onBack");
        activity.onBackPressed();
        assertEquals(Arrays.asList("onBack();"), evaluated());
        JSBridge.setBackPress("");
        activity.onBackPressed();
        assertEquals(1, evaluated().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storePageFallsBackToWebPageAndUrlOpens() {
        ShadowActivity shadow = shadowOf(activity);
        JSBridge.openInStore();
        assertEquals("market://details?id=com.emu.snes", shadow.getNextStartedActivity().getDataString());

        String web = "https://play.google.com/store/apps/details?id=com.emu.snes";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // checkActivities(true) makes starting an intent with no matching activity throw; only the
        // web page has a resolver, so the market link fails and openInStore falls back to the web
        // page.
        shadowOf(activity.getApplication()).checkActivities(true);
        JSBridge.openInStore();
        assertEquals(web, shadow.getNextStartedActivity().getDataString());

        // Unchecked again, so openURL's intent is recorded without needing a resolver.
        shadowOf(activity.getApplication()).checkActivities(false);
        activity.openURL("https://example.org/page");
        assertEquals("https://example.org/page", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void appInfoComesFromManifest() {
        assertEquals("1", JSBridge.getVersionShort());
        assertEquals("1.0", JSBridge.getBuildVersion());
        assertEquals("com.emu.snes", JSBridge.getAppKey());
    }

    @Test
    public void otherAppsAreFoundAndOpenedOnlyWhenInstalled() {
        // The app's own package counts as installed and an unknown one does not; opening the
        // unknown one starts nothing.
        assertEquals(1, JSBridge.checkAppExist("com.emu.snes"));
        assertEquals(0, JSBridge.checkAppExist("com.missing.app"));
        JSBridge.openApp("com.missing.app");
        assertNull(shadowOf(activity).getNextStartedActivity());
        JSBridge.openApp("com.emu.snes");
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantedStorageIsSetUpBeforeCallback() {
        // With the permission already granted, the callback comes at once and the storage folder
        // already exists.
        grantStorage();
        assertEquals(Arrays.asList("onStorage();"), evaluated());
        assertTrue(new File(JSBridge.getStorageSNES()).isDirectory());
    }

    @Test
    public void storageIsRequestedAndGrantedResultCallsBack() {
        // Without the grant a request is made, and the callback waits until both permissions come
        // back granted.
        JSBridge.requestPermission("onStorage");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionUtil.PERMISSION_STORAGE_RESPONSE, request.requestCode);
        assertTrue(evaluated().isEmpty());
        // One grant result for each of the two permissions in STORAGE.
        activity.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("onStorage();"), evaluated());
    }

    @Test
    public void secondDenialWithoutRationaleOpensAppSettings() {
        // With nTimeRequest at 1, the first denial starts nothing and the second opens this
        // package's app settings page.
        PermissionUtil.nTimeRequest = 1;
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(PermissionUtil.PERMISSION_STORAGE_RESPONSE, STORAGE, denied);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(PermissionUtil.PERMISSION_STORAGE_RESPONSE, STORAGE, denied);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.emu.snes", settings.getDataString());
    }

    @Test
    public void denialWithRationaleShowsDialogThatAsksAgain() {
        // With a rationale to show, even an empty result array leads to a dialog whose positive
        // button requests the permission again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(PermissionUtil.PERMISSION_STORAGE_RESPONSE, STORAGE, new int[0]);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(PermissionUtil.PERMISSION_STORAGE_RESPONSE, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void messagesShowAndVibrate() {
        GameActivity.makeToast("Saved");
        GameActivity.createDialog("Title", "Message");
        GameActivity.vibrate();
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // vibrate runs for 100 ms.
        assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void logGameWritesLogLine() {
        JSBridge.logGame("level1");
        // The message is prefixed with logGame : and logged under the game tag.
        assertEquals("logGame : level1", ShadowLog.getLogsForTag(GameActivity.TAG_GAME).get(0).msg);
    }
}
