/*
 * Fetches games and cover images over HTTP into two folders under one storage root, each file
 * named by its md5, and answers whether a file is present or opens a downloaded game in the
 * emulator. The script registers callback names once with setCallback, and each download thread
 * reports start, progress, finish or error through callJS, which drops any callback left empty.
 * init must run before downloads so the folders exist; without them the temporary file cannot be
 * created and the download reports an error. Emulator reads the storage root through
 * getFolderStorage to place its save slots.
 */
package com.emu.download;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import snes.Emulator;
import snes.GameActivity;

/**
 * Games and images live in StorageNES on external storage, each file named by its md5. Downloads
 * run on a thread of their own and report to the script through the four callbacks.
 */
public class DownloadMgr {

    /**
     * Created lazily by instance() and shared by every caller, so callback names set once apply to
     * all later downloads.
     */
    private static DownloadMgr instance;

    private final File folderStorage = new File(Environment.getExternalStorageDirectory(), "StorageNES");
    private final File folderGames = new File(folderStorage, "games");
    private final File folderImages = new File(folderStorage, "images");

    /**
     * An empty name means no callback, so downloads started before setCallback report nothing.
     */
    private String startCb = "", progressCb = "", finishCb = "", errorCb = "";

    public static DownloadMgr instance() {
        if (instance == null)
            instance = new DownloadMgr();
        return instance;
    }

    /**
     * Called once the storage permission is granted.
     */
    public void init() {
        // mkdirs also creates the StorageNES folder itself, and calling it again on existing
        // folders changes nothing.
        folderGames.mkdirs();
        folderImages.mkdirs();
    }

    public String getFolderStorage() {
        return folderStorage.getAbsolutePath();
    }

    public void setCallback(String startCb, String progressCb, String finishCb, String errorCb) {
        this.startCb = startCb;
        this.progressCb = progressCb;
        this.finishCb = finishCb;
        this.errorCb = errorCb;
    }

    public void downloadGame(String url, String md5) {
        download(url, md5, folderGames);
    }

    public void downloadImage(String url, String md5) {
        download(url, md5, folderImages);
    }

    /**
     * Only the final name counts, so a game still arriving under md5.part reads as absent.
     */
    public boolean isGameExists(String md5) {
        return new File(folderGames, md5).exists();
    }

    public boolean isImageExists(String md5) {
        return new File(folderImages, md5).exists();
    }

    public void openGame(String md5) {
        if (!isGameExists(md5)) {
            GameActivity.makeToast("Game not found, please download it again !");
            return;
        }
        Emulator.instance().openRom(new File(folderGames, md5));
    }

    /**
     * Progress values are "md5:percent"; the others are the md5. The file is written under a
     * temporary name and renamed only when complete, so a failed download leaves nothing that counts.
     */
    private void download(final String url, final String md5, final File folder) {
        // Each call starts its own thread, so several downloads run at once and their callbacks
        // may interleave; the callback fields are read when the thread reaches each call, not when
        // download was invoked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File temp = new File(folder, md5 + ".part");
                // Start is reported before connecting, so the script hears of the download even
                // when the connection then fails.
                callJS(startCb, md5);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200 becomes an IOException and takes the same error
                    // path as a network failure.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        throw new IOException("HTTP " + connection.getResponseCode());
                    // getContentLength gives -1 when the server sends no length; total then stays
                    // non-positive and no progress is reported.
                    long total = connection.getContentLength(), done = 0;
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(temp);
                    try {
                        byte[] buffer = new byte[8192];
                        int n, percent = -1;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Reports only when the whole percentage changes, and percent starts
                            // at -1 so the first chunk always reports: 20000 bytes read in full
                            // 8192-byte chunks give 40, 81 and 100 (819200/20000 = 40,
                            // 1638400/20000 = 81). done is a long, so done*100 does not overflow
                            // past about 21 MB as an int would.
                            if (total > 0 && done * 100 / total != percent) {
                                percent = (int) (done * 100 / total);
                                callJS(progressCb, md5 + ":" + percent);
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    // renameTo returns false rather than throwing, so the failure is raised here
                    // to reach the catch block, which deletes the temporary file.
                    if (!temp.renameTo(new File(folder, md5)))
                        throw new IOException("Can't rename " + temp);
                    callJS(finishCb, md5);
                } catch (Exception e) {
                    GameActivity.Log("Download error " + url + " : " + e);
                    // Deleting a .part that was never created only returns false, so this also
                    // serves failures that happen before any file is written.
                    temp.delete();
                    callJS(errorCb, md5);
                }
            }
        }).start();
    }

    private static void callJS(String js, String value) {
        if (js != null && !js.equals(""))
            GameActivity.instance.callJS(js, value);
    }
}
