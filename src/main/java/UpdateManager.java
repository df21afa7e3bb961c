/*
 * Runs the update dialog and sync flow for the launcher. reset must be called first, because it
 * allocates the step flags and builds the dialog. Choosing yes creates the countdown, marks step 0
 * and starts a worker thread. That thread sends the unique id, the last start text and the
 * tracking data through HttpFetcher. Step numbers 0 to 7 arrive through onStepDone from the yes
 * handler, the timer and installFrom. onStepDone turns each one into dialog text and command
 * changes. No, ok and cancel all go through cancelUpdate, which hands control back to the launcher
 * screens.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class UpdateManager implements CommandListener, Runnable, ResponseHandler, ProgressListener {
	private myLauncher launcher;

	private HttpFetcher client;

	private Thread worker;

	private ItemForm dialog;

	private boolean active;//suis-je actif

	private boolean success = false;

	private boolean firstRun = true;

	private boolean canStart = true;

	private boolean installed = false;

	private TickTimer countdown;

	/**
	 * Set when a step has happened, indexed by step number 0 to 7.
	 */
	private boolean[] stepDone;

	/**
	 * Set once a step's text is on the dialog, so each onStepDone call only adds what is new.
	 */
	private boolean[] stepShown;

	private boolean  progressStarted = false;

	public Command noCommand = new Command("Non", Command.BACK, 10);

	public Command yesCommand = new Command("Oui", Command.OK, 10);

	public Command okCommand = new Command("Ok", Command.OK, 10);

	/**
	 * Blank-labelled placeholder OK command, shown while a transfer runs.
	 */
	public Command spacerCommand = new Command(" ", Command.OK, 0);

	public Command closeCommand = new Command(" ", Command.BACK, 10);

	public Command cancelCommand = new Command("Annuler", Command.BACK, 10);

	public UpdateManager(myLauncher launcher) {
		this.launcher = launcher;
	}

	public void reset() {
		if (dialog == null) {
			createDialog();
		}
		launcher.active = true;
		active = true;
		firstRun = true;
		canStart = true;
		progressStarted = false;

		stepDone = new boolean[8];
		for (int i=0; i<8; i++) {
			stepDone[i] = false;
		}

		stepShown = new boolean[8];
		for (int i=0; i<8; i++) {
			stepShown[i] = false;
		}
	}

	public void showIfActive() {
		if (active) {
			showDialog();
		}
	}



	/**
	 * Flags the fetcher as cancelled and drops the dialog, so the next reset builds a fresh one.
	 */
	public void cancelUpdate() {

		if (client != null) {
			client.cancelled = true;
			client = null;
		}

		dialog = null;
		worker = null;
		launcher.active = true;
		launcher.resumeScreens();
	}



	public void showDialog() {
		launcher.display.setCurrent(dialog);
	}

	public void createDialog() {
		if (dialog == null) {
			dialog = new ItemForm(null, StyleRegistry.carouselBgFocusedStyle);
			dialog.appendText("Vague Sport te propose de mettre \u00e0 jour ton portail,\n\nMettre \u00e0 jour ?\n(co\u00fbt connexion wap)", StyleRegistry.updateStyle);
			dialog.addCommand(yesCommand);
			dialog.addCommand(noCommand);
		}
		dialog.setCommandListener(this);
	}

	public void startUpdate() {
		launcher.trackingStore.append("zzz");
		// The lock makes sure that at most one worker runs; run clears worker when it finishes, so
		// a later call can start again.
		synchronized (this) {
			if (worker != null) {
				return;
			}
			worker = new Thread(this);
			worker.start();
		}
	}

	public void run() {
		boolean ok = false;

		try {
			Calendar cal = Calendar.getInstance();

			if (client == null) {
				client = new HttpFetcher(this, this);
			}

			byte[][] data = new byte[3][];
			data[0] = ByteCodec.writeString(launcher.trackingStore.getUniqueId());
			data[1] = ByteCodec.writeString(launcher.settings.lastStartText);
			data[2] = ByteCodec.writeString(launcher.trackingStore.getTrackingData());

			// The tracking store is cleared once its data is copied into the request, before the
			// send, so it is cleared whether or not the send succeeds.
			launcher.trackingStore.reset();

			// The current time in milliseconds is added so that each request URL differs.
			String url = "http://wap.portail.example/sync_V3.php?i=0" + "&time="+cal.getTime().getTime();

			ok = client.sendRequest(url, data);
		} catch (IOException ioe) {
		} finally {
			// ok is still false after an IOException, so success records only a completed send.
			success = ok;
			synchronized (this) {
				worker = null;
			}
		}
	}

	public void onStatus(String message) {
	}

	public void onStepDone(int step) {
		if (dialog == null) {
			return;
		}
		stepDone[step] = true;

		// The countdown starts once, the first time step 3 arrives after steps 0 to 2; canStart
		// blocks any restart.
		if (stepDone[0] && stepDone[1] && stepDone[2] && stepDone[3] && step==3 && canStart) {
			canStart = false;
			countdown.start();
		}

		// When step 4 arrives, the countdown drops to 0, so the next step-3 display shows 0s and
		// then stops refreshing.
		if (stepDone[4] && stepDone[0] && stepDone[1] && stepDone[2] && stepDone[3]) {
			countdown.setTicksLeft(0);
		}

		// Scans every step in order, so several pending steps are displayed in one call in their
		// numeric order.
		for (int i=0; i<8; i++) {
			switch (i) {
				case 0:

					if (stepDone[0] && !stepShown[0]) {
						stepShown[0] = true;

						// Step 0 replaces the question with the progress list and swaps yes and no
						// for the blank placeholder and cancel.
						dialog.clearItems();

						dialog.removeCommand(yesCommand);
						dialog.removeCommand(spacerCommand);
						dialog.addCommand(spacerCommand);
						dialog.removeCommand(noCommand);
						dialog.removeCommand(closeCommand);
						dialog.removeCommand(cancelCommand);
						dialog.addCommand(cancelCommand);

					}
					break;
				case 1:

					if (stepDone[1] && !stepShown[1]) {
						stepShown[1] = true;

						dialog.appendText(" 1. Connexion..", StyleRegistry.updateStyle);
					}
					break;
				case 2:
					if (stepDone[2] && !stepShown[2]) {
						stepShown[2] = true;

						dialog.appendText(" 2. Demande en cours..", StyleRegistry.updateMessageStyle);
					}
					break;
				case 3:
					if (stepDone[3] && !stepShown[3]) {

						if(!progressStarted){
							progressStarted=true;
						}else{
							// Item 2 is the previous reception line after the two step lines, so
							// each tick replaces it instead of adding another.
							dialog.removeItem(2);
						}

						dialog.appendText(" 3. R\u00e9ception: "+countdown.getTicksLeft()+"s", StyleRegistry.updateMessageStyle);

						// stepShown[3] stays false until the countdown reaches 0, so each tick
						// redraws the remaining seconds.
						if (countdown.getTicksLeft() < 1) {
							stepShown[3] = true;
						}
					}
					break;
				case 4:
					if (stepDone[4] && !stepShown[4]) {
						stepShown[4] = true;

						dialog.appendText(" 4. Mise \u00e0 jour en cours..", StyleRegistry.updateMessageStyle);
					}
					break;
				case 5:
					if (stepDone[5] && !stepShown[5]) {
						// Steps 5, 6 and 7 are final: marking every step as shown freezes the
						// dialog, and ok and close replace cancel.
						for (int c=0; c<8; c++) {
							stepShown[c] = true;
						}

						dialog.appendText(" 5. Installation r\u00e9ussie!", StyleRegistry.updateMessageStyle);

						dialog.addCommand(okCommand);
						dialog.removeCommand(spacerCommand);
						dialog.addCommand(closeCommand);
						dialog.removeCommand(cancelCommand);

					}
					break;
				case 6:
					if (stepDone[6] && !stepShown[6]) {
						for (int c=0; c<8; c++) {
							stepShown[c] = true;
						}
						dialog.appendText("\nErreur de connexion, v\u00e9rifie tes param\u00e8tres de connexion Java (Menu Jeux, Option, R\u00e9glages) et recommence plus tard.", StyleRegistry.updateMessageStyle);

						dialog.addCommand(closeCommand);
						dialog.removeCommand(cancelCommand);
						dialog.addCommand(okCommand);
						dialog.removeCommand(spacerCommand);

					}
					break;
				case 7:
					if (stepDone[7] && !stepShown[7]) {
						for (int c=0; c<8; c++) {
							stepShown[c] = true;
						}
						dialog.appendText("\nErreur dans l'installation de la mise \u00e0 jour.", StyleRegistry.updateMessageStyle);
						dialog.addCommand(okCommand);
						dialog.removeCommand(spacerCommand);
						dialog.addCommand(closeCommand);
						dialog.removeCommand(cancelCommand);

					}
					break;
			}
		}
	}

	/**
	 * Called on each countdown tick; it reports step 3 to the fetcher and refreshes the seconds
	 * shown.
	 */
	public void onTick() {

		if (client != null) {
			client.reportProgress(3);
		}

		onStepDone(3);
	}

	/**
	 * Returns true only when the settings both deserialize from the stream and save to the store.
	 * A failed save reports step 7 and a failed deserialize reports step 6.
	 */
	public boolean installFrom(InputStream in) {

		// Deserialize settings
		if (launcher.settings.deserialize(in)) {
			installed = true;

			if (client != null) {
				client.reportProgress(4);
			}

			if (launcher.settings.saveToStore()) {
				if (client != null) {
					client.reportProgress(5);
				}
				onStepDone(5);
				return true;
			}
			else {
				if (client != null) {
					client.reportProgress(7);
				}
				onStepDone(7);
				return false;
			}
		}

		if (client != null) {
			client.reportProgress(6);
		}

		onStepDone(6);
		return false;
	}

	public void onDone() {

	}



	public void commandAction(Command c, Displayable d) {

		if (c==noCommand) {
			cancelUpdate();
		}

		// Acts only on the first yes, so pressing it again cannot restart the flow. The countdown
		// must exist before any step 3 arrives.
		if (c==yesCommand && firstRun) {

			for (int i=0; i<8; i++) {
				stepDone[i] = false;
			}

			for (int i=0; i<8; i++) {
				stepShown[i] = false;
			}

			countdown = new TickTimer(this, launcher.settings.receiveSeconds);

			if (client != null) {
				client.reportProgress(0);
			}
			onStepDone(0);

			startUpdate();
			firstRun = false;
		}

		if (c==okCommand) {
			cancelUpdate();
		}

		if (c==cancelCommand) {
			cancelUpdate();
		}
	}
}
