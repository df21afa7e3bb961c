/*
 * Plain holder of the spacing, alignment flags, font, colours and renderers that describe how an
 * item or screen looks. The constructor sets most fields but leaves paddingBottom, gap, the four
 * border widths and textColor at 0 for the caller to set afterwards. getFont falls back to the
 * device's default font when none is given, and getAttribute gives two of the fields by numeric
 * key.
 */
import javax.microedition.lcdui.Font;

/**
 * Look of an item or a screen: spacing, alignment flags, font and colours, and the renderers
 * drawn behind it.
 */
public class ItemStyle {
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;
    public int borderColor;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int left;
    public int top;
    public int flags;
    public int gap;
    public int borderLeft;
    public int borderTop;
    public int borderRight;
    public int borderBottom;
    public int textColor;
    public Font textFont;
    public String label;
    public Backdrop background;
    public BaseRenderer imageBg;
    public ExtraSlot bgPainter;
    // attribute 1: the style used while focused; attribute 39: the layout
    public ItemStyle focusedStyle;
    public LayoutElement layout;

    /**
     * paddingBottom, gap, the border widths and textColor are not parameters and start at 0.
     */
    public ItemStyle(int marginLeft, int marginRight, int marginTop, int marginBottom, int borderColor,
            int paddingLeft, int paddingTop, int paddingRight, int left, int top, int flags, Font textFont,
            String label, Backdrop background, BaseRenderer imageBg, ExtraSlot bgPainter,
            ItemStyle focusedStyle, LayoutElement layout) {
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
        this.borderColor = borderColor;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.left = left;
        this.top = top;
        this.flags = flags;
        this.textFont = textFont;
        this.label = label;
        this.background = background;
        this.imageBg = imageBg;
        this.bgPainter = bgPainter;
        this.focusedStyle = focusedStyle;
        this.layout = layout;
    }

    /**
     * A null textFont falls back to the device default, so callers get a font from any style.
     */
    public Font getFont() {
        if (textFont == null) {
            return Font.getDefaultFont();
        }
        return textFont;
    }

    /**
     * Gives 0 unless textColor was set after construction.
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * Every key other than 1 and 39 gives null.
     */
    public Object getAttribute(int key) {
        if (key == 1) {
            return focusedStyle;
        }
        if (key == 39) {
            return layout;
        }
        return null;
    }
}
