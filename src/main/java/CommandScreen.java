/*
 * Full-screen canvas that paints, in order, a black fill, the style's two backgrounds, an optional
 * centred bold title, the Container of form items and the MenuScreen soft-key bar along the
 * bottom. paint recomputes titleHeight, contentTop and screenHeight on each call and gives the
 * container the height left between title and bar, so those fields are only current after a paint.
 * Keys go to the bar first and to the container only when the bar neither takes them nor had its
 * options list open. Commands are kept on the bar; handleCommand sends them to the focused item's
 * listener or to the screen's CommandListener. showNotify records this screen in
 * StyleRegistry.currentScreen and starts the one shared AnimationThread.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas of form items with a soft-key bar; its commands go to that bar, not to the
 * device's own command bar.
 */
public class CommandScreen extends Canvas
{
  /**
   * The same list object as the container's items, so items added through it land in the
   * container.
   */
  public CommandList items;
  public int screenWidth;
  /**
   * Set to the device height at construction, then overwritten by each paint with the top edge of
   * the soft-key bar.
   */
  public int screenHeight;
  public int titleHeight;
  public int contentTop;
  private String title;
  private ItemStyle style;
  private Container container;
  private MenuScreen menuBar;
  private CommandListener commandListener;
  /**
   * Static, so every screen shares one thread; it is created by the first screen shown and kept
   * afterwards.
   */
  private static AnimationThread animationThread;

  public CommandScreen(String title, ItemStyle style, boolean focusFirst)
  {
    setFullScreenMode(true);
    this.title = title;
    this.style = style;
    this.screenWidth = getWidth();
    this.screenHeight = getHeight();
    this.container = new Container(focusFirst, StyleRegistry.transparentStyle);
    this.container.owner = this;
    this.items = this.container.items;
    this.menuBar = new MenuScreen(this, null);
  }

  public void setStyle(ItemStyle style)
  {
    this.style = style;
    repaint();
  }

  public void paint(Graphics g)
  {
    int height = getHeight();
    this.screenWidth = getWidth();
    g.setClip(0, 0, this.screenWidth, height);
    g.setColor(0);
    g.fillRect(0, 0, this.screenWidth, height);
    if (this.style != null)
    {
      if (this.style.background != null)
        this.style.background.paint(0, 0, this.screenWidth, height, g);
      if (this.style.imageBg != null)
        this.style.imageBg.paint(0, 0, this.screenWidth, height, g);
    }
    this.titleHeight = 0;
    if (this.title != null)
    {
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      this.titleHeight = font.getHeight() + 4;
      g.setFont(font);
      g.setColor(0xFFFFFF);
      g.drawString(this.title, this.screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
    }
    this.contentTop = this.titleHeight;
    // screenHeight is the bottom of the content, above the soft-key bar
    this.screenHeight = height - this.menuBar.measureHeight(this.screenWidth, this.screenWidth);
    // The container gets the band between title and bar: on a 320-pixel screen with a 20-pixel
    // title and a 30-pixel bar, screenHeight is 290 and the maximum height is 270.
    this.container.setMaxHeight(this.screenHeight - this.contentTop);
    this.container.offsetY = this.contentTop;
    // Clipping to that band keeps scrolled items from drawing over the title or the bar.
    g.setClip(0, this.contentTop, this.screenWidth, this.screenHeight - this.contentTop);
    this.container.paint(0, this.contentTop, 0, this.screenWidth, g);
    // The full clip is restored before the bar is painted, as it lies outside the content band.
    g.setClip(0, 0, this.screenWidth, height);
    this.menuBar.offsetY = this.screenHeight;
    this.menuBar.paint(0, this.screenHeight, 0, this.screenWidth, g);
  }

  /**
   * The soft-key bar comes first (an open options list takes every key), then the focused item,
   * then UP/DOWN move the focus.
   */
  protected void keyPressed(int keyCode)
  {
    int gameAction = gameActionOf(keyCode);
    // Read before handleKey, which can close the list; a key pressed while it was open then
    // repaints and never reaches the container.
    boolean menuOpen = this.menuBar.menuOpen;
    if ((this.menuBar.handleKey(keyCode, gameAction)) || (menuOpen) || (this.container.handleKey(keyCode, gameAction)))
      repaint();
  }

  // 0 for a key with no game action, such as the soft keys
  protected int gameActionOf(int keyCode)
  {
    try {
      return getGameAction(keyCode);
    } catch (IllegalArgumentException e) {
      return 0;
    }
  }

  public void addCommand(Command cmd)
  {
    this.menuBar.addCommand(cmd);
    repaint();
  }

  public void removeCommand(Command cmd)
  {
    this.menuBar.removeCommand(cmd);
    repaint();
  }

  public void setCommandListener(CommandListener l)
  {
    this.commandListener = l;
  }

  /**
   * A command of the focused item goes to its item listener; any other to the screen's listener.
   */
  public void handleCommand(Command cmd)
  {
    FormItem item = this.container.getFocusedItem();
    // contains matches by identity, so only the very Command objects the item holds go to its
    // listener.
    if ((item != null) && (item.listener != null) && (item.commands != null) && (item.commands.contains(cmd)))
      item.listener.onItemCommand(cmd, item);
    else if (this.commandListener != null)
      this.commandListener.commandAction(cmd, this);
  }

  public void executeCommand(Command cmd)
  {
    // The options list is closed before the command runs, so a screen change made by the listener
    // is not painted with the list still open.
    this.menuBar.setMenuOpen(false);
    handleCommand(cmd);
  }

  /**
   * Puts each of the item's commands on the bar; detachItem takes the same commands off again.
   */
  public void attachItem(FormItem item)
  {
    for (int i = 0; i < item.commands.size(); i++)
      this.menuBar.addCommand((Command)item.commands.get(i));
  }

  public void detachItem(FormItem item)
  {
    for (int i = 0; i < item.commands.size(); i++)
      this.menuBar.removeCommand((Command)item.commands.get(i));
  }

  public boolean updateState()
  {
    // The non-short-circuit | calls both needsRepaint methods every time, even when the first
    // already gives true.
    return this.menuBar.needsRepaint() | this.container.needsRepaint();
  }

  protected void showNotify()
  {
    StyleRegistry.currentScreen = this;
    // Set again on every show, even when the thread already exists.
    AnimationThread.animating = true;
    if (animationThread == null)
    {
      animationThread = new AnimationThread();
      animationThread.start();
    }
    this.container.showNotify();
  }

  protected void hideNotify()
  {
    this.container.hideNotify();
  }
}
