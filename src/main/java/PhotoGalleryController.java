/*
 * Runs a photo gallery section: a carousel of thumbnails with a "Photo n/m" caption, and a detail
 * form that shows one larger photo with a download action. Images are decoded from the launcher's
 * stored byte arrays at fixed slot offsets. View, download and back commands arrive through
 * commandAction and onItemCommand. These switch screens, append letters to the launcher's tracking
 * store and open links that carry its unique id. show builds the gallery if needed and takes
 * control from the launcher; reset gives control back.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class PhotoGalleryController implements CommandListener, ItemCommandListener, IndexListener {
    private myLauncher launcher;
    private ItemForm galleryScreen;
    private ItemForm detailScreen;
    private CarouselView photoGrid;
    private BitmapItem detailImage;
    private TextItem galleryInfo;
    private TextItem detailInfo;
    private int photoCount;
    private int currentIndex;
    /**
     * True from show until reset; resume redisplays the gallery only while this is set.
     */
    private boolean active;
    public Command backCommand = new Command("Retour", Command.BACK, 10);
    public Command viewCommand = new Command("Voir", Command.ITEM, 1);
    public Command downloadCommand = new Command("Télécharger", Command.ITEM, 1);

    public PhotoGalleryController(myLauncher launcherRef) {
        launcher = launcherRef;
    }

    public void show(int count) {
        photoCount = count;
        if (galleryScreen == null) {
            buildGallery();
        }
        // show builds the gallery and takes control from the launcher, but does not put the
        // gallery on the display; showGallery or resume does that.
        launcher.active = false;
        active = true;
    }

    public void resume() {
        if (active) {
            showGallery();
        }
    }

    /**
     * Dropping galleryScreen makes the next show rebuild it with the current photoCount.
     */
    public void reset() {
        galleryScreen = null;
        photoGrid = null;
        active = false;
        launcher.active = true;
        launcher.resumeScreens();
    }

    public void showGallery() {
        launcher.display.setCurrent(galleryScreen);
    }

    public void onIndexChanged(int index) {
        if (galleryInfo != null) {
            // The index is zero-based, so index 0 of 4 photos reads "Photo 1/4".
            galleryInfo.setText(new StringBuffer().append("Photo ").append(String.valueOf(index + 1)).append("/").append(String.valueOf(photoCount)).toString());
        }
    }

    private void clearDetail() {
        // Dropping detailScreen lets buildDetail create a fresh form and image item for the next
        // photo.
        detailImage.releaseImage();
        detailImage = null;
        detailScreen = null;
        System.gc();
    }

    private void buildDetail() {
        if (detailScreen == null) {
            detailScreen = new ItemForm(null, StyleRegistry.photoDisplayStyle);
            ItemStyle imgStyle = StyleRegistry.getStyleByKey("dyns");
            detailImage = new BitmapItem(0, (Image) null, 0);
            // Copies the dyns style with detailImage placed in its bitmap slot, so the form draws
            // the photo through its style.
            ItemStyle layoutStyle = new ItemStyle(
                    imgStyle.marginLeft,
                    imgStyle.marginRight,
                    imgStyle.marginTop,
                    imgStyle.marginBottom,
                    imgStyle.borderColor,
                    imgStyle.paddingLeft,  // paddingLeft
                    imgStyle.paddingTop,  // paddingTop
                    imgStyle.paddingRight,  // paddingRight
                    imgStyle.left,
                    imgStyle.top,
                    imgStyle.flags,  // packed flags
                    imgStyle.getFont(),  // font
                    null,
                    imgStyle.background,  // background
                    detailImage,  // bitmap
                    imgStyle.bgPainter,  // extra
                    null,
                    null
            );
            detailScreen.setStyle(layoutStyle);
            detailInfo = new TextItem("", "");
            detailInfo.setCommand(downloadCommand);
            // Download on the info item reaches onItemCommand through this listener.
            detailInfo.setListener(this);
            detailInfo.addCommand(downloadCommand);
            detailScreen.appendItem(detailInfo);
            detailScreen.addCommand(backCommand);
            detailScreen.setCommandListener(this);
        }
    }

    public void showDetail(int index) {
        currentIndex = index;
        buildDetail();
        // Detail images sit four slots after the thumbnails: photo 2 uses slot 16 here and slot 12
        // in the gallery. With no data, the item keeps no image.
        if (launcher.settings.imageData[index + 14] != null) {
            detailImage.setImage(Image.createImage(launcher.settings.imageData[index + 14], 0, launcher.settings.imageData[index + 14].length));
        }
        launcher.display.setCurrent(detailScreen);
    }

    public void buildGallery() {
        if (galleryScreen == null) {
            galleryScreen = new ItemForm(null, StyleRegistry.carouselBgPortraitStyle);
            // Slots without data stay null in the array passed to the carousel.
            Image[] images = new Image[photoCount];
            for (int i = 0; i < photoCount; ++i) {
                if (launcher.settings.imageData[i + 10] != null) {
                    images[i] = Image.createImage(launcher.settings.imageData[i + 10], 0, launcher.settings.imageData[i + 10].length);
                }
            }
            photoGrid = new CarouselView("", null, 2, "", 0, StyleRegistry.carouselItemStyle);
            photoGrid.setFrames(images, launcher.settings.photoCount, launcher.settings.imageCount);
            if (launcher.settings.imageData[17] != null) {
                photoGrid.setShadow(Image.createImage(launcher.settings.imageData[17], 0, launcher.settings.imageData[17].length));
            }
            photoGrid.setCommand(viewCommand);
            // The two casts pick the two setListener overloads, so item commands and index changes
            // both come to this object.
            photoGrid.setListener((ItemCommandListener) this);
            photoGrid.addCommand(viewCommand);
            photoGrid.setListener((IndexListener) this);
            galleryScreen.appendItem(photoGrid);
            galleryInfo = new TextItem(null, "");
            galleryScreen.appendItem(galleryInfo);
            // Fills the caption for the starting index before any index change occurs.
            onIndexChanged(photoGrid.index);
            galleryScreen.addCommand(backCommand);
            galleryScreen.setCommandListener(this);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (d == galleryScreen) {
            if (c == backCommand) {
                // Back from the gallery leaves the whole section and reactivates the launcher.
                reset();
            }
        } else {
            if (c == backCommand) {
                // The gallery is made current before the detail screen is torn down.
                showGallery();
                clearDetail();
            }
            if (c == viewCommand) {
                // Only indices 0 to 2 record a letter; other indices open the link untracked. The
                // link index is the photo index plus 5, so photo 1 opens links[6].
                switch (photoGrid.index) {
                    case 0:
                        launcher.trackingStore.append("j");
                        break;
                    case 1:
                        launcher.trackingStore.append("k");
                        break;
                    case 2:
                        launcher.trackingStore.append("l");
                        break;
                }
                // open the link of the selected photo
                launcher.openLink(launcher.settings.links[photoGrid.index + 5] + "&uid=" + launcher.trackingStore.getUniqueId());
            }
        }
    }

    public void onItemCommand(Command c, FormItem item) {
        if (c == viewCommand) {
            // The last photo opens its link directly instead of showing a detail screen.
            if (photoGrid.index == photoCount - 1) {
                launcher.trackingStore.append("i");
                launcher.openLink(launcher.settings.links[photoGrid.index + 5] + "&uid=" + launcher.trackingStore.getUniqueId());
            } else {
                switch (photoGrid.index) {
                    case 0:
                        launcher.trackingStore.append("f");
                        break;
                    case 1:
                        launcher.trackingStore.append("g");
                        break;
                    case 2:
                        launcher.trackingStore.append("h");
                        break;
                }
                showDetail(photoGrid.index);
            }
        }
        // Sent from the detail screen's info item; it records the same letters as the view command
        // in commandAction.
        if (c == downloadCommand) {
            switch (photoGrid.index) {
                case 0:
                    launcher.trackingStore.append("j");
                    break;
                case 1:
                    launcher.trackingStore.append("k");
                    break;
                case 2:
                    launcher.trackingStore.append("l");
                    break;
            }
            launcher.openLink(launcher.settings.links[photoGrid.index + 5] + "&uid=" + launcher.trackingStore.getUniqueId());
        }
    }
}
