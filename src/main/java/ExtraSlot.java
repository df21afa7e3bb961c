import javax.microedition.lcdui.Graphics;

/**
 * Outline of one colour, width pixels thick, drawn inside the given box.
 */
public class ExtraSlot {
    public int color;
    public int width;

    public ExtraSlot(int color, int width) {
        this.color = color;
        this.width = width;
    }

    public void paint(int x, int y, int w, int h, Graphics g) {
        g.setColor(color);
        for (int i = 0; i < width; i++) {
            g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
        }
    }
}
