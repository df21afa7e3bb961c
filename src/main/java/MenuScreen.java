/*
 * Implements a soft-key menu bar. Up to one command sits on the left soft key and one back-style
 * command sits on the right; the rest live in a pop-up list that the left key opens. addCommand
 * and removeCommand keep three stores in step: the two soft-key slots, menuCommands together with
 * menuList (whose indices match one to one), and commandItems, which maps each command to its
 * item. layoutContent and paintContent switch on menuOpen between the closed bar and the open
 * list, and handleKey routes the soft keys and, while open, every other key to the list. Each
 * change clears layoutValid so the next layout pass recomputes sizes.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends FormItem {

	// key codes of the soft keys
	private final int SOFT_LEFT = -6;

	private final int MENU_KEY = -6;

	private final int SOFT_RIGHT = -7;

	/**
	 * Commands shown in the pop-up list, kept at the same indices as the items in menuList.
	 */
	public final CommandList menuCommands;

	private final Container menuList;

	/**
	 * True while the pop-up list is shown; change it through setMenuOpen so the list gets its show
	 * and hide notices.
	 */
	public boolean menuOpen;

	/**
	 * Command run directly by the left soft key; it is only set while menuCommands is empty,
	 * because a second non-back command moves it into the list.
	 */
	private Command primaryCommand;

	private final SubMenuItem leftItem;

	/**
	 * Back, cancel or exit command run by the right soft key; among those types the lowest
	 * priority value wins the slot.
	 */
	private Command secondaryCommand;

	private final SubMenuItem rightItem;

	/**
	 * Top of the open list, computed in layoutContent so that the list sits just above the bottom
	 * of the screen.
	 */
	private int listY;

	private int clipTop;

	/**
	 * Passed as the list's layout width, then overwritten with the width the list reported, and
	 * used as the right edge when the list is painted.
	 */
	private int listHeight;

	public boolean keyHandled;

	/**
	 * Set while open when the list reaches past the visible area and focus is not on the last
	 * entry; canScrollUp covers the top side, and canScroll is true if either is.
	 */
	public boolean hasScroll;

	public boolean canScrollUp;

	public boolean canScroll;

	private Image optionsIcon;

	private boolean showText;

	private Image selectionIcon;

	private Image cancelIcon;

	/**
	 * Vertical shift that bottom-aligns each soft label inside the bar's content height.
	 */
	private int leftLabelOffset;

	private int rightLabelOffset;

	private Backdrop background;

	/**
	 * Maps each added command to its SubMenuItem so that a command can move between a soft key and
	 * the list without its item being rebuilt.
	 */
	private final Hashtable commandItems;

	public MenuScreen(CommandScreen owner, ItemStyle style) {
		super(style);
		this.owner = owner;
		menuCommands = new CommandList();
		commandItems = new Hashtable();
		menuList = new Container(true, StyleRegistry.menuStyle);
		if (menuList.style != null) {
			menuList.setStyle(menuList.style);
		}
		((FormItem) menuList).styleFlags |= 0x400;
		menuList.owner = owner;
		menuList.parent = this;

		// Both soft-key items start from one blank command; afterwards only their label and icon
		// change, never their command.
		Command dummy = new Command("", Command.ITEM, 10000);
		rightItem = new SubMenuItem(dummy, this, StyleRegistry.rightCommandStyle);
		rightItem.setAnchor(Graphics.LEFT);
		leftItem = new SubMenuItem(dummy, this, StyleRegistry.leftCommandStyle);
		leftItem.setAnchor(Graphics.LEFT);
	}

	public void addCommand(Command command) {
		addCommand(command, StyleRegistry.menuItemStyle);
	}

	public void addCommand(Command command, ItemStyle style) {
		// A command already held in any slot is ignored, so adding it twice has no effect.
		if (command == primaryCommand || command == secondaryCommand
				|| menuCommands.contains(command)) {
			return;
		}

		SubMenuItem mitem = new SubMenuItem(command, this, style);
		commandItems.put(command, mitem);
		int type = command.getCommandType();
		int priority = command.getPriority();

		if ((type == Command.BACK || type == Command.CANCEL || type == Command.EXIT)) {

			// The first back-style command takes the right soft key and is not put in the list.
			if (secondaryCommand == null) {
				secondaryCommand = command;
				rightItem.setIcon((Image) null);
				rightItem.setLabel(command.getLabel());
				if (layoutValid) {
					layoutValid = false;
					relayout();
				}
				return;
			} else if (secondaryCommand.getPriority() > priority) {

				// A back-style command with a smaller priority value takes the right key. The one
				// it displaces, with its own item and priority, goes on through the rest of the
				// method as the command to place. Example: Cancel at 5 holds the key and Back at 1
				// arrives; Back moves to the right key and Cancel is placed.
				Command tmp = secondaryCommand;
				secondaryCommand = command;
				rightItem.setLabel(command.getLabel());
				command = tmp;
				mitem = (SubMenuItem) commandItems.get(command);
				priority = command.getPriority();
			}
		}

		// With a direct left command present, a second one sends both into the list. The old one
		// is appended at the end without priority ordering, the new one is placed by insertItem,
		// and the left key then shows "Options".
		if (primaryCommand != null) {

			SubMenuItem omitem = (SubMenuItem) commandItems
					.get(primaryCommand);
			menuCommands.add(primaryCommand);
			menuList.addItem(omitem);
			primaryCommand = null;
		} else if (menuCommands.size() == 0) {

			// With nothing in the list yet, the command becomes the direct left-key command
			// instead of opening a one-entry list.
			primaryCommand = command;
			leftItem.setLabel(command.getLabel());
			if (layoutValid) {
				layoutValid = false;
				relayout();
			}
			return;
		}

		insertItem(mitem);
		if (layoutValid) {
			layoutValid = false;
			relayout();
		}
		return;
	}

	public void removeCommand(Command command) {

		// The mapping is dropped first, so a later swap can no longer look up this command's item.
		commandItems.remove(command);
		if (command == primaryCommand) {
			primaryCommand = null;
			if (layoutValid) {
				layoutValid = false;
				relayout();
			}
		}

		if (command == secondaryCommand) {
			secondaryCommand = null;

			if (primaryCommand != null) {

				// When the right slot empties and a BACK or CANCEL command holds the left key,
				// that command moves to the right key and the left key is left empty.
				if (primaryCommand.getCommandType() == Command.BACK
						|| primaryCommand.getCommandType() == Command.CANCEL) {

					secondaryCommand = primaryCommand;
					rightItem.setLabel(primaryCommand.getLabel());
					primaryCommand = null;
				}

				if (layoutValid) {
					layoutValid = false;
					relayout();
				}
				return;
			} else {

				// Otherwise the right slot is refilled from the list, taking the BACK or CANCEL
				// entry with the smallest priority value.
				int index = findSecondaryIndex();
				if (index != -1) {

					secondaryCommand = (Command) menuCommands.remove(index);
					menuList.removeItem(index);
					rightItem.setLabel(secondaryCommand.getLabel());
				}
			}
		}

		int index = menuCommands.indexOf(command);
		if (index != -1) {
			menuCommands.remove(index);
			menuList.removeItem(index);
		}

		// A single remaining entry, unless its item has hasArrow set, is taken out of the list and
		// put back on the left key, so a one-entry menu is not shown.
		if (menuCommands.size() == 1
				&& !((SubMenuItem) menuList.getItem(0)).hasArrow) {

			Command solitary = (Command) menuCommands.remove(0);
			menuList.removeItem(0);
			primaryCommand = solitary;
			leftItem.setLabel(solitary.getLabel());
		}

		if (layoutValid) {
			layoutValid = false;
			relayout();
		}
	}

	/**
	 * Returns the list index of the BACK or CANCEL command with the smallest priority value, or
	 * -1. The start value of 1000 means only priorities below 1000 count, and on ties the earlier
	 * index is kept. EXIT commands are not considered here.
	 */
	private int findSecondaryIndex() {
		Command[] cmds = (Command[]) menuCommands
				.toArray(new Command[menuCommands.size()]);
		int highest = 1000;
		int idx = -1;

		for (int i = 0; i < cmds.length; i++) {
			Command c = cmds[i];
			int type = c.getCommandType();
			if ((type == Command.BACK || type == Command.CANCEL)
					&& c.getPriority() < highest) {
				highest = c.getPriority();
				idx = i;
			}
		}
		return idx;
	}

	public void layoutContent(int firstLineWidth, int availWidth) {
		if (menuOpen) {
			int top = owner.contentTop;
			int bottom = owner.screenHeight;
			clipTop = top;

			int availableHeight = bottom - top;
			menuList.setMaxHeight(availableHeight);
			listHeight = owner.screenWidth;
			menuList.layout(listHeight, listHeight);
			int contentHeight = ((FormItem) menuList).prefHeight;
			listHeight = ((FormItem) menuList).prefWidth;

			// The list is bottom-aligned one pixel above the screen bottom and clamped to the
			// content top. With screenHeight 320, contentTop 40 and a list 100 high, listY is 219;
			// a list 300 high gives 19, which is clamped to 40.
			listY = bottom - contentHeight - 1;
			if (listY < top)
				listY = top;

			canScrollUp = (menuList.scrollOffset != 0 && menuList.focusedIndex != 0);
			hasScroll = (menuList.scrollOffset + contentHeight > bottom - top
					&& menuList.focusedIndex != menuCommands.size() - 1);
			canScroll = canScrollUp || hasScroll;

			// While open, the left key fires the focused entry and the right key backs out, so
			// their labels are replaced; a set icon hides the text unless showText is true.
			SubMenuItem left = leftItem;
			if (selectionIcon != null) {
				left.setIcon(selectionIcon);
				if (showText) {
					left.setLabel("Selection");
				} else {
					left.setLabel((String) null);
				}
			} else {
				left.setIcon((Image) null);
				left.setLabel("Selection");
			}

			SubMenuItem right = rightItem;
			if (cancelIcon != null) {
				right.setIcon(cancelIcon);
				if (showText) {
					right.setLabel("Annuler");
				} else {
					right.setLabel((String) null);
				}
			} else {
				right.setLabel("Annuler");
			}

		} else {

			// With no command anywhere, the bar takes no space and the label layout below is
			// skipped.
			if (primaryCommand == null && secondaryCommand == null
					&& menuCommands.size() == 0) {
				contentWidth = 0;
				contentHeight = 0;
				return;
			}

			canScroll = false;

			if (secondaryCommand != null) {

				rightItem.setLabel(secondaryCommand.getLabel());
			} else {
				rightItem.setLabel((String) null);
			}

			rightItem.setIcon((Image) null);

			// The left item shows "Options" only when the list has entries; otherwise it keeps the
			// primary command's label set by addCommand or removeCommand.
			if (menuCommands.size() > 0) {

				SubMenuItem left = leftItem;
				if (optionsIcon != null) {
					left.setIcon(optionsIcon);
					if (showText) {
						left.setLabel("Options");
					} else {
						left.setLabel((String) null);
					}
				} else {
					left.setIcon((Image) null);
					left.setLabel("Options");
				}
			}
		}

		int labelHeight = 0;

		// Each soft label gets half the width, and the bar is as tall as the taller label;
		// contentHeight only grows here and never shrinks.
		leftItem.layout(availWidth / 2, availWidth / 2);
		labelHeight = ((FormItem) leftItem).prefHeight;

		rightItem.layout(availWidth / 2, availWidth / 2);
		int otherHeight = ((FormItem) rightItem).prefHeight;
		if (otherHeight > labelHeight) {
			labelHeight = ((FormItem) rightItem).prefHeight;
		}

		if (labelHeight > contentHeight) {
			contentHeight = labelHeight;
		}

		// Example: a contentHeight of 20 and a left label 16 high give a leftLabelOffset of 4,
		// which lines up the bottoms of the labels.
		leftLabelOffset = contentHeight - ((FormItem) leftItem).prefHeight;
		rightLabelOffset = contentHeight - ((FormItem) rightItem).prefHeight;

		contentWidth = availWidth;

	}

	public void paintContent(int x, int y, int leftBorder, int rightBorder,
			Graphics g) {
		int lx;

		if (menuOpen) {

			// The backdrop covers everything below the title bar, dimming the content behind the
			// open list.
			if (background != null) {
				background.paint(0, owner.titleHeight, owner.screenWidth, owner.screenHeight
						- owner.titleHeight, g);
			}

			// The list is clipped to the area below the content top so a tall list cannot paint
			// over the title; the second clip then limits the soft labels to the area from listY
			// down.
			g.setClip(0, clipTop, owner.screenWidth, owner.screenHeight - clipTop);
			menuList.paint(0, listY, 0, listHeight, g);
			g.setClip(0, listY, owner.screenWidth, owner.screenHeight);

			// The soft labels split the bar at its midpoint; with borders 0 and 240, the left
			// label spans 0 to 120 and the right one 120 to 240.
			lx = leftBorder + (rightBorder - leftBorder) / 2;
			leftItem.paint(leftBorder, y + leftLabelOffset, leftBorder, lx, g);

			rightItem.paint(lx, y + rightLabelOffset, lx, rightBorder, g);
		} else {

			lx = leftBorder + (rightBorder - leftBorder) / 2;

			// The left label is painted only when it has something to do, either opening the list
			// or running the direct command.
			if (menuList.getItemCount() > 0 || primaryCommand != null) {
				leftItem.paint(leftBorder, y + leftLabelOffset, leftBorder,
						lx, g);
			}
			if (secondaryCommand != null) {
				rightItem.paint(lx, y + rightLabelOffset, lx, rightBorder, g);
			}
		}
	}

	public String getTextLabel() {
		return "menubar";
	}

	public void setMenuOpen(boolean b) {

		// layoutValid always ends false. Opening the menu also resets focus to the first entry.
		layoutValid = b == menuOpen;

		// The list's hide and show notices fire only on a real change, so a call with the current
		// state leaves the list untouched.
		if (!b && menuOpen) {
			menuList.hideNotify();
		} else if (b && !menuOpen) {
			menuList.setFocusedIndex(0);
			menuList.showNotify();
		}

		menuOpen = b;

		layoutValid = false;
	}

	public boolean handleKey(int keyCode, int keyAction) {

		keyHandled = false;

		if (menuOpen) {
			if (keyCode == SOFT_LEFT) {
				keyHandled = true;

				// The left soft key acts as a fire press on the focused entry, letting that entry
				// run its command.
				SubMenuItem child = (SubMenuItem) menuList.getFocusedItem();
				child.handleKey(0, Canvas.FIRE);
				return true;
			}

			if (keyCode == SOFT_RIGHT) {
				keyHandled = true;
				int oldIndex = menuList.getFocusedIndex();
				// The right soft key sends LEFT to the list. The menu closes when the list does
				// not use the key or when focus moves, and stays open only when LEFT is used with
				// focus kept.
				if (!menuList.handleKey(0, Canvas.LEFT)
						|| oldIndex != menuList.getFocusedIndex()) {
					setMenuOpen(false);
				}
				return true;
			}

			boolean handled;
			// A nonzero key code is turned into a game action through the owner, which must be a
			// Canvas for this cast; a zero key code keeps the given action. Any key the list
			// rejects closes the menu.
			if (keyCode != 0) {
				keyAction = ((Canvas) owner).getGameAction(keyCode);
			}
			handled = menuList.handleKey(keyCode, keyAction);
			if (handled) {
				layoutValid = false;
			} else {
				setMenuOpen(false);
			}
			return handled;
		} else {
			// A soft key runs its direct command only when its label was laid out with a nonzero
			// width.
			if (keyCode == SOFT_LEFT && primaryCommand != null
					&& leftItem.prefWidth != 0) {

				keyHandled = true;
				owner.handleCommand(primaryCommand);
				return true;
			}

			if (keyCode == SOFT_RIGHT && secondaryCommand != null
					&& rightItem.prefWidth != 0) {

				keyHandled = true;
				owner.handleCommand(secondaryCommand);
				return true;
			}

			// keyHandled reports the left key as handled even when the list is empty, although the
			// method then returns false.
			if (keyCode == SOFT_LEFT) {

				keyHandled = true;

				if (menuCommands.size() > 0) {

					setMenuOpen(true);
					return true;
				}
			}
		}
		return false;
	}

	public void setStyle(ItemStyle style) {

		// The translucent backdrop for the open menu is created once, on the first style change.
		if (background == null) {

			background = new TranslucentBackdrop(0x88000000);
		}
		super.setStyle(style);
	}

	/**
	 * ORs every check so each animation still advances after another one reports a change; the
	 * list is polled only while open.
	 */
	public boolean needsRepaint() {
		boolean repaint = false;

		if (imageBg != null) {
			repaint |= imageBg.animate();
		}
		if (menuOpen) {

			repaint |= menuList.needsRepaint();
		}

		if (leftItem != null) {
			repaint |= leftItem.needsRepaint();
		}
		if (rightItem != null) {
			repaint |= rightItem.needsRepaint();
		}

		return repaint;
	}

	/**
	 * Keeps menuCommands ascending by priority value. An equal priority goes after the existing ones,
	 * and a command already met before the insertion point is not added again.
	 */
	private void insertItem(SubMenuItem mitem) {
		Command newCommand = mitem.command;
		int prio = newCommand.getPriority();
		int count = menuCommands.size();

		if (count == 0) {
			menuCommands.add(newCommand);
			menuList.addItem(mitem);
			return;
		} else {
			Command[] x = (Command[]) menuCommands.toArray(new Command[count]);
			boolean inserted = false;
			for (int i = 0; i < x.length; i++) {

				Command c = x[i];
				if (newCommand == c) {
					return;
				}

				int prioB = c.getPriority();
				// Example: with priorities 1, 3, 3, 5 and a new command at 3, the first value
				// above 3 is at index 3, so the new command goes between the second 3 and the 5.
				if (prioB > prio) {
					menuCommands.insert(i, newCommand);
					menuList.insertItem(i, mitem);
					inserted = true;
					break;
				}
			}
			if (!inserted) {

				menuCommands.add(newCommand);
				menuList.addItem(mitem);
			}
		}
	}
}
