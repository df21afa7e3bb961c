/**
 * Gets the status text and the step number of a running request.
 */
public interface ProgressListener {
    void onStatus(String message);

    void onStepDone(int step);
}
