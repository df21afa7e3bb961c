/*
 * Drives the launcher's video menu and playback. showMenu builds a carousel from the launcher's
 * settings; choosing an entry either plays a local .3gp file or opens that entry's link. showVideo
 * shows a loading screen and queues run() on the display thread. run() opens the file on the drive
 * picked by detectSource's earlier result, then creates and starts a Player. playerUpdate swaps
 * the play and stop commands as playback starts and ends. releasePlayer frees the player, its
 * stream and the video screen, so each playback rebuilds its screen, and close hands the display
 * back to the launcher.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

/**
 * Shows a carousel of video thumbnails, plays a local .3gp copy when one exists, and otherwise
 * opens its download link through the launcher.
 */
public class VideoPlayerController implements CommandListener, ItemCommandListener, IndexListener, Runnable, PlayerListener {
    private myLauncher launcher;
    private ItemForm menuScreen;
    private ItemForm videoScreen;
    private CarouselView videoMenu;
    private TextItem counterItem;
    private TextItem titleItem;
    private TextItem loadingItem;

    /**
     * videoCount is the count passed to showMenu; it sizes the thumbnail array and the counter
     * text. selectedIndex is the entry being played; showVideo sets it and run() reads it.
     */
    private int videoCount;
    private int selectedIndex;
    //0 = not found, 1 = found under c:/videos, 2 = found under e:/video
    private int sourceType = 0;
    /**
     * player is set in run() and cleared only by releasePlayer. videoStream is the file stream the
     * player reads, held open until releasePlayer closes it.
     */
    private Player player;
    private VideoControl videoControl;
    private InputStream videoStream;

    public Command backCommand     = new Command("Retour", Command.BACK, 10);
    /**
     * playMenuCommand and startCommand have the same label but are told apart by identity. The
     * first acts on the carousel; the second restarts playback on the video screen.
     */
    public Command playMenuCommand = new Command("Lire", Command.ITEM, 1);
    public Command startCommand    = new Command("Lire", Command.ITEM, 1);
    public Command stopCommand     = new Command("Stop", Command.ITEM, 1);
    public Command downloadCommand = new Command("Télécharger", Command.ITEM, 1);
    public Command blankCommand    = new Command("", Command.ITEM, 1);

    /**
     * True from showMenu until close. resume redisplays the menu only while it is set.
     */
    private boolean shown;

    public VideoPlayerController(myLauncher launcher) {
        this.launcher = launcher;
    }

    /**
     * The carousel is built only when none exists, so a later count updates only the counter text.
     * This method does not put the menu on screen; resume or showMenuScreen does that.
     */
    public void showMenu(int count) {
        videoCount = count;
        if (menuScreen == null) {
            buildMenu();
        }
        // launcher.active stays false while this menu is in use, and close sets it back to true.
        launcher.active = false;
        shown = true;
    }

    public void resume() {
        if (shown) {
            showMenuScreen();
        }
    }

    public void close() {
        // Drops every screen so the next showMenu rebuilds the carousel from scratch, then lets
        // the launcher restore its own screens.
        releasePlayer();
        videoScreen = null;
        menuScreen = null;
        videoMenu = null;
        shown = false;
        launcher.active = true;
        launcher.resumeScreens();
    }

    public void showMenuScreen() {
        launcher.display.setCurrent(menuScreen);
    }

    public void buildMenu() {
        if (menuScreen == null) {
            menuScreen = new ItemForm(null, StyleRegistry.carouselBgVStyle);
            // Thumbnails come from settings.imageData starting at slot 18: entry 0 uses slot 18
            // and entry 3 uses slot 21. A null slot leaves that image null.
            Image[] images = new Image[videoCount];
            for(int i=0;i<videoCount;i++){
               if(launcher.settings.imageData[(i+18)] != null){
                 images[i] = Image.createImage(launcher.settings.imageData[(i+18)], 0, launcher.settings.imageData[(i+18)].length);
               }
            }
            videoMenu = new CarouselView("", null, 2, "", 2, StyleRegistry.carouselItemStyle);
            videoMenu.setFrames(images, launcher.settings.videoCount, launcher.settings.imageCount);
            // Slot 22 holds the optional shadow image given to the carousel.
            if(launcher.settings.imageData[(22)] != null){
              Image shadowImg = Image.createImage(launcher.settings.imageData[(22)], 0, launcher.settings.imageData[(22)].length);
              videoMenu.setShadow(shadowImg);
            }
            videoMenu.setCommand(playMenuCommand);
            // The controller registers itself twice, once as the item-command listener and once as
            // the index listener.
            videoMenu.setListener((ItemCommandListener) this);
            videoMenu.addCommand(playMenuCommand);
            videoMenu.setListener((IndexListener) this);
            menuScreen.appendItem(videoMenu);
            counterItem = new TextItem(null, "");
            menuScreen.appendItem(counterItem);
            // Called directly once so the counter shows the starting position before any
            // scrolling.
            onIndexChanged(videoMenu.index);
            menuScreen.addCommand(backCommand);
            menuScreen.setCommandListener(this);
        }
    }

    public void onItemCommand(Command c, FormItem item) {
        if (c == playMenuCommand) {
            // Entries 0 to 2 play a local copy if found; entry 3 always downloads. The download
            // URL for entry i is links[i + 9]; for example, entry 2 uses 11.
            switch (videoMenu.index) {
               case 0:
                 // Each entry appends its own letter to the launcher's tracking store before
                 // acting.
                 myLauncher.trackingStore.append("m");
                 // The result is kept in sourceType because run(), queued later by showVideo,
                 // picks the drive from it.
                 sourceType = detectSource(videoMenu.index);
                 if (sourceType != 0) {
                    showVideo(videoMenu.index);
                 }else{
                    this.launcher.openLink(launcher.settings.links[(videoMenu.index + 9)]);
                 }
                 break;
               case 1:
                 myLauncher.trackingStore.append("n");
                 sourceType = detectSource(videoMenu.index);
                 if (sourceType != 0) {
                    showVideo(videoMenu.index);
                 }else{
                    this.launcher.openLink(launcher.settings.links[(videoMenu.index + 9)]);
                 }
                 break;
               case 2:
                 myLauncher.trackingStore.append("o");
                 sourceType = detectSource(videoMenu.index);
                 if (sourceType != 0) {
                    showVideo(videoMenu.index);
                 }else{
                    this.launcher.openLink(launcher.settings.links[(videoMenu.index + 9)]);
                 }
                 break;
               //no local copy is checked for this entry
               case 3:
                 myLauncher.trackingStore.append("p");
                 this.launcher.openLink(launcher.settings.links[(videoMenu.index + 9)]);
                 break;
               default:
                  break;
            }
        }
    }

    /**
     * Only Back is handled for the menu screen. Any other displayable is treated as the video
     * screen.
     */
    public void commandAction(Command c, Displayable d) {
        if (d == menuScreen) {
            if (c == backCommand) {
                close();
            }
        } else {
            if (c == backCommand) {
                // The menu is shown before the player is released. releasePlayer also drops
                // videoScreen, so the next showVideo builds a fresh one.
                showMenuScreen();
                releasePlayer();
            }
            if (c == startCommand) {
                try {
                    if (player != null) {
                        // The video was hidden at END_OF_MEDIA, so it is made visible again before
                        // restarting.
                        videoControl.setVisible(true);
                        player.start();
                    }
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
            }
            if (c == stopCommand) {
                try {
                    if (player != null) {
                        player.stop();
                    }
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
            }
            // Download stops and frees any player. It then opens the link of the carousel's
            // current entry with the tracking store's unique id appended as a uid parameter.
            if (c == downloadCommand) {
                try {
                    if (player != null) {
                        player.stop();
                        videoControl.setVisible(false);
                        releasePlayer();
                    }
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
                myLauncher.trackingStore.append("q");
                this.launcher.openLink(launcher.settings.links[(videoMenu.index + 9)] + "&uid=" +myLauncher.trackingStore.getUniqueId());
            }
        }
    }

    /**
     * Works even when there is no player: it still drops videoScreen, closes any stream and
     * requests a garbage collection.
     */
    public void releasePlayer() {
        if (player != null) {
            if (player.getState() != Player.CLOSED) {
              player.deallocate();
              player.close();
            }
            player = null;
        }
        videoScreen = null;
        try {
            if (videoStream != null) {
                videoStream.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        videoStream = null;
        System.gc();
    }

    /**
     * Shows a 1-based position; for example, index 0 with videoCount 4 gives Vidéo 1/4.
     * counterItem is null until buildMenu creates it, so earlier calls do nothing.
     */
    public void onIndexChanged(int index) {
        if (counterItem != null) {
            counterItem.setText("Vidéo " + String.valueOf(index + 1) + "/" + String.valueOf(videoCount));
        }
    }

    public String getVideoName(int index) {
        return launcher.settings.videoNames[index];
    }

    /**
     * The screen is built only when videoScreen is null, which after releasePlayer means every
     * playback. showVideo replaces the title text with the video name.
     */
    private void buildVideoScreen() {
        if (videoScreen == null) {
            videoScreen = new ItemForm(null, StyleRegistry.videoDisplayStyle);
            titleItem = new TextItem("", "Vidéo " + selectedIndex + "/" + String.valueOf(videoCount));
            loadingItem = new TextItem("", "");
            videoScreen.append(loadingItem, StyleRegistry.videoMsgStyle);
            videoScreen.addCommand(backCommand);
            videoScreen.addCommand(blankCommand);
            videoScreen.addCommand(stopCommand);
            videoScreen.addCommand(downloadCommand);
            videoScreen.setCommandListener(this);
        }
    }

    /**
     * Expects detectSource to have set sourceType already. The loading text is set and repainted
     * before run() is queued with callSerially, so the blocking file open and prefetch run on the
     * display thread after this method returns.
     */
    public void showVideo(int index) {
        selectedIndex = index;
        buildVideoScreen();
        titleItem.setText(getVideoName(selectedIndex));
        launcher.display.setCurrent(videoScreen);
        loadingItem.setText("Chargement ...");
        videoScreen.repaint();
        launcher.display.callSerially(this);
    }

    public void run() {
        FileConnection fCon = null;
        try {
            // sourceType 2 reads from e:/video and any other value from c:/videos. onItemCommand
            // calls showVideo only when the value is 1 or 2.
            if (sourceType == 2) {
                fCon = (FileConnection) Connector.open("file://localhost/e:/video/" + launcher.settings.videoNames[selectedIndex] + ".3gp", Connector.READ);
            } else {
                fCon = (FileConnection) Connector.open("file://localhost/c:/videos/" + launcher.settings.videoNames[selectedIndex] + ".3gp", Connector.READ);
            }
            videoStream = fCon.openInputStream();
            // The stream stays in videoStream for the player to read. Only the FileConnection is
            // closed in finally.
            player = Manager.createPlayer(videoStream, "video/3gpp");
            videoScreen.repaint();
            player.addPlayerListener(this);
            // prefetch also realizes the player, which getControl needs before it can return the
            // VideoControl that binds the video to videoScreen.
            player.prefetch();
            videoControl = (VideoControl) player.getControl("VideoControl");
            if (videoControl != null) {
                videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, videoScreen);
                videoControl.setDisplayLocation(9, 95);
                videoControl.setDisplaySize(222, 181);
                videoControl.setVisible(true);
            }
            player.start();
        } catch (MediaException ex) {
            // Failures are only logged. STARTED never fires in that case, so the loading text
            // stays on screen.
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fCon != null) {
                    fCon.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void playerUpdate(Player player, String event, Object eventData) {
      // Events that arrive after releasePlayer are ignored, because videoScreen is null by then.
      if(videoScreen == null)
        return;
      // At the end of the media, Stop is replaced by the play command and the video is hidden, so
      // choosing play restarts it through commandAction.
      if (event.equals(PlayerListener.END_OF_MEDIA)) {
          videoScreen.removeCommand(stopCommand);
          videoScreen.addCommand(startCommand);
          videoControl.setVisible(false);
      }

      // STARTED fires for the first start and for each restart. It clears the loading text and
      // brings Stop back.
      if (event.equals(PlayerListener.STARTED)) {
          loadingItem.setText("");
          videoScreen.removeCommand(startCommand);
          videoScreen.addCommand(stopCommand);
      }
    }

    /**
     * Returns 1 if c:/videos/<name>.3gp exists, otherwise 2 if e:/video/<name>.3gp exists,
     * otherwise 0, where name is settings.videoNames[i]. Any IOException gives 0.
     */
    public int detectSource(int i) {
        int detected = 0;
        try {
            FileConnection fin = (FileConnection) Connector.open("file://localhost/c:/videos/" + launcher.settings.videoNames[i] + ".3gp", Connector.READ);
            if (fin.exists()) {
                detected = 1;
            } else {
                try {
                    // The first connection is closed before the second opens. The final close
                    // below releases whichever connection fin then refers to.
                    fin.close();
                    fin = (FileConnection) Connector.open("file://localhost/e:/video/" + launcher.settings.videoNames[i] + ".3gp", Connector.READ);
                    if (fin.exists()) {
                        detected = 2;
                    }
                } catch (IOException ioex) {
                    detected = 0;
                }
            }
            fin.close();
        } catch (IOException ex) {
            detected = 0;
        }
        return detected;
    }
}
