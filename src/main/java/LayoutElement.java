/*
 * Base for elements that an owning form item lays out and paints within a wrap width. Each element
 * holds a position, size and alignment taken from an ItemStyle.
 */
import javax.microedition.lcdui.Graphics;

public abstract class LayoutElement {
    public int width;
    public int height;
    public int left;
    public int top;
    public int style;
    public boolean centered;
    public boolean aligned;
    public FormItem owner;
    public boolean visible;

    public abstract void layout(FormItem forEntry, int wrapWidth, int availWidth);

    public abstract void paint(FormItem entry, int wrapWidth, int startX, int startY, int maxY, Graphics g);

    public boolean isInteractive() {
        return false;
    }

    public void copyLayout(ItemStyle s) {
        top = s.top;
        left = s.left;
        style = s.flags;
        // Reads the low two flag bits: 3 sets centered, 2 alone sets aligned, and 1 or 0 sets
        // neither.
        if ((style & 3) == 3) {
            centered = true;
            aligned = false;
        } else {
            centered = false;
            if ((style & 2) == 2) {
                aligned = true;
            } else {
                aligned = false;
            }
        }
    }
}
