/*
 * Exercises Emulator through the script bridge, with game files written straight into the games
 * folder so no download is needed. Storage is granted first so the folders exist, and the
 * open-success callback is set. Tests check that an empty file fails to open, that save slots are
 * listed, loaded and deleted per md5, and that pause, sound, reset, resize and close reach the
 * core and the game view.
 */
package snes;

import static org.junit.Assert.*;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

public class EmulatorTest extends JobTest {

    SnesCore core;

    @Before
    public void storage() {
        grantStorage();
        JSBridge.setOpenRomSuccess("onOpen");
        core = Emulator.instance().core;
    }

    static void openRom(String md5, int size) throws IOException {
        // Writes size zero bytes to games/md5 under the storage root, the place
        // DownloadMgr.openGame looks.
        try (FileOutputStream out = new FileOutputStream(new File(JSBridge.getStorageSNES(), "games/" + md5))) {
            out.write(new byte[size]);
        }
        JSBridge.openGame(md5);
    }

    @Test
    public void downloadedGameOpensAndEmptyFileDoesNot() throws IOException {
        openRom("empty", 0);
        assertFalse(evaluated().contains("onOpen();"));
        assertNull(Emulator.instance().gameView);
        openRom("md5g", 64);
        assertTrue(evaluated().contains("onOpen();"));
        assertNotNull(Emulator.instance().gameView.getParent());
    }

    @Test
    public void saveSlotsAreKeptPerGame() throws IOException {
        openRom("md5g", 64);
        // The pad value serves as saved state: 5 goes into slot 1, the pad then changes to 9, and
        // loading slot 1 brings back 5.
        JSBridge.gamePadPress(5);
        JSBridge.saveGame("1", "md5g");
        JSBridge.saveGame("3", "md5g");
        JSBridge.saveGame("2", "other");
        JSBridge.getSaveFiles("onSlots", "md5g");
        JSBridge.gamePadPress(9);
        JSBridge.loadGame("1", "md5g");
        assertEquals(5, core.pad);
        JSBridge.deleteSlot("3", "md5g");
        JSBridge.getSaveFiles("onSlots", "md5g");
        JSBridge.getSaveFiles("onSlots", "none");
        JSBridge.gamePadPress(7);
        // Slot 3 was deleted, so the load fails and the pad keeps 7.
        JSBridge.loadGame("3", "md5g");
        assertEquals(7, core.pad);
        // The comma between slots arrives encoded as %2C, and md5 none has no slots, which gives
        // an empty string.
        assertTrue(evaluated().containsAll(java.util.Arrays.asList("onSlots(\"1%2C3\");", "onSlots(\"1\");", "onSlots(\"\");")));
    }

    @Test
    public void pauseResetSoundResizeAndCloseActOnCoreAndView() throws IOException {
        openRom("md5g", 64);
        JSBridge.pauseGame(1);
        // A game paused by the script stays paused on focus gain.
        activity.onWindowFocusChanged(true);
        assertTrue(core.paused);
        JSBridge.pauseGame(0);
        activity.onWindowFocusChanged(false);
        assertTrue(core.paused);
        activity.onWindowFocusChanged(true);
        assertFalse(core.paused);
        // An activity pause pauses the core even after the script resumed it.
        controller.pause();
        assertTrue(core.paused);

        JSBridge.enableSound(0);
        assertFalse(core.sound);
        JSBridge.gamePadPress(3);
        JSBridge.resetGame("onReset", "md5g");
        // The reset shows as the pad back at 0.
        assertEquals(0, core.pad);
        assertTrue(evaluated().contains("onReset();"));

        JSBridge.resizeGame(1);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, Emulator.instance().gameView.getLayoutParams().width);
        JSBridge.resizeGame(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) Emulator.instance().gameView.getLayoutParams();
        // Checks the 8:7 shape with the same integer rounding Emulator uses.
        assertEquals(params.width * 7 / 8, params.height);
        assertEquals(Gravity.CENTER, params.gravity);

        JSBridge.closeGame();
        assertNull(core.rom);
        assertNull(Emulator.instance().gameView);
        controller.stop().destroy();
    }
}
