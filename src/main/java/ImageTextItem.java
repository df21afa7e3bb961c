/*
 * A form item that shows either an image or, when there is no image, a single line of text.
 * layoutContent measures whichever of the two is present and paintContent draws it in the same
 * order of preference. Colour and font come from the style through setStyle.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageTextItem extends FormItem {

	private Image image;
	private String text;
	private int textColor;
	private Font font;
	private int topPadding;
	/**
	 * -1 means no fixed height; any other value replaces the measured content height in
	 * layoutContent.
	 */
	private int fixedHeight = -1;

	
	public ImageTextItem(String label, Image img, int flags, String text, ItemStyle style) {
		this(label, img, flags, text, 0, style);
	}
	
	public ImageTextItem(String label, Image img, int flags, String text, int indent, ItemStyle style) {		
		super(label, flags, indent, style);
		image = img;
		this.text = text;
	}
	
	public void paintContent(int x, int y, int w, int h, Graphics g) {
		if (image != null) {
			// topPadding shifts only the image; text is drawn at y.
			y += topPadding;
			if (fullWidth) {
				if (alignCenter) {
					// The centre is half of (w - x) to the right of x; for example x = 10 and w =
					// 110 give 60.
					g.drawImage(image, x + (w - x) / 2, y, Graphics.HCENTER | Graphics.TOP);
				} else if (alignRight) {
					// With right alignment, the image's right edge sits at w.
					g.drawImage(image, w, y, Graphics.RIGHT | Graphics.TOP);
				} else {
					g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);					
				}
			} else {
				g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
			}
		} else if (text != null) {
			g.setColor(textColor);
			g.setFont(font);
			g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	
	public void layoutContent(int w, int h) {
		if (image != null) {
			contentHeight = image.getHeight();
			contentWidth = image.getWidth();
		} else if (text != null) {
			if (font == null) {
				// Falls back to the default font when the style gave none, and keeps it, so
				// paintContent has the same font that was measured.
				font = Font.getDefaultFont();
			}
			contentHeight = font.getHeight();
			contentWidth = font.stringWidth(text);
		} else {
			contentHeight = 0;
			contentWidth = 0;			
		}
		
		// The override applies to images and text alike.
		if (fixedHeight != -1) {
			contentHeight = fixedHeight;
		}		
	}

	
	public String getTextLabel() {
		return "img";
	}

	
	public void setStyle(ItemStyle style) {
		super.setStyle(style);		
		// Copying colour and font here is what layoutContent and paintContent later use.
		textColor = style.getTextColor();
		font = style.textFont;
	}
}
