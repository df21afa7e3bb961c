/*
 * Vertical list of form items with at most one focused item, scrolled so the focused item stays
 * inside the maximum height. Inserts and removes adjust focusedIndex so it keeps naming the same
 * item. setFocusedIndex detaches the old item with the style saved in focusedBase and attaches the
 * new one, keeping the style its attach returns. layoutContent stacks the items' heights, clamps
 * contentHeight to maxHeight and moves scrollOffset; paintContent then draws each item shifted by
 * listOffset. Focus moves only to items whose indent is not 0.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Vertical list of form items with one focused item; scrolls to keep the focused item within the
 * maximum height.
 */
public class Container extends FormItem
{
  public CommandList items = new CommandList();
  /**
   * -1 means no item is focused.
   */
  public int focusedIndex = -1;
  /**
   * Pixels scrolled down; listOffset always holds its negation and is added to y when painting.
   */
  public int scrollOffset;
  public int listOffset;
  private boolean focusFirst;
  private int maxHeight = -1;
  /**
   * What attach returned for the focused item, handed back to detach when focus leaves it.
   */
  private ItemStyle focusedBase;

  public Container(boolean focusFirst, ItemStyle style)
  {
    super(style);
    this.focusFirst = focusFirst;
  }

  public void addItem(FormItem item)
  {
    insertItem(this.items.size(), item);
  }

  public void insertItem(int index, FormItem item)
  {
    item.parent = this;
    this.items.insert(index, item);
    // Inserting at or before the focused item moves it down one slot: with focus at 2, an insert
    // at 1 makes it 3.
    if (index <= this.focusedIndex)
      this.focusedIndex++;
    this.layoutValid = false;
  }

  public FormItem removeItem(int index)
  {
    // Removing the focused item detaches it and leaves nothing focused; no other item takes the
    // focus here.
    if (index == this.focusedIndex)
    {
      getFocusedItem().detach(this.focusedBase);
      this.focusedIndex = -1;
    }
    else if (index < this.focusedIndex)
      this.focusedIndex--;
    this.layoutValid = false;
    return (FormItem)this.items.remove(index);
  }

  public FormItem getItem(int index)
  {
    return (FormItem)this.items.get(index);
  }

  public int getItemCount()
  {
    return this.items.size();
  }

  public int getFocusedIndex()
  {
    return this.focusedIndex;
  }

  public FormItem getFocusedItem()
  {
    // Any out-of-range index, including -1, gives null.
    if ((this.focusedIndex < 0) || (this.focusedIndex >= this.items.size()))
      return null;
    return getItem(this.focusedIndex);
  }

  /**
   * The old item gets back the style it had before; the new one takes its focused style and puts
   * its commands on the screen.
   */
  public void setFocusedIndex(int index)
  {
    FormItem old = getFocusedItem();
    if (old != null)
      old.detach(this.focusedBase);
    // Cleared before the range check, so an out-of-range index leaves nothing focused.
    this.focusedIndex = -1;
    if ((index >= 0) && (index < this.items.size()))
    {
      FormItem item = getItem(index);
      item.parent = this;
      this.focusedIndex = index;
      this.focusedBase = item.attach(item.resolveStyle(), 0);
    }
    this.layoutValid = false;
  }

  public void setMaxHeight(int height)
  {
    this.maxHeight = height;
    this.layoutValid = false;
  }

  public void setClipHeight(int height)
  {
    setMaxHeight(height);
  }

  /**
   * Only acts while some item is focused; it then moves the focus to index.
   */
  public void resetScroll(int index)
  {
    if (this.focusedIndex != -1)
      setFocusedIndex(index);
  }

  public void scrollTo(int offset)
  {
    this.scrollOffset = offset;
    this.listOffset = -offset;
  }

  public void showNotify()
  {
    // moveFocus from -1 with step 1 starts at index 0, so the first item with a non-zero indent is
    // focused.
    if ((this.focusFirst) && (getFocusedItem() == null))
      moveFocus(-1, 1);
    for (int i = 0; i < this.items.size(); i++)
      getItem(i).onShow();
  }

  public void hideNotify()
  {
    for (int i = 0; i < this.items.size(); i++)
      getItem(i).onHide();
  }

  // Focuses the next item after from, in steps of dir, that takes keys; false if there is none.
  private boolean moveFocus(int from, int dir)
  {
    // Stops at either end of the list without wrapping round.
    for (int i = from + dir; (i >= 0) && (i < this.items.size()); i += dir)
    {
      if (getItem(i).indent != 0)
      {
        setFocusedIndex(i);
        return true;
      }
    }
    return false;
  }

  public boolean handleKey(int keyCode, int gameAction)
  {
    FormItem item = getFocusedItem();
    // The focused item sees the key first; only an UP or DOWN it leaves unused moves the focus.
    // With nothing focused, DOWN searches from index 0 while UP searches from -2 and finds
    // nothing.
    if ((item != null) && (item.handleKey(keyCode, gameAction)))
      return true;
    if (gameAction == Canvas.UP)
      return moveFocus(this.focusedIndex, -1);
    if (gameAction == Canvas.DOWN)
      return moveFocus(this.focusedIndex, 1);
    return false;
  }

  public void layoutContent(int width, int maxWidth)
  {
    int height = 0;
    int top = 0;
    int bottom = 0;
    for (int i = 0; i < this.items.size(); i++)
    {
      FormItem item = getItem(i);
      item.parent = this;
      item.layout(width, maxWidth);
      if (i == this.focusedIndex)
      {
        // top and bottom are the focused item's unscrolled edges; with no focus both stay 0.
        top = height;
        bottom = height + item.prefHeight;
      }
      height += item.prefHeight;
    }
    // Takes the full maxWidth rather than the widest item.
    this.contentWidth = maxWidth;
    this.contentHeight = height;
    // With maxHeight 100 and five 40-pixel items (200 in all), focusing index 3 gives top 120 and
    // bottom 160; from offset 0 the bottom is past 100, so it scrolls to 60. Focusing index 0
    // afterwards has top 0 below 60 and scrolls back to 0. While maxHeight is unset (-1) or the
    // items fit, the offset is reset to 0.
    if ((this.maxHeight > 0) && (height > this.maxHeight))
    {
      this.contentHeight = this.maxHeight;
      if (top < this.scrollOffset)
        scrollTo(top);
      else if (bottom > this.scrollOffset + this.maxHeight)
        scrollTo(bottom - this.maxHeight);
    }
    else
      scrollTo(0);
  }

  public void paintContent(int x, int y, int left, int right, Graphics g)
  {
    int cy = y + this.listOffset;
    for (int i = 0; i < this.items.size(); i++)
    {
      FormItem item = getItem(i);
      item.offsetX = 0;
      // Works out to the sum of the earlier items' heights, which is the item's unscrolled
      // position in the list.
      item.offsetY = cy - y - this.listOffset;
      item.paint(x, cy, left, right, g);
      cy += item.prefHeight;
    }
  }

  public boolean needsRepaint()
  {
    // The non-short-circuit | asks every item, even once a repaint is already known to be needed.
    boolean repaint = super.needsRepaint();
    for (int i = 0; i < this.items.size(); i++)
      repaint |= getItem(i).needsRepaint();
    return repaint;
  }

  public String getTextLabel()
  {
    return "container";
  }
}
