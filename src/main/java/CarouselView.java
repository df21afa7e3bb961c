/*
 * Draws a horizontally scrolling carousel of images and animates a one-slot slide whenever the
 * selection moves. A left or right key calls spin, which changes index, tells the IndexListener at
 * once and starts a thread running run. run steps progress from 0 to 100, sets offset from it and
 * calls relayout on each tick. Painting draws five slots around lastIndex, shifted by offset. When
 * the slide ends, lastIndex catches up with index and offset returns to 0, so the new frame sits
 * in the centre slot.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CarouselView extends ImageTextItem implements Runnable {
    private IndexListener indexListener;

    public int index;

    public Image[] frames;

    public Image shadow;

    /**
     * Animation progress in percent, from 0 to 100 in increments of step.
     */
    public int progress;

    public int step = 5;

    /**
     * Milliseconds slept per tick; with step 5 a slide takes 20 ticks, so at least about 400 ms.
     */
    public int delay = 20;

    /**
     * -1 moves the selection to the next frame and 1 to the previous one; nextIndex subtracts it
     * from index.
     */
    public int direction;

    public Image current;

    /**
     * The frame painted in the centre slot during a slide; it stays on the old selection until run
     * finishes.
     */
    public int lastIndex;

    /**
     * Non-null while a slide runs; handleKey ignores left and right until run clears it.
     */
    private Thread animThread;

    /**
     * Slide position in percent of one slot, equal to progress times direction, so it runs from 0
     * to plus or minus 100.
     */
    private int offset;

    /**
     * Extra vertical shift applied to each frame but not to its shadow.
     */
    public int yOffset = 0;

    private int hold = 0;

    private boolean running;

    private int frameCount;

    public void setListener(IndexListener listener) {
        this.indexListener = listener;
    }

    public void setShadow(Image shadow) {
        this.shadow = shadow;
    }

    /**
     * Copies the first count images, so images must hold at least count entries and count must be
     * at least 1. It always restarts at index 0 and notifies the listener.
     */
    public void setFrames(Image[] images, int count, int index) {

        frameCount = count;

        if (frames == null || frames.length != count) {
            frames = new Image[count];
        }

        for (int i = 0; i < count; ++i) {
            frames[i] = images[i];
        }

        this.index = 0;
        this.lastIndex = this.index;
        current = frames[this.index];
        offset = 0;

        if (indexListener != null) {
            indexListener.onIndexChanged(this.index);
        }
    }

    public CarouselView(String caption,
                        Image image,
                        int flags,
                        String text,
                        int yOffset,
                        ItemStyle style
    ) {
        super(caption, image, flags, text, style);
        this.yOffset = yOffset;
        this.index = 0;
    }

    /**
     * Left steps back, right steps forward and fire sends the item command; all three report the
     * key as handled even when it is ignored during a slide.
     */
    public boolean handleKey(int keyCode, int gameAction) {
        if (gameAction == Canvas.LEFT) {
            if (animThread != null) {
                return true;
            }
            spin(1);
            return true;
        } else if (gameAction == Canvas.RIGHT) {
            if (animThread != null) {
                return true;
            }
            spin(0);
            return true;
        } else if (gameAction == Canvas.FIRE) {
            if (listener != null && command != null) {
                listener.onItemCommand(command, this);
            }
            return true;
        }
        return false;
    }

    public void spin(int towardStart) {
        if (towardStart == 0) {
            direction = -1;
        } else {
            direction = 1;
        }

        // The selection changes and the listener hears of it before the animation starts; only
        // lastIndex lags behind.
        this.lastIndex = this.index;
        this.index = this.nextIndex();

        if (indexListener != null) {
            indexListener.onIndexChanged(this.index);
        }

        this.progress = 0;

        // The lock makes sure that at most one animation thread is started.
        synchronized (this) {
            if (animThread != null) {
                return;
            }
            animThread = new Thread(this);
            animThread.start();
        }
    }

    /**
     * Places a frame which slots from the centre x, plus offset percent of a 160-pixel slot. For
     * example, x 120, which 1 and offset -50 give 120+160-80 = 200. A frame outside the
     * 240-pixel-wide strip is skipped.
     */
    public void drawFrame(
            int x,
            int y,
            Image frame,
            int which,
            Graphics g
    ) {
        int progressOffset = offset;
        int waveSize = which < 0 ? -1 * which : which;

        if (direction == -1) {
            if (which <= 0) {
                progressOffset = -1 * offset;
            }
        } else {
            if (which < 0) {
                progressOffset = -1 * offset;
            }
        }

        int frameW = frame.getWidth();
        int frameWHalf = frameW / 2;

        int screenLength = 240;
        int shiftLength = 160;

        int xShift = x + (which * shiftLength) + (offset * shiftLength)
                / 100;
        // vertical ripple is disabled (factor 0)
        int yShift = y + waveSize * 0 + (progressOffset * 0) / 100;

        // With a 80-pixel-wide frame at xShift 300, the left edge is 260, which is at least 240,
        // so nothing is drawn.
        if (xShift + frameWHalf <= 0 || xShift - frameWHalf >= screenLength) {
            return;
        }

        // Draw shadow
        if (shadow != null) {
            g.drawImage(shadow, xShift, yShift + 2, Graphics.VCENTER | Graphics.HCENTER);
        }

        g.drawImage(frame, xShift, yShift + yOffset, Graphics.VCENTER | Graphics.HCENTER);
    }

    public void paintContent(
            int rowX,
            int rowY,
            int contentX,
            int contentY,
            Graphics g
    ) {
        // Slots -2 to 2 around lastIndex, wrapped once at each end. With 4 frames and lastIndex 0,
        // slot -2 takes frame 2 and slot -1 takes frame 3.
        for (int i = -2; i < 3; i++) {
            int frameIndex = this.lastIndex + i;

            if (frameIndex >= frames.length) {
                frameIndex = frameIndex - frames.length;
            }

            if (frameIndex < 0) {
                frameIndex = frames.length + frameIndex;
            }

            drawFrame((contentY + contentX) / 2,
                    rowY + (this.contentHeight / 2) - 1, frames[frameIndex], i,
                    g
            );
        }
    }

    public void layoutContent(int x, int viewWidth) {
        if (this.current != null) {
            // Height comes from the shadow when one is set, because it is drawn behind the frame.
            contentHeight = shadow != null ? shadow.getHeight() : current.getHeight();
            contentWidth = viewWidth;
        } else {
            contentHeight = 0;
            contentWidth = 0;
        }
    }

    /**
     * Wraps at both ends: with 4 frames, index 3 and direction -1 give 0, and index 0 and
     * direction 1 give 3.
     */
    public int nextIndex() {
        int nextIndex = this.index + (-1 * direction);

        if (nextIndex < 0) {
            nextIndex = frames.length - 1;
        }

        if (nextIndex >= frames.length) {
            nextIndex = 0;
        }

        return nextIndex;
    }

    /**
     * Each tick adds step, moves offset and redraws; an interrupted sleep is printed and the loop
     * goes on.
     */
    public void run() {
        this.running = true;

        while (this.progress < 100) {
            this.progress += this.step;
            this.offset = this.progress * direction;

            relayout();

            try {
                Thread.sleep(delay);
            } catch (InterruptedException missed) {
                missed.printStackTrace();
            }
        }

        // Resetting lastIndex and offset together keeps the picture still: the frame that slid one
        // slot over is now drawn centred with offset 0.
        synchronized (this) {
            this.running = false;
            this.lastIndex = this.index;
            this.offset = 0;
            relayout();
            animThread = null;
        }
    }
}
