/**
 * Callback for a change of the selected position, given the new index.
 */
public interface IndexListener {
    void onIndexChanged(int index);
}
