/*
 * MIDlet entry point. On the first start, startApp builds the splash VideoCanvas and the
 * MainMenuScreen, loads SyncSettings and may open the update offer. After a pause or a cancelled
 * quit, resumeScreens decides between going back to the menu and showing screens again. The
 * service menu, photo, video and update controllers are each created at most once until
 * resumeScreens clears them. Quitting goes through a confirmation form whose Oui and Non commands
 * come back to commandAction.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class myLauncher extends MIDlet implements CommandListener, ItemCommandListener
{
  private boolean firstStart = true;
  private int startDelay = 0;
  public int serviceCount = 0;
  public boolean active = true;
  public boolean paused = false;
  public SyncSettings settings = new SyncSettings();
  /**
   * Created on the first start and shared statically; showUpdateOffer and destroyApp use it
   * without a null check, so startApp must have run first.
   */
  public static TrackingStore trackingStore = null;


  public boolean ready = false;


  public StringBuffer anchorBuffer = new StringBuffer().append("#");
  public Command backCommand = new Command("Retour", Command.BACK, 1);
  public Command quitCommand = new Command("Quitter", Command.EXIT, 10);
  public Command yesCommand = new Command("Oui", Command.OK, 10);
  public Command noCommand = new Command("Non", Command.BACK, 1);


  public Display display;
  /**
   * Set by the constructor so other classes can reach the running MIDlet.
   */
  public static myLauncher instance;


  public MainMenuScreen menuScreen = null;


  private ItemForm confirmForm = null;

  private ServiceMenu serviceMenu = null;

  private VideoCanvas splashScreen = null;

  private PhotoGalleryController photoGallery = null;

  private VideoPlayerController videoPlayer = null;

  private UpdateManager updateManager = null;
  
  public myLauncher()
  {
    instance = this;
    this.startDelay = 5;
    this.ready = true;
  }

  public void startApp() throws MIDletStateChangeException
  {
    StyleRegistry.display = Display.getDisplay(this);
    // After pauseApp, startApp only clears active and takes resumeScreens' inactive branch,
    // showing the open screens again instead of rebuilding them.
    if (this.paused)
    {
      this.active = false;
      resumeScreens();
    }
    else
    {
      this.display = Display.getDisplay(this);
      if (this.firstStart)
      {
        this.splashScreen = new VideoCanvas(this);
        // The barWidth additions that follow advance the splash progress bar step by step through
        // startup.
        this.splashScreen.configure("resource:/Anim.3gp", "video/3gpp", "/splash.png", false, false, true);
        this.display.setCurrent(this.splashScreen);
        this.splashScreen.preloadMedia = false;
        this.splashScreen.resumeLoading();
        this.splashScreen.barWidth = this.splashScreen.barWidth + 10;
        if (trackingStore == null)
          trackingStore = new TrackingStore(this);
      }
      if (this.menuScreen == null)
      {
        this.splashScreen.barWidth = this.splashScreen.barWidth + 20;
        this.menuScreen = new MainMenuScreen(this);
        this.splashScreen.barWidth = this.splashScreen.barWidth + 10;
        this.menuScreen.show();
        this.splashScreen.barWidth = this.splashScreen.barWidth + 20;
      }
      // Settings are loaded only when SyncSettings.verbose is set.
      if (SyncSettings.verbose)
      {
        this.splashScreen.barWidth = this.splashScreen.barWidth + 30;
        // Modified settings are reset to defaults before reloading, and the splash is allowed to
        // finish.
        if (this.settings.modified)
        {
          this.splashScreen.barWidth = this.splashScreen.barWidth + 20;
          this.settings.resetToDefaults();
          this.settings.loadFromStore();
          this.splashScreen.preloadMedia = true;
          this.splashScreen.barWidth = this.splashScreen.barWidth + 33;
        }
        else
        {
          this.settings.loadFromStore();
          this.splashScreen.barWidth = this.splashScreen.barWidth + 20;
          // Expired settings open the update offer and leave preloadMedia false, so
          // resumeScreens keeps the splash up.
          if (this.settings.isExpired())
          {
            showUpdateOffer();
          }
          else
            this.splashScreen.preloadMedia = true;
          this.splashScreen.barWidth = this.splashScreen.barWidth + 33;
        }

      }
      // The first start leaves the menu as shown; later unpaused starts resume it.
      if (this.firstStart)
        this.firstStart = false;
      else
        this.menuScreen.resume();
    }
  }

  /**
   * Only the first call creates the screen; while one exists, later calls just overwrite serviceCount
   * and drop the message.
   */
  public void showServiceMenu(int count, String type, String title)
  {
    this.serviceCount = count;
    if (this.serviceMenu == null)
    {
      this.serviceMenu = new ServiceMenu(this);
      this.serviceMenu.show(count, type, title);
      this.serviceMenu.resume();
    }
  }

  public void openLink(String url)
  {
    LoaderThread loader = new LoaderThread(this, url, false);
    loader.start();
  }

  public void showPhotos(int count)
  {
    if (this.photoGallery == null)
    {
      this.photoGallery = new PhotoGalleryController(this);
      this.photoGallery.show(count);
      this.photoGallery.resume();
    }
  }

  public void showVideos(int count)
  {
    if (this.videoPlayer == null)
    {
      this.videoPlayer = new VideoPlayerController(this);
      this.videoPlayer.showMenu(count);
      this.videoPlayer.resume();
    }
  }

  public void showUpdateOffer()
  {
    // Further calls do nothing while a manager exists.
    if (this.updateManager == null)
    {
      // Records the entry only when the update offer is first created.
      trackingStore.append("6");
      this.updateManager = new UpdateManager(this);
      this.updateManager.reset();
      this.updateManager.showIfActive();
    }
  }

  /**
   * Active: drops every screen and resumes the menu once the splash is gone, no update offer
   * exists or the splash is marked done; else re-shows the splash. Inactive: re-shows the open
   * dialogs.
   */
  public void resumeScreens()
  {
    if (this.active)
    {
      if ((this.splashScreen == null) || (this.updateManager == null) ||
        (this.splashScreen.preloadMedia))
      {
        // Dropping the splash also drops the settings' video data before collecting garbage.
        if (this.splashScreen != null) {
          this.splashScreen = null;
          this.settings.videoData = null;
          System.gc();
        }
        if (this.updateManager != null)
          this.updateManager = null;
        if (this.confirmForm != null)
          this.confirmForm = null;

        if (this.serviceMenu != null)
          this.serviceMenu = null;
        if (this.videoPlayer != null)
          this.videoPlayer = null;
        if (this.photoGallery != null)
          this.photoGallery = null;
        System.gc();

        // Needs the menuScreen built by startApp.
        this.menuScreen.resume();
      }
      else
      {
        // the splash is still loading: show it again until it completes
        this.splashScreen.preloadMedia = true;
        // The bar jumps to its target width before the splash is shown again.
        this.splashScreen.barWidth = this.splashScreen.barTarget;
        this.display.setCurrent(this.splashScreen);
      }

    }
    else
    {
      if (this.splashScreen != null) {
        this.splashScreen = null;
      }
      System.gc();

      // Each controller still held shows its screen again, in this order.
      if (this.updateManager != null)
        this.updateManager.showDialog();
      if (this.serviceMenu != null)
        this.serviceMenu.showScreen();
      if (this.videoPlayer != null)
        this.videoPlayer.showMenuScreen();
      if (this.photoGallery != null)
        this.photoGallery.showGallery();
    }
  }

  public void pauseApp()
  {
    // Only the flag is set; nothing is released.
    this.paused = true;
  }


  public void destroyApp(boolean unconditional)
  {
    trackingStore.flush();
    notifyDestroyed();
  }


  public void commandAction(Command c, Displayable d)
  {
    // Oui and Non count only on the confirmation form; the quit command elsewhere opens that form.
    if (d == this.confirmForm)
    {
      if (c == this.yesCommand)
        confirmQuit();
      if (c == this.noCommand)
        cancelQuit();
    }
    else if (c == this.quitCommand)
    {
      showQuitConfirm();
    }
  }

  public void onItemCommand(Command c, FormItem source)
  {
  }

  public void showQuitConfirm()
  {
    // A new form is built on each request, replacing any earlier one.
    this.confirmForm = new ItemForm(null, StyleRegistry.carouselBgFocusedStyle);
    this.confirmForm.appendText("Es-tu sur de\n vouloir quitter ? ", StyleRegistry.quitStyle);
    this.confirmForm.setCommandListener(this);
    this.confirmForm.addCommand(this.yesCommand);
    this.confirmForm.addCommand(this.noCommand);
    this.display.setCurrent(this.confirmForm);
  }

  public void confirmQuit()
  {
    this.splashScreen = null;
    this.serviceMenu = null;
    this.splashScreen = null;
    this.menuScreen = null;


    // destroyApp flushes the tracking store before notifying destruction.
    destroyApp(false);
  }

  public void cancelQuit()
  {
    // Marking the launcher active makes resumeScreens take its active branch.
    this.active = true;
    resumeScreens();
  }
}
