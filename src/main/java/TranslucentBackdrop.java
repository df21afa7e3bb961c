import javax.microedition.lcdui.Graphics;

/**
 * See-through fill: the alpha byte of argb decides how much of what is below shows.
 */
public class TranslucentBackdrop extends Backdrop {
    private int argb;

    public TranslucentBackdrop(int argb) {
        this.argb = argb;
    }

    public void paint(int x, int y, int w, int h, Graphics g) {
        if (w <= 0) {
            return;
        }
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        for (int i = 0; i < h; i++) {
            g.drawRGB(row, 0, w, x, y + i, w, 1, true);
        }
    }
}
