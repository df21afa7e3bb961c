import javax.microedition.lcdui.Graphics;

/**
 * Background of an item or a screen; width is the border it takes around the content.
 */
public abstract class BaseRenderer {
    public int width;

    public abstract void paint(int x, int y, int w, int h, Graphics g);

    public boolean needsRepaint() {
        return false;
    }

    public boolean animate() {
        return false;
    }
}
