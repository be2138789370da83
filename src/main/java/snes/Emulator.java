/*
 * Connects script calls to the SNES core: openRom loads a file and lays a game view over the
 * activity, and the other methods pause, reset, save, load or resize the game. View work is posted
 * to the UI thread, while core fields such as paused, sound and pad are set directly on the
 * calling thread. Two pause sources are kept apart: a script pause outlasts focus changes, while
 * onPause pauses regardless. Save slots sit in the storage root that DownloadMgr gives.
 */
package snes;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.emu.download.DownloadMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drives the SNES core and the game view laid over the engine's view. Save slots are files named
 * md5_slot.sav in the storage folder.
 */
public class Emulator {

    static Emulator instance;

    final SnesCore core = new SnesCore();

    View gameView;

    /**
     * Both start empty: an empty callback is skipped, and resetGame resets the core only when its
     * md5 equals currentGame, which only setCurrentGame changes.
     */
    private String openRomSuccess = "";
    private String currentGame = "";
    private boolean pausedByScript;
    private int screenType;

    public static Emulator instance() {
        if (instance == null)
            instance = new Emulator();
        return instance;
    }

    public void setOpenRomSuccess(String callback) {
        openRomSuccess = callback;
    }

    public void setCurrentGame(String md5) {
        currentGame = md5;
    }

    /**
     * Called by DownloadMgr.openGame with the downloaded game file.
     */
    public void openRom(final File rom) {
        GameActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This already runs on the UI thread, so closeGame's runOnUiThread removes the old
                // view at once, before the new one is added.
                closeGame();
                // By this point the previous game is already closed, so a failed load leaves no
                // game view.
                if (!core.load(rom)) {
                    GameActivity.makeToast("Can't open this game !");
                    return;
                }
                pausedByScript = false;
                gameView = new View(GameActivity.instance);
                gameView.setBackgroundColor(Color.DKGRAY);
                GameActivity.instance.addContentView(gameView, layoutParams());
                if (openRomSuccess != null && !openRomSuccess.equals(""))
                    GameActivity.instance.callJS(openRomSuccess);
            }
        });
    }

    /**
     * 1 pauses, 0 resumes. A game paused here stays paused when the window regains focus.
     */
    public void doPauseEmulator(int isPause) {
        // Any value other than 1 counts as resume.
        pausedByScript = isPause == 1;
        core.paused = pausedByScript;
    }

    /**
     * Leaves pausedByScript untouched, so a later focus gain still resumes only a game the script
     * has not paused.
     */
    public void onPause() {
        core.paused = true;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // For example, after doPauseEmulator(1) a focus gain keeps the core paused; after
        // doPauseEmulator(0) focus loss pauses and focus gain resumes.
        if (!pausedByScript)
            core.paused = !hasFocus;
    }

    public void closeGame() {
        // The core closes on the calling thread; only the view removal is posted.
        core.close();
        GameActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gameView != null)
                    ((ViewGroup) gameView.getParent()).removeView(gameView);
                gameView = null;
            }
        });
    }

    public void handlerActivityClose() {
        closeGame();
    }

    public void resetGame(String callback, String md5) {
        if (md5.equals(currentGame))
            core.reset();
        // The callback is called whether or not a reset happened.
        GameActivity.instance.callJS(callback);
    }

    public void saveGame(String fileIndex, String md5) {
        if (!core.saveState(slotFile(fileIndex, md5)))
            GameActivity.makeToast("Can't save this game !");
    }

    public void loadGame(String fileIndex, String md5) {
        if (!core.loadState(slotFile(fileIndex, md5)))
            GameActivity.makeToast("This slot is empty !");
    }

    public void deleteSlot(String slot, String md5) {
        slotFile(slot, md5).delete();
    }

    /**
     * Calls back with the slots saved for md5, comma separated, or "" when there are none.
     */
    public void getSaveFiles(String callbackJS, String md5) {
        List<String> slots = new ArrayList<>();
        // list returns null when the folder is missing or unreadable, which is treated as no
        // slots.
        String[] names = new File(DownloadMgr.instance().getFolderStorage()).list();
        for (String name : names == null ? new String[0] : names) {
            // The slot is the text between md5_ and .sav: for md5 md5g, md5g_3.sav yields 3.
            // Sorting compares strings, so slot 10 comes before slot 2.
            if (name.startsWith(md5 + "_") && name.endsWith(".sav"))
                slots.add(name.substring(md5.length() + 1, name.length() - 4));
        }
        Collections.sort(slots);
        GameActivity.instance.callJS(callbackJS, String.join(",", slots));
    }

    public void enableSound(int enable) {
        core.sound = enable == 1;
    }

    public void emulatorAction(int buttonType) {
        core.pad = buttonType;
    }

    /**
     * 0 keeps the SNES picture's 8:7 shape, as large as fits and centred; any other value fills the
     * screen.
     */
    public void resizeScreen(int screenType) {
        // Stored so that a game opened later gets the same layout.
        this.screenType = screenType;
        GameActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gameView != null)
                    gameView.setLayoutParams(layoutParams());
            }
        });
    }

    private FrameLayout.LayoutParams layoutParams() {
        if (screenType != 0)
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        DisplayMetrics metrics = GameActivity.instance.getResources().getDisplayMetrics();
        // Width is the smaller of the screen width and the width 8:7 allows at full height: on
        // 1920x1080 that is min(1920, 1080*8/7 = 1234) = 1234, and the height is 1234*7/8 = 1079.
        // It uses the display size, not the parent view's size.
        int width = Math.min(metrics.widthPixels, metrics.heightPixels * 8 / 7);
        return new FrameLayout.LayoutParams(width, width * 7 / 8, Gravity.CENTER);
    }

    private File slotFile(String slot, String md5) {
        return new File(DownloadMgr.instance().getFolderStorage(), md5 + "_" + slot + ".sav");
    }
}
