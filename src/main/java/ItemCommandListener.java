/*
 * Callback that receives a command together with the form item it fired on.
 */
import javax.microedition.lcdui.Command;

public interface ItemCommandListener {
    void onItemCommand(Command cmd, FormItem item);
}
