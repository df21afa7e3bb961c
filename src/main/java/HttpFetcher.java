/*
 * Performs one blocking HTTP exchange through the MIDP connection framework. sendRequest opens the
 * URL, writes a POST body in parts or issues a GET, follows redirect statuses by reopening at the
 * Location value, and hands a 200 response stream to the ResponseHandler. Each step is reported to
 * the optional ProgressListener as a status text and as numbered progress steps. The public
 * cancelled flag is polled between steps, and lastError records why a failing call stopped.
 * Handler and listener are fixed at construction and either may be null.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public class HttpFetcher {
    /**
     * Result codes that sendRequest writes to lastError, one negative value each for a
     * server-error status, an I/O failure and running out of memory.
     */
    public static int okCode = 0;
    public static int ioErrorCode = -1;
    public static int serverErrorCode = -2;
    public static int outOfMemoryCode = -3;
    /**
     * Assigned only on the server-error, IOException and OutOfMemoryError paths. A successful or
     * cancelled call leaves the previous value in place, so read it only after sendRequest
     * returned false or threw.
     */
    public int lastError;

    private ResponseHandler responseHandler;

    private ProgressListener statusListener;

    /**
     * Polled by sendRequest after the status check, after onDone, after opening the response
     * stream, and before each redirect hop. When it is true the call closes what it holds and
     * returns false without setting lastError.
     */
    public boolean cancelled = false;

    public HttpFetcher(ResponseHandler responseHandler, ProgressListener listener) {
        this.responseHandler = responseHandler;
        this.statusListener = listener;
    }

    /**
     * Forwards a free-text step name to the listener. With a null listener this does nothing.
     */
    public void reportStatus(String status) {
        if (statusListener != null) {
            statusListener.onStatus(status);
        }
    }

    /**
     * Forwards a numeric step: 1 after opening, 2 after the status code and 3 after onDone. Steps
     * 1 and 2 are sent again for each redirect hop.
     */
    public void reportProgress(int status) {
        if (statusListener != null) {
            statusListener.onStepDone(status);
        }
    }

    /**
     * Returns true only after a 200 response was passed to installFrom. Returns false on one of
     * the listed server-error statuses, on cancel or on OutOfMemoryError, and throws IOException
     * for any other non-200 status or I/O failure. A non-null requestBody makes this a POST whose
     * parts are written in array order with nothing between them; null makes it a GET.
     */
    public boolean sendRequest(String url, byte requestBody[][]) throws IOException {
        HttpConnection connection = null;
        OutputStream output = null;
        InputStream input = null;
        int statusCode = -1;
        boolean result = false;
        try {
            do {
                reportStatus("open");
                // Each loop pass opens a fresh connection, because a redirect replaces url with
                // the header value read at the end of the pass.
                connection = (HttpConnection) Connector.open(url);
                reportProgress(1);
                reportStatus("setRequestMethod");
                if (requestBody != null) {
                    connection.setRequestMethod(HttpConnection.POST);
                    output = ((OutputConnection) connection).openOutputStream();
                    reportStatus("getdatafrommid");
                    for (int i = 0; i < requestBody.length; i++) {
                        reportStatus("write part" + String.valueOf(i));
                        output.write(requestBody[i]);
                    }
                } else {
                    connection.setRequestMethod(HttpConnection.GET);
                }
                reportStatus("get respcode");
                // Reading the response code sends the request, including any body already written,
                // and blocks until the status arrives.
                statusCode = connection.getResponseCode();
                reportProgress(2);

                // Statuses 307, 302 and 301 skip this block and go to the redirect hop at the end
                // of the loop. Every other status ends the call inside this block.
                if (statusCode != HttpConnection.HTTP_TEMP_REDIRECT &&
                        statusCode != HttpConnection.HTTP_MOVED_TEMP &&
                        statusCode != HttpConnection.HTTP_MOVED_PERM) {
                    reportStatus("check status");
                    // Only these five statuses count as server errors and return false. Any other
                    // non-200 status, such as 503 or 404, reaches the IOException below.
                    if (statusCode == HttpConnection.HTTP_NOT_IMPLEMENTED ||
                            statusCode == HttpConnection.HTTP_VERSION ||
                            statusCode == HttpConnection.HTTP_INTERNAL_ERROR ||
                            statusCode == HttpConnection.HTTP_GATEWAY_TIMEOUT ||
                            statusCode == HttpConnection.HTTP_BAD_GATEWAY) {
                        System.err.print("WARNING: Server error status [" + statusCode + "] ");
                        System.err.println("returned for url [" + url + "]");
                        reportStatus("WARNING: Server error status [" + statusCode + "] ");

                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                            output = null;
                        }
                        if (connection != null) {
                            ((Connection) connection).close();
                        }
                        lastError = serverErrorCode;
                        return false;
                    }
                    if (cancelled) {
                        if (input != null) {
                            input.close();
                            input = null;
                        }
                        if (connection != null) {
                            ((Connection) connection).close();
                            connection = null;
                        }
                        return false;
                    }
                    if (statusCode != HttpConnection.HTTP_OK) {
                        // This is caught by the IOException handler below, which sets lastError to
                        // ioErrorCode before rethrowing.
                        throw new IOException("Response status not OK [" + statusCode + "]");
                    }
                    reportStatus("call flow user telling send is ok");
                    if (responseHandler != null) {
                        // onDone is told the request succeeded before any of the body has been
                        // read.
                        responseHandler.onDone();
                    }
                    reportProgress(3);
                    if (cancelled) {
                        if (input != null) {
                            input.close();
                            input = null;
                        }
                        if (connection != null) {
                            ((Connection) connection).close();
                            connection = null;
                        }
                        return false;
                    }
                    reportStatus("open the InputStream");
                    input = ((InputConnection) connection).openInputStream();
                    if (cancelled) {
                        if (input != null) {
                            input.close();
                            input = null;
                        }
                        if (connection != null) {
                            ((Connection) connection).close();
                            connection = null;
                        }
                        return false;
                    }
                    reportStatus("passing flow to flow user");
                    if (responseHandler != null) {
                        // The handler consumes the stream here. The stream and the connection are
                        // closed as soon as installFrom returns.
                        responseHandler.installFrom(input);
                    }
                    if (input != null) {
                        input.close();
                        input = null;
                    }
                    if (connection != null) {
                        ((Connection) connection).close();
                        connection = null;
                    }
                    return true;
                }
                // follow the redirect with a new connection
                url = connection.getHeaderField("location");
                // Closing the POST output here lets the next pass open a new one and send the same
                // parts again to the redirected URL.
                if (output != null) {
                    output.close();
                    output = null;
                }
                ((Connection) connection).close();
                System.out.println("Redirecting to " + url);
            } while (!cancelled);
            // This point is reached only when cancelled became true during a redirect hop.
            if (input != null) {
                input.close();
                input = null;
            }
            if (connection != null) {
                ((Connection) connection).close();
                connection = null;
            }
            return false;
        } catch (OutOfMemoryError oome) {
            // Running out of memory becomes a false return with outOfMemoryCode instead of
            // propagating the error.
            lastError = outOfMemoryCode;
            result = false;
        } catch (IOException ioe) {
            lastError = ioErrorCode;
            throw ioe;
        } finally {
            // This block runs on every exit, including the early returns. It closes whatever is
            // still non-null and logs close failures instead of throwing them.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                input = null;
            }

            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                output = null;
            }

            if (connection != null) {
                try {
                    ((Connection) connection).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                connection = null;
            }
            //let the garbage collector run once
            System.gc();
        }
        return result;
    }
}
