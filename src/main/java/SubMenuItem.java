/*
 * An IconItem for a menu Command that can draw a right-pointing arrow and show a Container as a
 * popup beside itself. layoutContent reserves room for the arrow and centers it vertically.
 * paintContent draws the arrow and, while opened, places the popup inside the current clip and
 * paints it. handleKey sends keys to an open popup or opens it, and setOpened attaches the popup
 * or rewinds its scroll.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class SubMenuItem extends IconItem
{
  public final Command command;
  private Container content;
  public boolean hasArrow;
  private int arrowSize = 5;
  private int arrowOffsetY;
  private int arrowHeight = 5;

  private boolean opened;

  public SubMenuItem(Command command, FormItem parent, ItemStyle style)
  {
    // The visible text is the command's label.
    super(null, command.getLabel(), null, style);
    this.indent = 3;
    this.command = command;
    this.parent = parent;
  } 


  public void layoutContent(int width, int maxWidth)
  {
    // The arrow and its gap are taken off before measuring and added back after; e.g. arrowSize 5
    // and gap 2 remove 7 pixels.
    if (this.hasArrow){
      width -= (this.arrowSize + this.gap);
      maxWidth -= (this.arrowSize + this.gap);
    }
    super.layoutContent(width, maxWidth);
    if (this.hasArrow)
    {
      this.contentWidth += (this.arrowSize + this.gap);
      // A taller arrow sets the content height; otherwise the arrow is centered, e.g. content 15
      // and arrow 5 give an offset of 5.
      if (this.arrowHeight > this.contentHeight) {
        this.contentHeight = this.arrowHeight;
      } else
        this.arrowOffsetY = ((this.contentHeight - this.arrowHeight) / 2);
       }
    }

  public void paintContent(int paintX, int paintY, int left, int right, Graphics g)
  {
    super.paintContent(paintX, paintY, left, right, g);
    if (this.hasArrow)
    {
      int x = right - this.arrowSize;
      int y = paintY + this.arrowOffsetY;

      // The tip sits on the right edge, halfway down the arrow.
      g.fillTriangle(x, y, right, y + this.arrowHeight / 2, x, y + this.arrowHeight);

      if (this.opened)
      {
        int row = paintY;
        int clipX = g.getClipX();
        int clipWidth = g.getClipWidth();
        int clipY = g.getClipY() - 1;
        int clipHeight = g.getClipHeight();

        // The popup is at most two thirds of the clip width.
        int popupMaxWidth = 2 * clipWidth / 3;
        int popupWidth = this.content.measureWidth(popupMaxWidth, popupMaxWidth);
        int popupHeight = ((FormItem)this.content).prefHeight;
        // open the popup to the right of the item, else against the clip's right edge or left of the item
        int popupX;
        if (right + this.gap + popupWidth < clipX + clipWidth)
          popupX = right + this.gap;
        else if (clipX + clipWidth - popupWidth > left + 10)
          popupX = clipX + clipWidth - (popupWidth + 1);
        else {
          popupX = Math.max(left - popupWidth, clipX);
        }
        // A popup passing the clip's bottom moves up so its bottom meets it, but no higher than
        // clipY; e.g. row 100, height 80, clip bottom 150 gives paintY 70.
        if (row + popupHeight > clipY + clipHeight)
        {
          paintY = row + popupHeight - (clipY + clipHeight);
          paintY = row - paintY;
          if (paintY < clipY) {
            paintY = clipY;
          }
        }
        // Offsets are stored relative to left and to this row.
        this.content.offsetX = (popupX - left);
        this.content.offsetY = (paintY - row);

        this.content.setClipHeight(clipHeight);
        this.content.paint(popupX, paintY, popupX, popupX + popupWidth, g);
       }
      }
    }

  public boolean handleKey(int keyCode, int gameAction)
  {

    // While open, every key is consumed: LEFT closes, and a key the popup does not take also
    // closes it.
    if (this.opened)
    {
      if (gameAction == Canvas.LEFT)
        setOpened(false);
      else if (!this.content.handleKey(keyCode, gameAction))
        setOpened(false);
      return true;
    }

    // An indent of 0 makes the item ignore FIRE and RIGHT.
    if (this.hasArrow && this.indent != 0)
    {
      if ((gameAction == Canvas.FIRE) || (gameAction == Canvas.RIGHT))
      {
        // With an arrow, FIRE or RIGHT opens the popup; without one, FIRE runs the command on the
        // canvas.
        setOpened(true);
        return true;
      }
    }
    else if ((gameAction == Canvas.FIRE) && (this.indent != 0))
    {
      CommandScreen canvas = getCanvas();
      canvas.executeCommand(this.command);
      return true;
    }

    return false;
  }

  public void setOpened(boolean flag)
  {
    // Opening needs content, else the item stays closed; closing rewinds the popup's scroll so it
    // reopens at the top.
    this.opened = flag && this.content != null;
    if (this.opened)
      this.content.attach(resolveStyle(), 0);
    else if (this.content != null)
    {
      this.content.resetScroll(0);
      this.content.scrollTo(0);
    }
  }

  public void setStyle(ItemStyle style)
  {
    super.setStyle(style);
    // The arrow is as wide and tall as the font height, matching the text line.
    this.arrowSize = this.font.getHeight();
    this.arrowHeight = this.arrowSize;
  }

  public boolean needsRepaint()
  {
    boolean flag = super.needsRepaint();
    if ((this.opened) && (this.attached))
      flag |= this.content.needsRepaint();
    return flag;
  }

  public void onHide()
  {
    // Hiding passes onHide to the popup, then closes it if open.
    if (this.hasArrow && this.content != null)
    {
      this.content.onHide();
      if (this.opened)
        setOpened(false);
    }
    super.onHide();
  }
}
