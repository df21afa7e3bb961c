/*
 * Lays out and paints a text item with an optional image to the left, to the right, above, below
 * or centered over the text, as chosen by anchor. layout measures the icon, lets the text layout
 * run in the space left over, then records vertical offsets. paintContent uses those offsets to
 * line the icon and text up. setIcon and setAnchor invalidate the layout so that a later pass
 * recomputes it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconItem extends TextItem {
    public Image icon;
    /**
     * Defaults to LEFT; any value other than LEFT, RIGHT, TOP or BOTTOM draws the icon centered
     * over the content.
     */
    private int anchor = Graphics.LEFT;
    /**
     * After layout this includes the spacing when the icon sits above or below the text.
     */
    private int iconHeight;
    /**
     * After layout this includes the gap when the icon sits left or right of the text.
     */
    private int iconWidth;
    private int textOffsetY;
    private int iconOffsetY;

    public IconItem(String label, String text, Image img, ItemStyle style) {
        super(label, text, 1, style);
        // With a null image the item stays icon-free and lays out as plain text.
        if (img != null) {
            setIcon(img);
        }
    }

    public String getType() {
        return "icon";
    }

    public void layout(int width, int maxWidth) {
        if (icon == null) {
            super.layout(width, maxWidth);
        } else {
            iconWidth = icon.getWidth();
            iconHeight = icon.getHeight();
            if (anchor == Graphics.LEFT || anchor == Graphics.RIGHT) {
                iconWidth += gap;
                // Text gets the width left after the icon and gap. For example, a width of 200
                // with a 24-pixel icon and a 4-pixel gap leaves 172.
                int textWidth = width - iconWidth;
                super.layout(textWidth, maxWidth - iconWidth);
                if (iconHeight > contentHeight) {
                    iconOffsetY = 0;
                    int valign = styleFlags & 48;  // vertical alignment
                    // Flags 48 or 0 center vertically, 32 aligns to the bottom, and any other
                    // value aligns to the top.
                    if (valign != 48 && valign != 0) {
                        if (valign == 32) {
                            textOffsetY = iconHeight - contentHeight;
                        } else {
                            textOffsetY = 0;
                        }
                    } else {
                        // Example: a 30-pixel icon with 20-pixel text gives textOffsetY 5 and a height
                        // of 30.
                        textOffsetY = (iconHeight - contentHeight) / 2;
                    }
                    contentHeight = iconHeight;
                } else if (contentHeight > iconHeight) {
                    textOffsetY = 0;
                    int valign = styleFlags & 48;
                    if (valign != 48 && valign != 0) {
                        if (valign == 32) {
                            iconOffsetY = contentHeight - iconHeight;
                        } else {
                            iconOffsetY = 0;
                        }
                    } else {
                        // Example: 40-pixel text with a 24-pixel icon gives iconOffsetY 8.
                        iconOffsetY = (contentHeight - iconHeight) / 2;
                    }
                } else {
                    iconOffsetY = 0;
                    textOffsetY = 0;
                }
                // With full width and the icon on the right, the text area spans the whole text
                // width, so the icon lands at the far right.
                if (fullWidth && anchor == Graphics.RIGHT) {
                    contentWidth = textWidth;
                }
                contentWidth += iconWidth;
            } else {
                // For top, bottom and centered anchors the icon is stacked, so the heights add and
                // the width is the wider of the two.
                iconHeight += spacing;
                super.layout(width, maxWidth);
                contentHeight += iconHeight;
                if (iconWidth > contentWidth) {
                    contentWidth = iconWidth;
                }
            }
        }
    }

    public void paintContent(int x, int y, int left, int right, Graphics g) {
        if (icon != null) {
            if (anchor == Graphics.LEFT) {
                g.drawImage(icon, x, y + iconOffsetY, Graphics.TOP | Graphics.LEFT);
                // Shifts the text start past the icon and its gap.
                x += iconWidth;
                left += iconWidth;
                y += textOffsetY;
            } else if (anchor == Graphics.RIGHT) {
                // The icon ends at the text's right edge.
                g.drawImage(icon, x + contentWidth, y + iconOffsetY, Graphics.TOP | Graphics.RIGHT);
                right -= iconWidth;  // iconWidth includes the gap
                y += textOffsetY;
            } else if (anchor == Graphics.TOP) {
                // Midpoint of left and right: 10 and 230 give 120.
                int centerX = left + (right - left) / 2;
                g.drawImage(icon, centerX, y, Graphics.TOP | Graphics.HCENTER);
                // Text starts below the icon and its spacing.
                y += iconHeight;
            } else if (anchor == Graphics.BOTTOM) {
                int centerX = left + (right - left) / 2;
                // Text stays at y while the icon fills the band reserved at the bottom.
                int bottomY = y + contentHeight;
                g.drawImage(icon, centerX, bottomY, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                int centerX = left + (right - left) / 2;
                int centerY = y + contentHeight / 2;
                // The icon is drawn over the middle of the content, and the text position is not
                // shifted.
                g.drawImage(icon, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        super.paintContent(x, y, left, right, g);
    }

    public void applyLayout(ItemStyle style) {
        super.applyLayout(style);
    }

    public void setIcon(Image img) {
        setIconWithLayout(img, null);
    }

    public void setIconWithLayout(Image img, ItemStyle style) {
        if (style != null) {
            applyLayout(style);
        }
        this.icon = img;
        // Only a valid layout is redone now; an already invalid one waits for the next layout
        // pass.
        if (layoutValid) {
            layoutValid = false;
            relayout();
        }
    }

    public void setAnchor(int anc) {
        anchor = anc;
        // No relayout happens here; the change takes effect on the next layout call.
        layoutValid = false;
    }
}
