/*
 * Paints an optional solid fill over a rectangle, then an image placed by an lcdui anchor plus a
 * fixed offset. The image is either handed in ready-made or loaded from a path on the first paint
 * through StyleRegistry.loadImage. releaseImage drops a path-loaded image so that the next paint
 * loads it again, while an image passed in directly is kept.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapItem extends BaseRenderer
{
  private Image image;
  private int color;
  private boolean loaded;
  private String imagePath;
  private int alignment;
  private boolean centered;
  private int offsetX;
  private int offsetY;

  public BitmapItem(int color, String imagePath, int alignment, int offsetX, int offsetY)
  {
    this.color = color;
    this.imagePath = imagePath;
    this.alignment = alignment;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    // centered is true only when the anchor is exactly HCENTER|VCENTER; any extra bit sends
    // painting through the general anchor branch.
    this.centered = (this.alignment == (Graphics.HCENTER | Graphics.VCENTER));
  }

  public BitmapItem(int color, Image image, int alignment)
  {
    this(color, image, alignment, 0, 0);
  }

  public BitmapItem(int color, Image image, int alignment, int offsetX, int offsetY)
  {
    this.color = color;
    this.image = image;
    this.imagePath = null;
    // A directly supplied image counts as already loaded, so paint never tries to load it.
    this.loaded = true;
    this.alignment = alignment;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.centered = (this.alignment == (Graphics.HCENTER | Graphics.VCENTER));
  }

  public void paint(int left, int top, int width, int height, Graphics g)
  {
    // images given by path are loaded lazily on first paint
    if (!this.loaded) {
      try {
        // A failed load leaves image null but still sets loaded, so the load is not retried on
        // every paint; the item then shows only its fill.
        this.image = StyleRegistry.loadImage(this.imagePath, this, false);
      }
      catch (IOException e) { }
      this.loaded = true;
    }
    // A color of -1 means no background fill.
    if (this.color != -1)
    {
      g.setColor(this.color);
      g.fillRect(left, top, width, height);
    }
    int x = left + this.offsetX;
    int y = top + this.offsetY;
    if (this.image != null)
    {
      if (this.centered)
      {
        int cx = x + width / 2;
        int cy = y + height / 2;
        g.drawImage(this.image, cx, cy, Graphics.VCENTER|Graphics.HCENTER);
      }
      else
      {
        // The anchor point moves to match the anchor bits: with RIGHT, left 10, offsetX 0 and
        // width 100, x becomes 110, which is where the image's right edge lands.
        if ((this.alignment & Graphics.HCENTER) != 0)
          x += width / 2;
        else if ((this.alignment & Graphics.RIGHT) != 0)
          x += width;
        if ((this.alignment & Graphics.VCENTER) != 0)
          y += height / 2;
        else if ((this.alignment & Graphics.BOTTOM) != 0)
          y += height;
        g.drawImage(this.image, x, y, this.alignment);
      }
    }
  }

  public void setImage(Image image)
  {
    this.image = image;
    // Passing null marks the item unloaded, so the next paint goes back to loading from imagePath.
    this.loaded = (image != null);
  }

  public void releaseImage() {
    // Only path-backed images are dropped, because only they can be loaded again.
    if (this.imagePath != null)
    {
      this.loaded = false;
      this.image = null;
    }
  }

  public BitmapItem() {}
}
