/*
 * Runs an endless background loop that polls the screen held in StyleRegistry, repaints it when
 * its state changes and relayouts items that ask for it. Once that screen is no longer on the
 * display while animating, it drops the screen and resets the registry.
 */
import javax.microedition.lcdui.Canvas;

public class AnimationThread extends Thread {
    public static boolean animating = false;
    private static CommandList listeners;

    public void run() {
        // Starts at 100 ms and rises to 300 ms while no screen is set. It drops back to 100 ms
        // only after the screen reports a state change, so an idle screen keeps the slower rate.
        long delay = 100L;
        do {
            try {
                Thread.sleep(delay);
                CommandScreen screen = StyleRegistry.currentScreen;
                if (screen != null) {
                    if (screen.updateState()) {
                        screen.repaint();
                        delay = 100L;
                    }
                    if (listeners != null) {
                        Object[] items = listeners.getItems();
                        for (int i = 0; i < items.length; ++i) {
                            FormItem item = (FormItem) items[i];
                            // A null slot ends the scan, so items after the first null are never
                            // checked.
                            if (item == null) {
                                break;
                            }
                            if (item.needsRepaint()) {
                                item.relayout();
                            }
                        }
                    }
                    // Clearing currentScreen makes the next pass take the else branch, which
                    // resets the registry and clears animating.
                    if (animating && StyleRegistry.display.getCurrent() != screen) {
                        StyleRegistry.currentScreen = null;
                    }
                } else {
                    if (animating) {
                        StyleRegistry.reset();
                        animating = false;
                    }
                    // poll less often while no screen is shown
                    delay = 300L;
                }
            } catch (InterruptedException e) {
            } catch (Throwable t) {
                // Any other error is printed and the loop keeps running; nothing here ever exits
                // the loop.
                t.printStackTrace();
            }
        } while (true);
    }

}
