/*
 * Shows a full-screen loading or title screen and plays one media clip on it, driven by a loader
 * thread that steps through phase numbers. configure loads the images and arms resumeLoading,
 * which starts the thread. run animates the progress bar, creates the player through startMedia,
 * starts playback and counts down a timeout, while paint draws what suits the current phase.
 * playerUpdate shifts the phase in response to player events. Each path through run ends in
 * finish, which releases the player and hands control back to the launcher.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public class VideoCanvas extends Canvas implements Runnable, PlayerListener {
    public Player player = null;
    private VideoControl videoControl;
    /**
     * Set while startMedia builds the player.
     */
    public boolean creating = false;
    /**
     * Set only after the player is realized and prefetched; run reads it to pick the next phase.
     */
    public boolean ready = false;
    public boolean running = true;
    public boolean started = false;
    public boolean showTitle = true;
    public boolean blocking = true;
    public boolean showProgress = true;
    public boolean preloadMedia = true;
    private Image backgroundImage;
    private Image titleImage;
    private Image loadingBar;
    public Thread loaderThread;
    public int remainingTicks = 300;  // playback timeout in 100 ms ticks
    /**
     * Loader step from 0 to 6; playerUpdate also sets it from the player's event callback.
     */
    public int phase = 0;
    /**
     * The filled width of the loading bar is this plus one; phase 0 moves on once this exceeds
     * barTarget.
     */
    public int barWidth = 11;
    public int barTarget = 152;
    public String mediaUrl;
    public String mimeType;
    public String imagePath;
    public myLauncher launcher;
    /**
     * Recorded by each paint and read by startMedia to size the video, so both stay 0 until the
     * first paint.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;

    /**
     * The video is shown at this size when the screen is at least this large, and stretched to the
     * screen otherwise.
     */
    public int videoWidth = 240;
    public int videoHeight = 320;

    public VideoCanvas(myLauncher launcherRef) {
        launcher = launcherRef;
        super.setFullScreenMode(true);
    }

    public void configure(String fileUrl, String mimeType, String imagePath, boolean showTitle, boolean blocking, boolean showProgress) {
        this.mediaUrl = fileUrl;
        this.mimeType = mimeType;
        this.imagePath = imagePath;
        this.showTitle = showTitle;
        this.showProgress = showProgress;
        this.blocking = blocking;
        // Parsed as (!blocking && showTitle) || showProgress, so the background always loads when
        // progress is shown.
        if (!blocking && showTitle || showProgress) {
            backgroundImage = loadImage(imagePath);
        }
        if (!blocking && showTitle && this.mediaUrl != "None") {
            titleImage = loadImage("/DIOR_Title.png");
        }
        loadingBar = loadImage("/LoadingBar.png");
        // resumeLoading starts the loader only after configure has run.
        started = true;
    }

    public void resumeLoading() {
        if (started) {
            startThread();
        }
    }

    public void finish() {
        // The player is released before the loop flag and images are cleared, and control returns
        // to the launcher last.
        launcher.menuScreen.release();
        releasePlayer();
        running = false;
        backgroundImage = null;
        titleImage = null;
        loadingBar = null;
        videoControl = null;
        launcher.active = true;
        launcher.resumeScreens();
    }

    public void paint(Graphics g) {
        screenWidth = getWidth();
        screenHeight = getHeight();
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (showProgress) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // The background is hidden in blocking mode and in phase 5.
            if (!blocking && phase != 5) {
                g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            g.setColor(16753152);
            // The bar is filled barWidth + 1 pixels wide, and the bar image is drawn over it at
            // the same corner.
            g.fillRect(45, 163, barWidth + 1, 7);
            g.drawImage(loadingBar, 45, 163, Graphics.TOP | Graphics.LEFT);
        } else if (showTitle || phase == 4 || blocking || phase == 5) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if (!blocking && phase != 5) {
                g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            g.setColor(16777215);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            if (phase == 4) {
                if (blocking) {
                    g.drawString("Error while loading!", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
                }
            } else if (phase < 2 && blocking) {
                g.drawString("Loading, please wait...", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
            }
            if (phase == 5 && mediaUrl != "None" && titleImage != null) {
                g.drawImage(titleImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    private void startMedia(String url) {
        try {
            // The player is created once under the lock that releasePlayer and playerUpdate also
            // use; realizing and prefetching happen outside it.
            synchronized (this) {
                this.creating = true;
                if (this.player == null) {
                    // A resource: URL plays the bytes held in settings.videoData with the
                    // configured MIME type instead of opening the URL.
                    if (url.startsWith("resource:")) {
                        this.player = Manager.createPlayer(
                                new java.io.ByteArrayInputStream(this.launcher.settings.videoData),
                                mimeType);
                    } else {
                        this.player = Manager.createPlayer(url);
                    }
                    this.player.addPlayerListener(this);
                }
            }
            this.player.realize();
            this.videoControl = (VideoControl) this.player.getControl("VideoControl");
            if (this.videoControl != null) {
                this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
                // center the video when it fits on the screen
                if (this.screenWidth < this.videoWidth || this.screenHeight < this.videoHeight) {
                    // When the screen is smaller than the video in either dimension, the video is
                    // stretched to fill the screen.
                    this.videoControl.setDisplayLocation(0, 0);
                    this.videoControl.setDisplaySize(this.screenWidth, this.screenHeight);
                } else {
                    // Example: a 360 by 640 screen places the 240 by 320 video at 60, 160.
                    this.videoControl.setDisplayLocation(this.screenWidth / 2 - this.videoWidth / 2, this.screenHeight / 2 - this.videoHeight / 2);
                    this.videoControl.setDisplaySize(this.videoWidth, this.videoHeight);
                }
                this.videoControl.setVisible(true);
            }
            this.player.prefetch();
            this.player.setLoopCount(1);
            this.creating = false;
            this.ready = true;
        } catch (Exception e) {
            // Any failure closes the player and leaves ready false, so run moves to the error or
            // title phase.
            if (this.player != null) {
                this.player.close();
            }
            this.player = null;
            e.printStackTrace();
            this.creating = false;
            this.ready = false;
        }
    }

    private void startThread() {
        loaderThread = new Thread(this);
        // Set before start because finish clears it, and a restarted loop would otherwise exit at
        // once.
        running = true;
        loaderThread.start();
    }

    public void releasePlayer() {
        synchronized (this) {
            stopPlayer();
            // Stop, deallocate and close run together under the lock that also guards player
            // creation.
            if (player != null) {
                player.deallocate();
                player.close();
                player = null;
            }
        }
    }

    private void stopPlayer() {
        if (player != null) {
            try {
                // A failed stop is ignored so that the release still proceeds.
                player.stop();
            } catch (MediaException e) {
            }
        }
    }

    public void run() {
        while (running) {
            switch (phase) {
                case 0:  // progress bar animation
                    // With a title but no progress bar, each pass shows the title for 1.2 seconds.
                    if (showTitle && !showProgress) {
                        repaint();
                        sleepFor(1200);
                    }
                    if (showProgress) {
                        // While showing progress, this repaints every 100 ms and moves on once
                        // barWidth passes barTarget.
                        if (barWidth > barTarget) {
                            phase++;
                        }
                        repaint();
                        sleepFor(100);
                    } else {
                        phase++;
                    }
                    break;
                case 1:  // prepare media
                    // The None and NoneButTitle markers skip playback and go straight to the title
                    // phase.
                    if (mediaUrl == "None" || mediaUrl == "NoneButTitle") {
                        phase = 5;
                    } else if (preloadMedia) {
                        startMedia(mediaUrl);
                        // A failed start goes to the error phase in blocking mode and to the title
                        // phase otherwise.
                        if (!ready) {
                            if (blocking) {
                                phase = 4;
                            } else {
                                phase = 5;
                            }
                        } else {
                            phase++;
                        }
                    } else {
                        // Without preloading, this phase waits in 300 ms steps for preloadMedia to
                        // be set.
                        sleepFor(300);  // check condition again
                    }
                    break;
                case 2:  // start playback
                    if (player == null) {
                        // finish runs here and the return skips the call after the loop, so finish
                        // runs only once.
                        finish();
                        return;
                    }
                    try {
                        showTitle = true;
                        player.start();
                    } catch (Exception e) {
                        // A start failure clears player but still enters the countdown.
                        player = null;
                    }
                    // There is no break, so execution falls into case 3 and starts the countdown
                    // in the same pass.
                    phase++;
                case 3:  // playback timeout countdown
                    // 300 ticks of 100 ms end playback after about 30 seconds, unless playerUpdate
                    // changes the phase first.
                    remainingTicks--;
                    if (remainingTicks <= 0) {
                        phase = 6;
                    } else {
                        sleepFor(100);
                    }
                    break;
                case 4:  // show error
                    repaint();
                    sleepFor(500);
                    phase = 6;
                    break;
                case 5:  // show the title before finishing
                    // The title shows for 1.4 seconds unless mediaUrl is None or progress is
                    // shown.
                    if (!(mediaUrl == "None" || showProgress == true)) {
                        repaint();
                        sleepFor(1400);
                    }
                    phase = 6;
                    break;
                case 6:  // finish
                    // Clearing running ends the loop, and finish follows below it.
                    running = false;
            }
        }
        finish();
    }

    public void sleepFor(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    public void playerUpdate(Player source, String playerState, Object obj) {
        synchronized (this) {
            // An error sends the loader to the error or title phase depending on blocking; end of
            // media always sends it to the title phase.
            if (playerState == PlayerListener.ERROR) {
                this.ready = false;
                if (blocking) {
                    this.phase = 4;
                } else {
                    this.phase = 5;
                }
            }
            if (playerState == PlayerListener.END_OF_MEDIA) {
                this.phase = 5;
            }
        }
    }

    private Image loadImage(String imagePath) {
        Image image = null;
        try {
            // Returns null if loading fails; IO errors are printed and other errors are dropped.
            image = Image.createImage(imagePath);
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("Error Loading Image: ").append(e.toString()).toString());
        } catch (Throwable t) {
        }
        return image;
    }
}
