/*
 * Shows a list of service entries for one of two service types and opens the chosen entry's link.
 * show records the type, entry count and title and builds the screen if there is none yet; resume
 * displays it while the menu is active; goBack clears it and hands control back to the launcher.
 * Choosing an entry, through onItemCommand or openItem, adds one letter to the launcher's tracking
 * store and then opens the matching settings link with the unique id appended.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Lists the "MDS" or "VIP" service links; each selection appends a one-letter tracking code and
 * opens the link with the unique id added.
 */
public class ServiceMenu implements CommandListener, ItemCommandListener { 

	/**
	 * True from show until goBack; resume only displays the screen while it is set.
	 */
	private boolean active = false;
	/**
	 * Only a positive count adds the list item to the screen.
	 */
	public int itemCount = 5;

	private ServiceScreen screen;
	
	public TextItem list;
	public String serviceType;//MDS or VIP
	public String label;
	
	public Command backCommand = new Command("Retour", Command.BACK, 10);
	public Command selectCommand = new Command("Selection", Command.ITEM, 1);

	private myLauncher launcher;

	public ServiceMenu(myLauncher l) {
		launcher = l;
	}

	/**
	 * The type is later compared with ==, so it must be the very "MDS" or "VIP" literal. A string
	 * built at runtime with the same text does not match.
	 */
	public void show(int items, String type, String title) {
		itemCount = items;
		serviceType = type;
		label = title;
		if (screen == null) {
			buildScreen();
		}
		// Passes the active flag from the launcher to this menu; goBack passes it back.
		launcher.active = false;		
		active = true;
	}

	public void resume() {
		if (active) {
			showScreen();			
		}
	}

	public void goBack() {

		// Clearing the screen makes the next show build a fresh one for the new type.
		screen = null;
		list = null;
		serviceType = null;
		label = null;
		active = false;
		
		launcher.active = true;
		
		launcher.resumeScreens();		
	}

	public void showScreen() {
		launcher.display.setCurrent(screen);
	}

	public void buildScreen() {

		if (screen == null) {
			
			// Only these two type values create a screen; the entry count passed to configure
			// comes from the settings for that type.
			if (serviceType == "MDS") {
				screen = new ServiceScreen(null, StyleRegistry.mainBackgroundStyle);
				screen.setListener(this);
				screen.configure(launcher.settings.imageData, launcher.settings.mdsCount, launcher.settings.imageCount, 0);				
			}
			if (serviceType == "VIP") {
				screen = new ServiceScreen(null, StyleRegistry.mainBackgroundStyle);
				screen.setListener(this);
				screen.configure(launcher.settings.imageData, launcher.settings.vipCount, launcher.settings.imageCount, 5);
			}
			
			// One item carries the select command, which is also set as its default command, so
			// choosing the item arrives in onItemCommand.
			list = new TextItem("", "");
			list.setListener(this);
			list.addCommand(selectCommand);
			list.setCommand(selectCommand);
			
			if (itemCount > 0) {
				screen.append(list, StyleRegistry.transparentStyle);
			}			

			screen.addCommand(backCommand);					
			screen.setCommandListener(this);
		}		
	}


	public void commandAction(Command c, Displayable d) {

		// Only the back command is handled here; selection is handled in onItemCommand.
		if (c == backCommand) {
			goBack();
		}
	}
	

	public void openItem() {

		// VIP links follow the 13 MDS links
		int x = 0;
		if (serviceType == "VIP") {
			x = 13;
		}

		// Indexes 0 to 4 choose the letter and link, and other indexes do nothing. Example: VIP at
		// index 2 appends "t" and opens links[15].
		int index = screen.getSelectedIndex();

		if (index == 0) {
			if (serviceType == "MDS") {
				launcher.trackingStore.append("a");
			} else if (serviceType == "VIP") {
				launcher.trackingStore.append("r");
			}
			// The letter is appended before the link opens, so the tracking data already holds
			// this choice.
			launcher.openLink(launcher.settings.links[0 + x] + "&uid=" + launcher.trackingStore.getUniqueId());
		}

		if (index == 1) {
			if (serviceType == "MDS") {
				launcher.trackingStore.append("b");
			} else if (serviceType == "VIP") {
				launcher.trackingStore.append("s");
			}			
			launcher.openLink(launcher.settings.links[1 + x] + "&uid=" + launcher.trackingStore.getUniqueId());
		}
		
		if (index == 2) {
			if (serviceType == "MDS") {
				launcher.trackingStore.append("c");
			} else if (serviceType == "VIP") {
				launcher.trackingStore.append("t");
			}			
			launcher.openLink(launcher.settings.links[2 + x] + "&uid=" + launcher.trackingStore.getUniqueId());
		}

		if (index == 3) {
			if (serviceType == "MDS") {
				launcher.trackingStore.append("d");
			} else if (serviceType == "VIP") {
				launcher.trackingStore.append("u");
			}			
			launcher.openLink(launcher.settings.links[3 + x] + "&uid=" + launcher.trackingStore.getUniqueId());
		}

		if (index == 4) {
			if (serviceType == "MDS") {
				launcher.trackingStore.append("e");
			} else if (serviceType == "VIP") {
				launcher.trackingStore.append("v");
			}			
			launcher.openLink(launcher.settings.links[4 + x] + "&uid=" + launcher.trackingStore.getUniqueId());
		}		
	}	
	
	
	/**
	 * Uses the same index-to-letter-and-link mapping as openItem, but only for the select command
	 * coming from the list item. Example: MDS at index 4 appends "e" and opens links[4].
	 */
	public void onItemCommand(Command c, FormItem item) {

		if (c == selectCommand) {

			int x = 0;
			if (serviceType == "VIP") {
				x = 13;
			}

			int index = screen.getSelectedIndex();

			if (item == list && index == 0) {
				if (serviceType == "MDS") {
					launcher.trackingStore.append("a");
				} else if (serviceType == "VIP") {
					launcher.trackingStore.append("r");
				}
				launcher.openLink(launcher.settings.links[0 + x] + "&uid=" + launcher.trackingStore.getUniqueId());
			}

			if (item == list && index == 1) {
				if (serviceType == "MDS") {
					launcher.trackingStore.append("b");
				} else if (serviceType == "VIP") {
					launcher.trackingStore.append("s");
				}
				launcher.openLink(launcher.settings.links[1 + x] + "&uid=" + launcher.trackingStore.getUniqueId());
			}
			
				if (item == list && index == 2) {
					if (serviceType == "MDS") {
						launcher.trackingStore.append("c");
					} else if (serviceType == "VIP") {
						launcher.trackingStore.append("t");
					}
					launcher.openLink(launcher.settings.links[2 + x] + "&uid=" + launcher.trackingStore.getUniqueId());
				}

			if (item == list && index == 3) {
				if (serviceType == "MDS") {
					launcher.trackingStore.append("d");
				} else if (serviceType == "VIP") {
					launcher.trackingStore.append("u");
				}				
				launcher.openLink(launcher.settings.links[3 + x] + "&uid=" + launcher.trackingStore.getUniqueId());
			}

			if (item == list && index == 4) {
				if (serviceType == "MDS") {
					launcher.trackingStore.append("e");
				} else if (serviceType == "VIP") {
					launcher.trackingStore.append("v");
				}				
				launcher.openLink(launcher.settings.links[4 + x] + "&uid=" + launcher.trackingStore.getUniqueId());
			}
		}
	}
	
	
	
}
