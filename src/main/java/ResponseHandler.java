import java.io.InputStream;

/**
 * Gets told that a request was sent, then reads the body of a 200 response.
 */
public interface ResponseHandler {
    void onDone();

    boolean installFrom(InputStream in);
}
