/*
 * Stand-in for the native SNES core (CPU, picture and sound emulation), which is not rebuilt here.
 * It holds what the emulator drives: the ROM it runs, pause, sound and the pad's buttons, and saves
 * that state to a file and loads it back. It draws and plays nothing; the emulator sets pause, sound
 * and pad directly.
 */
package snes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SnesCore {

    File rom;
    boolean paused;
    boolean sound = true;
    int pad;

    /**
     * Fails for a missing or empty file; otherwise the game starts from power-on.
     */
    public boolean load(File file) {
        if (!file.isFile() || file.length() == 0)
            return false;
        rom = file;
        reset();
        return true;
    }

    public void reset() {
        pad = 0;
        paused = false;
    }

    public void close() {
        rom = null;
        reset();
    }

    public boolean saveState(File file) {
        if (rom == null)
            return false;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeUTF(rom.getPath());
            out.writeInt(pad);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fails for a missing or unreadable file and then leaves the state as it was.
     */
    public boolean loadState(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            String savedRom = in.readUTF();
            pad = in.readInt();
            rom = new File(savedRom);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
