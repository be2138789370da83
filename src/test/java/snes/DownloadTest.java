/*
 * Runs downloads against a local HTTP server that answers every path with 20000 zero bytes, except
 * /missing, which gets a 404. Storage is granted and the four download callbacks registered before
 * each test. Downloads run on their own threads, so awaitCalls polls the evaluated script lines
 * until enough matching calls appear. Tests cover separate game and image folders, an error that
 * leaves no game, and opening a game that was never downloaded.
 */
package snes;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends JobTest {

    HttpServer server;
    String url;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which url then reads back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = new byte[20000];
            boolean found = !exchange.getRequestURI().getPath().equals("/missing");
            // A length of -1 tells the server to send no body with the 404.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found)
                exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        grantStorage();
        JSBridge.setDownloaderCallback("onStart", "onProgress", "onFinish", "onError");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Waits until count lines starting with prefix have been evaluated. */
    static List<String> awaitCalls(String prefix, int count) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, before failing with what was
        // evaluated so far.
        for (int i = 0; i < 500; i++) {
            List<String> lines = evaluated();
            if (lines.stream().filter(line -> line.startsWith(prefix)).count() >= count)
                return lines;
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + evaluated());
    }

    @Test
    public void gamesAndImagesDownloadWithTheirOwnCallbacks() throws Exception {
        assertEquals(0, JSBridge.checkGameAvailable("md5a"));
        JSBridge.downloadGame(url + "a", "md5a");
        JSBridge.downloadGame(url + "b", "md5b");
        JSBridge.downloadImage(url + "c", "md5c");
        List<String> lines = awaitCalls("onFinish", 3);
        for (String md5 : new String[]{"md5a", "md5b", "md5c"}) {
            assertTrue(lines.contains("onStart(\"" + md5 + "\");"));
            // The colon in md5:percent arrives encoded as %3A, and 100 appears because the server
            // sends a content length.
            assertTrue(lines.contains("onProgress(\"" + md5 + "%3A100\");"));
            assertTrue(lines.contains("onFinish(\"" + md5 + "\");"));
        }
        assertEquals(1, JSBridge.checkGameAvailable("md5a"));
        assertEquals(1, JSBridge.checkGameAvailable("md5b"));
        // md5a was fetched as a game, so the image folder does not hold it.
        assertEquals(0, JSBridge.checkImageAvailable("md5a"));
        assertEquals(1, JSBridge.checkImageAvailable("md5c"));
    }

    @Test
    public void failedDownloadReportsErrorAndLeavesNoGame() throws Exception {
        JSBridge.downloadGame(url + "missing", "md5x");
        assertTrue(awaitCalls("onError", 1).contains("onError(\"md5x\");"));
        assertEquals(0, JSBridge.checkGameAvailable("md5x"));
    }

    @Test
    public void gameNeverDownloadedIsNotOpened() {
        JSBridge.openGame("md5never");
        idle();
        assertEquals("Game not found, please download it again !", ShadowToast.getTextOfLatestToast());
        assertNull(Emulator.instance().gameView);
    }
}
