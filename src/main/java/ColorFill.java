import javax.microedition.lcdui.Graphics;

/**
 * Fill renderer whose color is read from a ColorSource on first use, not at construction.
 */
public class ColorFill extends BaseRenderer {
    private int color;
    private ColorSource colorSource;  // null after resolved
    private boolean colorReady;

    public ColorFill(ColorSource source) {
        colorSource = source;
        colorReady = false;
    }

    /**
     * The color is read once, on the first fill; later fills reuse the cached value.
     */
    public void paint(int x, int y, int w, int h, Graphics g) {
        if (!colorReady) {
            color = colorSource.getColor();
            colorReady = true;
            colorSource = null;  // let the source be collected
        }
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public ColorFill() {
        colorReady = true;
    }
}
