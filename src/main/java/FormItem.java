/*
 * Base for form items, holding box metrics copied from an ItemStyle, an optional label TextItem,
 * commands and a parent link that forms a tree ending in a CommandScreen owner. layout turns
 * content size into prefWidth and prefHeight. The content size comes from a LayoutElement or from
 * the subclass's layoutContent, and layout adds insets and label before setting layoutValid.
 * measureWidth, measureHeight and paint call layout first when the result is stale or too wide.
 * paint places the label beside or above the content, aligns the box, draws the background
 * painters and records shiftX and shiftY. repaintRect sums these up the parent chain to turn item
 * coordinates into screen repaint regions. Styles are applied lazily: the first layout calls
 * setStyle, or init when no style was given.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public abstract class FormItem
{
  public int styleFlags;
  public ItemCommandListener listener;
  public Command command;
  public int padLeft;
  public int minHeight;
  /**
   * True once layout has run; setting it false asks for a new layout before the next measure or
   * paint.
   */
  public boolean layoutValid;
  /**
   * imageBg and bgPainter come from the style and are painted behind the content over drawWidth by
   * drawHeight.
   */
  public BaseRenderer imageBg;
  public ExtraSlot bgPainter;
  public ItemStyle style;
  public int prefWidth;
  public int prefHeight;
  public int marginLeft;
  public int paddingTop;
  public int marginTop;
  public int paddingBottom;
  public int marginRight;
  public int gap;
  public int borderLeft;
  public int borderTop;
  public int borderRight;
  public int borderBottom;
  public int contentWidth;
  public int contentHeight;
  /**
   * Frame width taken from bgPainter, else imageBg, else 0; layout and paint add it on both sides
   * of the content.
   */
  public int borderWidth;
  /**
   * drawWidth and drawHeight are the background box: preferred size minus outer borders and the
   * label's share.
   */
  public int drawWidth;
  public int drawHeight;
  public int indent;
  public CommandScreen owner;
  public String label;
  public boolean styled;
  public FormItem parent;
  public CommandList commands;
  public boolean alignCenter;
  public boolean fullWidth;
  public boolean alignRight;
  public int offsetX;
  public int offsetY;
  /**
   * shiftX and shiftY hold the distance from paint's start point to the content origin, refreshed
   * on every paint for repaintRect.
   */
  public int shiftX;
  public int shiftY;
  public int lastWidthHint = -9999;
  public int anchorX;
  public int anchorY;
  public int minSize;
  public int scrollY;
  public boolean attached;
  /**
   * Captured from StyleRegistry.currentStyle at construction and again on each setStyle; it styles
   * the label item.
   */
  public ItemStyle defaultStyle = StyleRegistry.currentStyle;
  public TextItem labelItem;
  /**
   * Set by layout: true paints the label left of the content, false paints it above.
   */
  private boolean labelFirst;
  public ItemStyle styleOverride;
  public LayoutElement layoutManager;

  public FormItem() { this(null, 0, 0, null); }

  public FormItem(ItemStyle style)
  {
    this(null, 0, 0, style);
  }

  public FormItem(String label, int flags, int indent, ItemStyle style)
  {
    this.style = style;
    this.styleFlags = flags;
    this.indent = indent;
    // A null or empty label creates no label item.
    if ((label != null) && (label.length() != 0)) {
      setLabel(label);
    }
    if (this.style == null)
      this.styleFlags = flags;
    else {
      this.style = style;
      // Leaving styled false makes the first layout apply this style through setStyle.
      this.styled = false;
    }
  }

  public void setLabel(String label)
  {
    if (this.labelItem == null) {
      this.labelItem = new TextItem(null, label, this.defaultStyle);
      this.labelItem.parent = this.parent;
    }
    else {
      this.labelItem.setText(label);
    }
    // Only an item already laid out is invalidated and repainted; otherwise the change is picked
    // up by its first layout.
    if (this.layoutValid) {
      this.layoutValid = false;
      relayout();
    }
  }

  public int getStyleFlags()
  {
    return this.styleFlags;
  }

  public void setStyleFlags(int flags)
  {
    if (flags != this.styleFlags)
    {
      this.styleFlags = flags;
      if (this.layoutValid)
      {
        this.layoutValid = false;
        relayout();
      }
    }
  }

  public int getIndent()
  {
    return this.indent;
  }

  public void setStyle(ItemStyle style)
  {
    this.layoutValid = false;
	this.styled = true;
	this.style = style;
	// Under the default style the item keeps its own flags; any other style replaces them with
	// style.flags.
	if (this.style != StyleRegistry.defaultStyle) {
		this.styleFlags = style.flags;
	}
	// Flag bits 1 and 2 together center the item, bit 2 alone right-aligns it, and bit 0x800 makes
	// it full width; e.g. flags 3 center, 2 right-aligns, 1 alone leaves it left.
	if ((this.styleFlags & 3) == 3) {
		this.alignCenter = true;
		this.alignRight = false;
	} else {
		this.alignCenter = false;
		if ((this.styleFlags & 2) == 2) {
			this.alignRight = true;
		} else {
			this.alignRight = false;
		}
	}
	if ((this.styleFlags & 0x800) == 2048) {
		this.fullWidth = true;
	} else {
		this.fullWidth = false;
	}
    this.imageBg = style.imageBg;
    this.bgPainter = style.bgPainter;
    if (this.bgPainter != null)
      this.borderWidth = this.bgPainter.width;
    else if (this.imageBg != null)
      this.borderWidth = this.imageBg.width;
    else {
      this.borderWidth = 0;
    }
    this.marginLeft = style.marginLeft;
    this.marginTop = style.marginTop;
    this.paddingTop = style.paddingTop;
    this.paddingBottom = style.paddingBottom;
    this.marginRight = style.marginRight;
    this.gap = style.gap;
    this.borderLeft = style.borderLeft;
    this.borderTop = style.borderTop;
    this.borderRight = style.borderRight;
    this.borderBottom = style.borderBottom;
    this.defaultStyle = StyleRegistry.currentStyle;
    if (this.labelItem != null) {
      this.labelItem.setStyle(this.defaultStyle);
    }
    // Style attribute 1, when present, becomes the override used by attach and resolveStyle; when
    // absent the previous override stays.
    ItemStyle itemStyle = (ItemStyle)style.getAttribute(1);
    if (itemStyle != null) {
      this.styleOverride = itemStyle;
    }
    LayoutElement layout = (LayoutElement)style.getAttribute(39);
    // A layout object is bound only when none exists or its class differs, so reapplying a style
    // with the same layout class keeps the current instance.
    if ((layout != null) && ((this.layoutManager == null) || (this.layoutManager.getClass() != layout.getClass())))
    {
      try {
        // a layout already bound to another item is copied
        if (layout.owner != null)
        {
          // newInstance needs a public no-argument constructor; any failure is swallowed and the
          // previous layout manager stays.
          layout = (LayoutElement)layout.getClass().newInstance();
        }
        layout.owner = this;
        this.layoutManager = layout;
      } catch (Exception e) {
      }
    }
    // The bound manager rereads its settings from each applied style.
    if (this.layoutManager != null)
      this.layoutManager.copyLayout(style);
  }

  public int measureWidth(int totalWidth, int maxWidth)
  {
    // A cached layout is reused unless stale or wider than the new maximum; a narrower earlier
    // result is kept even when more room is offered.
    if ((!this.layoutValid) || (this.prefWidth > maxWidth))
      layout(totalWidth, maxWidth);
    return this.prefWidth;
  }

  public int measureHeight(int totalWidth, int maxWidth)
  {
    if ((!this.layoutValid) || (this.prefWidth > maxWidth))
      layout(totalWidth, maxWidth);
    return this.prefHeight;
  }

  public void addCommand(Command command)
  {
    if (this.commands == null) {
      this.commands = new CommandList();
    }
    if (!this.commands.contains(command)) {
      this.commands.add(command);
      if (this.indent == 0) {
        this.indent = 1;
      }
      if (this.attached)
      {
        CommandScreen c = getCanvas();
        if (c != null)
          c.addCommand(command);
      }
      if (this.layoutValid)
        relayout();
    }
  }

  public void refresh()
  {
    repaintRect(this.offsetX, this.offsetY, this.prefWidth, this.prefHeight);
    if ((this.parent instanceof Container))
      ((Container)this.parent).layoutValid = false;
    Canvas canvas = getCanvas();
    if ((canvas != null) && (canvas == StyleRegistry.currentScreen))
      canvas.repaint();
  }

  public void relayout()
  {
    // While laid out, only the item's box is repainted, starting back from the content origin by
    // the left and top insets; otherwise refresh repaints the whole current screen.
    if (this.layoutValid)
      repaintRect(-(this.marginLeft + this.borderLeft + this.borderWidth), -(this.paddingTop + this.borderTop + this.borderWidth), this.prefWidth, this.prefHeight);
    else
      refresh();
  }

  public void repaintRect(int x, int y, int width, int height)
  {
    if ((this.parent instanceof Container))
      ((Container)this.parent).layoutValid = false;

    FormItem item = this;
    int x2 = x;
    int y2 = y;

    // translate to screen coordinates through the parent chain
    while (item != null)
    {
      // Each level adds its own position and content shift; a Container also adds its listOffset.
      x2 += item.offsetX + item.shiftX;
      y2 += item.offsetY + item.shiftY;
      if ((item instanceof Container)) {
        y2 += ((Container)item).listOffset;
      }
      item = item.parent;
    }

    // Nothing is repainted unless the item's screen is the one StyleRegistry holds as current.
    Canvas canvas = getCanvas();
    if ((canvas != null) && (canvas == StyleRegistry.currentScreen))
      canvas.repaint(x2, y2, width, height);
  }

  public void invalidateParents()
  {
    FormItem item = this.parent;
    while (item != null)
    {
      item.layoutValid = false;
      item = item.parent;
    }
    if (this.layoutValid) {
      this.layoutValid = false;
      relayout();
    }
  }

  /**
   * Returns the item's own owner, else the root ancestor's owner; owners on intermediate ancestors
   * are not consulted, and null comes back when neither is set.
   */
  public CommandScreen getCanvas()
  {
    if (this.owner != null)
      return this.owner;
    if (this.parent != null)
    {
      FormItem item = this.parent;
      while (item.parent != null)
        item = item.parent;
      return item.owner;
    }
    return null;
  }

  public void setListener(ItemCommandListener listener)
  {
    this.listener = listener;
  }

  public void setCommand(Command command)
  {
    this.command = command;
  }

  public void paint(int startX, int startY, int left, int right, Graphics g)
  {
    int width = right - left;
    int x = startX; int y = startY; int clipX1 = left;
    // Lays out again when stale or when the span is narrower than the last preferred width, using
    // the room from startX to right as the total width.
    if ((!this.layoutValid) || (width < this.prefWidth)) {
      layout(right - startX, width);
    }
     // Flag bit 0x400 makes the clip range follow the aligned box instead of the whole span.
     boolean paintBg = (this.styleFlags & 0x400) == 1024;

    if (this.labelItem != null)
    {
      // A label beside the content is painted first with its right bound short of the content and
      // gap, and content and clip move right by its width; a label above moves the content down by
      // its height.
      if (this.labelFirst)
      {
        this.labelItem.paint(x, y, clipX1, right - (this.contentWidth + this.gap), g);
        x += this.labelItem.prefWidth;
        clipX1 += this.labelItem.prefWidth;
      }
      else
      {
        this.labelItem.paint(x, y, clipX1, right, g);
        y += this.labelItem.prefHeight;
      }
    }

    int clipX = clipX1 + (this.borderLeft + this.borderWidth + this.marginLeft);
    int clipRight = right - (this.borderRight + this.borderWidth + this.marginTop);

    if ((this.alignCenter) && (width > this.prefWidth))
    {
      // E.g. a span of 200 and prefWidth 120 moves the box right by 40.
      int offset = (width - this.prefWidth) / 2;
      x += offset;
      if (paintBg) {
        clipX += offset;
        clipRight -= offset;
      }

    }
    else if ((this.alignRight) && (width > this.prefWidth))
    {
      x += width - this.prefWidth;
      if (paintBg)
        clipX += width - this.prefWidth;
    }
    else if ((paintBg) && (width > this.prefWidth))
    {
      clipRight -= width - this.prefWidth;
    }

    int cx = x + this.borderLeft;
    int cy = y + this.borderTop;
    // Backgrounds start at the inner corner of the outer border, shifted down by scrollY.
    if (this.imageBg != null)
      this.imageBg.paint(cx, cy + this.scrollY, this.drawWidth, this.drawHeight, g);
    if (this.bgPainter != null)
      this.bgPainter.paint(cx, cy + this.scrollY, this.drawWidth, this.drawHeight, g);

    cx += this.borderWidth + this.marginLeft;
    cy += this.borderWidth + this.paddingTop;


    // Stored before the content is painted, so repaintRect can map content coordinates back to the
    // screen.
    this.shiftX = (cx - startX);
    this.shiftY = (cy - startY);
    if (this.layoutManager != null)
      this.layoutManager.paint(this, cx, cy, clipX, clipRight, g);
    else
      paintContent(cx, cy, clipX, clipRight, g);
  }

  public void layout(int totalWidth, int maxWidth)
  {
    // The first layout applies a pending style; with no style at all, init picks one.
    if ((this.style != null) && (!this.styled))
      setStyle(this.style);
    else if (this.style == null)
      init();
    int labelWidth = 0;
    int labelHeight = 0;
    if (this.labelItem != null)
    {
      if (!this.labelItem.layoutValid)
        this.labelItem.layout(totalWidth, maxWidth);
      labelWidth = this.labelItem.prefWidth;
      labelHeight = this.labelItem.prefHeight;
    }
    // The content receives the total and maximum widths minus the horizontal insets of both sides.
    int width = totalWidth - (this.borderLeft + this.borderWidth + this.marginLeft + this.marginTop + this.borderWidth + this.borderRight);
    int max = maxWidth - (this.borderLeft + this.borderWidth + this.marginLeft + this.marginTop + this.borderWidth + this.borderRight);

    if (this.layoutManager != null)
    {
      this.layoutManager.layout(this, width, max);
      this.contentWidth = this.layoutManager.width;
      this.contentHeight = this.layoutManager.height;
    } else {
      layoutContent(width, max);
    }
    // With empty content the item shrinks to its label and the background box is zero.
    if ((this.contentWidth == 0) && (this.contentHeight == 0))
    {
      this.prefWidth = labelWidth;
      this.prefHeight = labelHeight;
      this.drawHeight = (this.drawWidth = 0);
      this.layoutValid = true;
      return;
    }
    int wTmp = this.contentWidth + (this.borderLeft + this.borderWidth + this.marginLeft + this.marginTop + this.borderWidth + this.borderRight);

    int hTmp = this.contentHeight;
    int border = this.borderTop + this.borderWidth + this.paddingTop + this.paddingBottom + this.borderWidth + this.borderBottom;

    // the label goes beside the content when both fit on one line
    if (wTmp + labelWidth <= maxWidth)
    {
      this.labelFirst = true;

      // Label style flag 512 or item flag 0x100 forces the label above even when it would fit
      // beside.
      if ((this.labelItem != null) && (((this.labelItem.styleFlags & 512) != 0) || ((this.styleFlags & 0x100) == 256)))
      {
        this.labelFirst = false;
        hTmp += labelHeight;
      }
      if (this.labelFirst)
        wTmp += labelWidth;
      // Beside the content, the box is made at least as tall as the label.
      if (hTmp + border < labelHeight)
        hTmp = labelHeight - border;
    }
    else
    {
      this.labelFirst = false;
      hTmp += labelHeight;
    }

    if (this.fullWidth)
      wTmp = maxWidth;
    else if (wTmp > maxWidth) {
      wTmp = maxWidth;
    }
    // minHeight is a floor on the whole height, vertical insets included.
    if (hTmp + border < this.minHeight)
      hTmp = this.minHeight - border;
    this.prefWidth = wTmp;
    this.prefHeight = (hTmp + border);
    if (this.labelFirst)
    {
      this.drawWidth = (wTmp - (this.borderLeft + this.borderRight) - labelWidth);
      this.drawHeight = (hTmp + border - (this.borderTop + this.borderBottom));
    }
    else
    {
      this.drawWidth = (wTmp - (this.borderLeft + this.borderRight));
      this.drawHeight = (hTmp + border - (this.borderTop + this.borderBottom) - labelHeight);
    }

    this.layoutValid = true;
  }

  public void init()
  {
    // The owner is resolved once: the root's canvas through the parent chain, or the current
    // screen for an item without a parent.
    if (this.owner == null) {
      if (this.parent != null)
        this.owner = getCanvas();
      else
        this.owner = StyleRegistry.currentScreen;
    }
    if (this.style == null)
    {
      this.label = getTextLabel();
      // StyleRegistry.getStyleForNode picks a style for this item, and setStyle applies it.
      setStyle(StyleRegistry.getStyleForNode(this));
    }
    else {
      this.label = this.style.label;
    }
    this.styled = true;
  }

  public abstract void layoutContent(int width, int maxWidth);

  public abstract void paintContent(int x, int y, int left, int right, Graphics g);

  public abstract String getTextLabel();

  public boolean handleKey(int keyCode, int gameAction)
  {
    FormItem item = this;
    // An item without its own command falls back to its parent's command and listener, still
    // passing itself as the source; only FIRE triggers it.
    if ((this.command == null) && (this.parent != null))
      item = this.parent;
    if ((gameAction == Canvas.FIRE) && (item.command != null) && (item.listener != null))
    {
      item.listener.onItemCommand(item.command, this);
      return true;
    }
    return false;
  }

  public boolean handleInput(int key, int event)
  {
    return handleKey(key, event);
  }

  public boolean handleTouch(int x, int y)
  {
    return false;
  }

  public boolean needsRepaint()
  {
    boolean dirty = false;
    // A repaint is wanted when the image background asks for one or the layout manager reports
    // itself interactive.
    if (this.imageBg != null)
      dirty = this.imageBg.needsRepaint();
    if (this.layoutManager != null)
      dirty |= this.layoutManager.isInteractive();
    return dirty;
  }

  /**
   * Returns the nearest override up the parent chain, else StyleRegistry.focusedStyle.
   */
  public ItemStyle resolveStyle() {
    if (this.styleOverride != null)
      return this.styleOverride;
    if (this.parent != null)
      return this.parent.resolveStyle();
    return StyleRegistry.focusedStyle;
  }

  /**
   * Applies the override if any, else the given style, then registers the item's commands with its
   * canvas; returns the style held before, or the default style when there was none.
   */
  public ItemStyle attach(ItemStyle newStyle, int x)
  {
    ItemStyle base = this.style;
    if (this.styleOverride != null)
      newStyle = this.styleOverride;
    setStyle(newStyle);
    this.attached = true;
    if (this.commands != null)
    {
      CommandScreen c = getCanvas();
      if (c != null)
        c.attachItem(this);
    }
    // This extra height lasts only until the next layout, since setStyle has just marked the
    // layout stale.
    this.prefHeight += 5;

    if (base == null) {
      base = StyleRegistry.defaultStyle;
    }
    return base;
  }

  public void detach(ItemStyle newStyle)
  {
    this.scrollY = 0;
    if (newStyle != null)
    {
      setStyle(newStyle);
    }
    else
    {
      this.imageBg = null;
      this.bgPainter = null;
      // With no replacement style the item drops its style, so its next layout runs init again.
      this.style = null;
    }
    this.attached = false;
    if (this.commands != null)
    {
      CommandScreen c = getCanvas();
      if (c != null)
        c.detachItem(this);
    }
  }

  public void onShow()
  {
  }

  public void onHide()
  {
  }
  
}
