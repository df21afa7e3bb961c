/**
 * Gets the form item whose state changed.
 */
public interface ItemListener {
    void onItemChanged(FormItem item);
}
