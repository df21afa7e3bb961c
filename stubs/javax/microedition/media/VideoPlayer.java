// Stand-in for a device's video player: keeps the clip in memory, draws nothing and "plays" for a fixed two seconds.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VideoControl;

class VideoPlayer implements Player, Runnable {
    static final long PLAY_TIME = 2000;
    static final long DURATION = PLAY_TIME * 1000;

    private byte[] data;
    private final String contentType;
    private int state = UNREALIZED;
    private int loopCount = 1;
    private long mediaTime;
    private long endTime;
    private final Vector listeners = new Vector();
    private final Vector events = new Vector();
    private Thread worker;
    private final VideoControl videoControl = new SilentVideoControl();

    VideoPlayer(InputStream in, String type) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        data = out.toByteArray();
        contentType = type;
    }

    public synchronized void realize() throws MediaException {
        checkClosed();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        state = STARTED;
        endTime = System.currentTimeMillis() + PLAY_TIME;
        post(PlayerListener.STARTED, new Long(mediaTime));
    }

    public synchronized void stop() throws MediaException {
        checkClosed();
        halt();
    }

    public synchronized void deallocate() {
        checkClosed();
        halt();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state == CLOSED) {
            return;
        }
        state = CLOSED;
        data = null;
        post(PlayerListener.CLOSED, null);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is unrealized");
        }
        mediaTime = now < 0 ? 0 : (now > DURATION ? DURATION : now);
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        checkClosed();
        return mediaTime;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        checkClosed();
        // A fixed two seconds in microseconds whatever the clip, where an MMAPI player reports the
        // clip's own length or TIME_UNKNOWN.
        return DURATION;
    }

    public synchronized String getContentType() {
        checkClosed();
        return contentType;
    }

    public synchronized void setLoopCount(int count) {
        checkClosed();
        if (state == STARTED) {
            throw new IllegalStateException("Player is started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
        loopCount = count;
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        checkClosed();
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        checkClosed();
        listeners.removeElement(listener);
    }

    public synchronized Control[] getControls() {
        checkControlState();
        return new Control[] { videoControl };
    }

    public synchronized Control getControl(String type) {
        if (type == null) {
            throw new IllegalArgumentException("type is null");
        }
        checkControlState();
        if (type.equals("VideoControl") || type.equals("javax.microedition.media.control.VideoControl")) {
            return videoControl;
        }
        return null;
    }

    public void run() {
        while (true) {
            Object[] event;
            Object[] targets;
            synchronized (this) {
                while (true) {
                    if (!events.isEmpty()) {
                        event = (Object[]) events.elementAt(0);
                        events.removeElementAt(0);
                        break;
                    }
                    if (state == STARTED) {
                        long left = endTime - System.currentTimeMillis();
                        if (left <= 0) {
                            state = PREFETCHED;
                            // Playback ends a fixed two seconds after start, with mediaTime
                            // unchanged and loopCount ignored; an MMAPI player advances its media
                            // time and replays loopCount times before END_OF_MEDIA.
                            event = new Object[] { PlayerListener.END_OF_MEDIA, new Long(mediaTime) };
                            break;
                        }
                        try {
                            wait(left);
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                    worker = null;
                    return;
                }
                targets = new Object[listeners.size()];
                listeners.copyInto(targets);
            }
            for (int i = 0; i < targets.length; i++) {
                try {
                    ((PlayerListener) targets[i]).playerUpdate(this, (String) event[0], event[1]);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void halt() {
        if (state == STARTED) {
            state = PREFETCHED;
            post(PlayerListener.STOPPED, new Long(mediaTime));
        }
    }

    private void post(String event, Object eventData) {
        events.addElement(new Object[] { event, eventData });
        if (worker == null) {
            worker = new Thread(this, "VideoPlayer");
            worker.start();
        } else {
            notifyAll();
        }
    }

    private void checkClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }

    private void checkControlState() {
        checkClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is unrealized");
        }
    }

    private static class SilentVideoControl implements VideoControl {
        public Object initDisplayMode(int mode, Object arg) {
            // Ignores mode and arg and draws nothing; an MMAPI VideoControl returns a GUI item for
            // USE_GUI_PRIMITIVE and rejects unknown modes.
            return null;
        }

        public void setDisplayLocation(int x, int y) {
        }

        public void setDisplaySize(int w, int h) throws MediaException {
        }

        public void setVisible(boolean visible) {
        }
    }
}
