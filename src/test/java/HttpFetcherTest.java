/*
 * Tests HttpFetcher against a local com.sun HttpServer on a free port with four fixed paths: a 302
 * to /final, a 200 with a body, a 500 and a 404. Recorder serves as both ResponseHandler and
 * ProgressListener, collecting the step numbers and the body passed to installFrom. The tests
 * check that the redirect is followed, that a 200 completes without a handler, that a 500 returns
 * false with serverErrorCode set, and that a 404 throws IOException with ioErrorCode set. The
 * MIDlet is started once before any request.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpFetcherTest {
    static HttpServer server;
    static String base;

    static class Recorder implements ResponseHandler, ProgressListener {
        final List<Integer> steps = new ArrayList<Integer>();
        String body;
        public void onDone() {}
        public void onStatus(String message) {}
        public void onStepDone(int step) { steps.add(step); }
        public boolean installFrom(InputStream in) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads byte by byte until -1; ISO-8859-1 maps each byte to one character, so the
                // body compares exactly.
                for (int b; (b = in.read()) != -1;) out.write(b);
                body = out.toString("ISO-8859-1");
            } catch (IOException e) {
                // Turns a read failure into a test failure, as installFrom cannot throw
                // IOException.
                throw new AssertionError(e);
            }
            return true;
        }
    }

    static void answer(String path, int code, String location, String body) {
        server.createContext(path, x -> {
            // The Location header holds an absolute URL built from base.
            if (location != null) x.getResponseHeaders().set("Location", base + location);
            byte[] b = body.getBytes("ISO-8859-1");
            // A length of -1 tells the server there is no body, which is how the empty 302 is
            // sent; 0 would mean a chunked body.
            x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
            x.getResponseBody().write(b);
            x.close();
        });
    }

    @BeforeClass
    public static void setUp() throws Exception {
        // Starts the MIDlet in the headless host with records kept in memory.
        MidletHarness.start(false);
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        answer("/moved", 302, "/final", "");
        answer("/final", 200, null, "SETTINGS-BODY");
        answer("/broken", 500, null, "oops");
        answer("/missing", 404, null, "nope");
        server.start();
    }

    @AfterClass
    public static void tearDown() {
        server.stop(0);
    }

    @Test
    public void redirectIsFollowedAndFinalBodyInstalled() throws Exception {
        Recorder r = new Recorder();
        HttpFetcher f = new HttpFetcher(r, r);
        assertTrue(f.sendRequest(base + "/moved", null));
        assertEquals("SETTINGS-BODY", r.body);
        // 1, 2 for the 302 (the fetcher follows it itself), then 1, 2, 3 for the 200
        assertEquals(Arrays.asList(1, 2, 1, 2, 3), r.steps);
    }

    @Test
    public void withoutHandlerA200CompletesTheFetch() throws Exception {
        Recorder r = new Recorder();
        // A null handler: the 200 still gives true and all three steps.
        assertTrue(new HttpFetcher(null, r).sendRequest(base + "/final", null));
        assertEquals(Arrays.asList(1, 2, 3), r.steps);
    }

    @Test
    public void listedServerErrorReturnsFalseWithoutInstall() throws Exception {
        Recorder r = new Recorder();
        HttpFetcher f = new HttpFetcher(r, r);
        assertFalse(f.sendRequest(base + "/broken", null));
        assertEquals(HttpFetcher.serverErrorCode, f.lastError);
        // The body stays null, so installFrom was not called for the 500.
        assertNull(r.body);
    }

    @Test
    public void otherNon200ThrowsIOException() {
        Recorder r = new Recorder();
        HttpFetcher f = new HttpFetcher(r, r);
        try {
            // 404 is expected to throw rather than return false as the 500 does.
            f.sendRequest(base + "/missing", null);
            fail("IOException expected");
        } catch (IOException expected) {
            assertEquals(HttpFetcher.ioErrorCode, f.lastError);
            assertNull(r.body);
        }
    }
}
