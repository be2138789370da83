package snes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches GameActivity as Android does; the engine stand-in logs each script call that Java makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    ActivityController<GameActivity> controller;
    GameActivity activity;

    @Before
    public void launch() {
        Ads.instance = null;
        Emulator.instance = null;
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        JSBridge.requestPermission("onStorage");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every line evaluated in the engine so far, after running what is posted to the UI thread. */
    static List<String> evaluated() {
        idle();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG))
            lines.add(item.msg);
        return lines;
    }
}
