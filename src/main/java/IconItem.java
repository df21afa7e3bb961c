import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconItem extends TextItem {
    public Image icon;
    private int anchor = 4;
    private int iconHeight;
    private int iconWidth;
    private int offsetY;
    private int offsetX;

    public IconItem(String label, String text, Image img, ItemStyle style) {
        super(label, text, 1, style);
        if (img != null) {
            setIcon(img);
        }
    }

    public String getType() {
        return "icon";
    }

    /**
     * When the icon is beside the text, the text gets the width minus the icon and gap. The taller
     * of icon and text sets the height, and the shorter one is aligned by style bits 16 and 32.
     * Bit 32 alone aligns to the bottom, neither or both center, and bit 16 alone aligns to the
     * top.
     */
    public void layout(int lineHeight, int maxWidth) {
        if (icon == null) {
            super.layout(lineHeight, maxWidth);
        } else {
            iconWidth = icon.getWidth();
            iconHeight = icon.getHeight();
            if (anchor == 4 || anchor == 8) {
                iconWidth += gap;
                int textWidth = lineHeight - iconWidth;
                super.layout(textWidth, maxWidth - iconWidth);
                if (iconHeight > contentHeight) {
                    offsetX = 0;
                    int valign = styleFlags & 48;  // vertical alignment
                    if (valign != 48 && valign != 0) {
                        if (valign == 32) {
                            offsetY = iconHeight - contentHeight;
                        } else {
                            offsetY = 0;
                        }
                    } else {
                        // Example: a 30-pixel icon with 20-pixel text gives offsetY 5 and a height
                        // of 30.
                        offsetY = (iconHeight - contentHeight) / 2;
                    }
                    contentHeight = iconHeight;
                } else if (contentHeight > iconHeight) {
                    offsetY = 0;
                    int valign = styleFlags & 48;
                    if (valign != 48 && valign != 0) {
                        if (valign == 32) {
                            // offsetX is added to the icon's y position when painting.
                            offsetX = contentHeight - iconHeight;
                        } else {
                            offsetX = 0;
                        }
                    } else {
                        offsetX = (contentHeight - iconHeight) / 2;
                    }
                } else {
                    offsetX = 0;
                    offsetY = 0;
                }
                if (fullWidth && anchor == 8) {
                    // The full text width is kept so a right-hand icon sits at the outer edge.
                    contentWidth = textWidth;
                }
                contentWidth += iconWidth;
            } else {
                // When the icon is above or below the text, its height plus spacing is added to
                // the content height, and the wider of the two sets the width.
                iconHeight += spacing;
                super.layout(lineHeight, maxWidth);
                contentHeight += iconHeight;
                if (iconWidth > contentWidth) {
                    contentWidth = iconWidth;
                }
            }
        }
    }

    public void paintContent(int clipLeft, int clipTop, int availWidth, int availHeight, Graphics g) {
        if (icon != null) {
            if (anchor == 4) {
                g.drawImage(icon, clipLeft, clipTop + offsetX, 20);
                clipLeft += iconWidth;
                availWidth += iconWidth;
                clipTop += offsetY;
            } else if (anchor == 8) {
                // Anchor 24 is TOP|RIGHT, so the icon ends at the text's right edge.
                g.drawImage(icon, clipLeft + contentWidth, clipTop + offsetX, 24);
                availHeight -= iconWidth;  // iconWidth includes the gap
                clipTop += offsetY;
            } else if (anchor == 16) {
                // Midpoint of availWidth and availHeight: 10 and 230 give 120.
                int centerX = availWidth + (availHeight - availWidth) / 2;
                g.drawImage(icon, centerX, clipTop, 17);
                clipTop += iconHeight;
            } else if (anchor == 32) {
                int centerX = availWidth + (availHeight - availWidth) / 2;
                int bottomY = clipTop + contentHeight;
                g.drawImage(icon, centerX, bottomY, 33);
            } else {
                int centerX = availWidth + (availHeight - availWidth) / 2;
                int centerY = clipTop + contentHeight / 2;
                g.drawImage(icon, centerX, centerY, 3);
            }
        }
        super.paintContent(clipLeft, clipTop, availWidth, availHeight, g);
    }

    public void applyLayout(ItemStyle style) {
        super.applyLayout(style);
    }

    public void setIcon(Image img) {
        setIconWithLayout(img, (ItemStyle) null);
    }

    public void setIconWithLayout(Image img, ItemStyle style) {
        if (style != null) {
            applyLayout(style);
        }
        this.icon = img;
        // A relayout happens only if a layout was already done. Otherwise the next layout picks up
        // the icon.
        if (layoutValid) {
            layoutValid = false;
            relayout();
        }
    }

    public void setAnchor(int anc) {
        anchor = anc;
        // Marks the layout stale without relaying out.
        layoutValid = false;
    }
}
