/*
 * A CommandScreen form whose FormItems live in the inherited items list. append makes this screen
 * each item's owner, applies an optional style and repaints only while the form is shown.
 * updateState hands pending item changes to the ItemListener through notifyItems before the base
 * update.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

public class ItemForm extends CommandScreen
{
  public ItemListener listener;
  private CommandList pendingItems;

  public ItemForm(String title, ItemStyle style)
  {
    this(title, null, style);
  }

  public ItemForm(String title, FormItem[] definedItems, ItemStyle style)
  {
    super(title, style, true);
    // Items given here get no owner; init later resolves one through the parent chain or the
    // current screen.
    if (definedItems != null)
      for (int i = 0; i < definedItems.length; i++)
      {
        FormItem item = definedItems[i];
        this.items.add(item);
      }
  }

  public int appendItem(FormItem item)
  {
    return append(item, null);
  }

  public int append(FormItem item, ItemStyle style)
  {
    item.owner = this;
    this.items.add(item);

    if (style != null)
      item.setStyle(style);

    if (isShown())
      repaint();
    // Returns the index of the newly added item.
    return this.items.size() - 1;
  }

  public int appendText(String text, ItemStyle style)
  {
    FormItem item = new TextItem(null, text, style);
    // The style goes to the TextItem constructor rather than setStyle, so it takes effect on the
    // item's first layout.
    return append(item, null);
  }

  public void removeItem(int index)
  {
    this.items.remove(index);
    if (isShown())
      repaint();
  }

  public void clearItems()
  {
    this.items.clear();
    if (isShown())
      repaint();
  }

  public String getType()
  {
    return "form";
  }

  public void notifyItems()
  {
    if (this.pendingItems == null)
      return;
    if (this.listener == null)
      return;
    FormItem last = null;
    while (this.pendingItems.size() > 0)
    {
      FormItem changed;
      synchronized (this.pendingItems)
      {
        changed = (FormItem)this.pendingItems.get(0);
      }
      // consecutive notifications for the same item are reported once
      if (changed != last)
      {
        this.listener.onItemChanged(changed);
        last = changed;
      }
    }
  }

  public boolean updateState()
  {
    boolean modified = false;
    // The result is true when notifications were pending or when the base screen reports a change.
    if ((this.listener != null) && (this.pendingItems != null) && (this.pendingItems.size() > 0))
    {
      notifyItems();
      modified = true;
    }
    return modified | super.updateState();
  }
}
