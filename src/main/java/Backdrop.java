import javax.microedition.lcdui.Graphics;

/**
 * Fills a box behind what is drawn over it.
 */
public abstract class Backdrop {
    public abstract void paint(int x, int y, int w, int h, Graphics g);
}
