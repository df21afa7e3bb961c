/*
 * Holds, as static fields, every style the screens and items use, all built at class load by
 * textStyle or screenStyle, together with a name table, an image cache and the screen shown now.
 * textStyle gives 2-pixel margins and padding and uses the colour for both border and text;
 * screenStyle adds a black BitmapItem as the image background. getStyleForNode looks an item up by
 * its getTextLabel and falls back to defaultStyle; only "dyns" is in the table, so "text" and
 * "container" both get defaultStyle. loadImage reads images by resource path and can keep them
 * until reset.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * The styles of every screen and item, by field and by name, and the screen now shown.
 */
public class StyleRegistry
{
  private static final int BLACK = 0x000000;
  private static final int WHITE = 0xFFFFFF;
  private static final int ORANGE = 16753152;

  public static Display display;
  /**
   * Set by CommandScreen.showNotify to the screen being shown.
   */
  public static CommandScreen currentScreen;

  public static ItemStyle defaultStyle = textStyle(3, WHITE, null, null);
  // labels, such as those of the soft keys
  public static ItemStyle currentStyle = textStyle(0, ORANGE, null, null);
  public static ItemStyle focusedStyle = textStyle(0x800, ORANGE, null, new ExtraSlot(ORANGE, 2));
  public static ItemStyle transparentStyle = textStyle(0, WHITE, null, null);

  public static ItemStyle mainBackgroundStyle = screenStyle();
  public static ItemStyle carouselBgFocusedStyle = screenStyle();
  public static ItemStyle carouselBgPortraitStyle = screenStyle();
  public static ItemStyle carouselBgVStyle = screenStyle();
  public static ItemStyle photoDisplayStyle = screenStyle();
  public static ItemStyle videoDisplayStyle = screenStyle();

  public static ItemStyle carouselItemStyle = textStyle(3 | 0x800, WHITE, null, null);
  public static ItemStyle menuItemStyle = textStyle(0x800, WHITE, null, null);
  public static ItemStyle menuStyle = textStyle(0x800, WHITE, new BitmapItem(0x333333, (Image) null, 0), null);
  public static ItemStyle leftCommandStyle = textStyle(0, ORANGE, null, null);
  public static ItemStyle rightCommandStyle = textStyle(2, ORANGE, null, null);
  public static ItemStyle quitStyle = textStyle(3 | 0x800, WHITE, null, null);
  public static ItemStyle updateStyle = textStyle(3 | 0x800, WHITE, null, null);
  public static ItemStyle updateMessageStyle = textStyle(0, WHITE, null, null);
  public static ItemStyle videoMsgStyle = textStyle(3 | 0x800, ORANGE, null, null);

  private static Hashtable styles = new Hashtable();
  private static Hashtable images = new Hashtable();

  static
  {
    styles.put("dyns", photoDisplayStyle);
  }

  /**
   * bg goes into the imageBg slot and outline into bgPainter; background, font, label,
   * focusedStyle and layout stay null.
   */
  private static ItemStyle textStyle(int flags, int color, BaseRenderer bg, ExtraSlot outline)
  {
    ItemStyle style = new ItemStyle(2, 2, 2, 2, color, 2, 2, 2, 0, 0, flags, null, null, null, bg, outline, null, null);
    // Set after construction as the constructor takes no bottom padding.
    style.paddingBottom = 2;
    style.textColor = color;
    return style;
  }

  private static ItemStyle screenStyle()
  {
    return textStyle(0, WHITE, new BitmapItem(BLACK, (Image) null, 0), null);
  }

  public static ItemStyle getStyleByKey(String key)
  {
    // null for a key not in the table.
    return (ItemStyle)styles.get(key);
  }

  public static ItemStyle getStyleForNode(FormItem item)
  {
    ItemStyle style = getStyleByKey(item.getTextLabel());
    if (style == null)
      return defaultStyle;
    return style;
  }

  public static Image loadImage(String path, BitmapItem item, boolean cache) throws IOException
  {
    // A cached image is returned even when cache is false; a miss loads the resource and stores it
    // only when cache is true.
    Image image = (Image)images.get(path);
    if (image == null)
    {
      // An IOException from a missing resource passes to the caller and nothing is cached.
      image = Image.createImage(path);
      if (cache)
        images.put(path, image);
    }
    return image;
  }

  public static void reset()
  {
    // Empties only the image cache; the styles stay.
    images.clear();
  }
}
