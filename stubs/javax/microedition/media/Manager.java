// Stand-in for MicroEmulator's MMAPI Manager, which plays audio only: every player here is a silent video player.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

public final class Manager {
    private Manager() {
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        return new VideoPlayer(stream, type);
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        InputStream in = Connector.openInputStream(locator);
        try {
            // Any locator yields a video/3gpp player here; MMAPI chooses by content or throws
            // MediaException.
            return new VideoPlayer(in, "video/3gpp");
        } finally {
            in.close();
        }
    }
}
