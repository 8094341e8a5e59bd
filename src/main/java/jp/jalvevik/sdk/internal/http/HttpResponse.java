/*
 * Wraps a connection whose request has already been sent. It reads the status, reads the body
 * through a handler and closes the input stream afterwards, and it disconnects when closed.
 */
package jp.jalvevik.sdk.internal.http;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The answer to an executed request. close() releases the connection.
 */
public class HttpResponse implements Closeable {

    private final HttpURLConnection connection;

    HttpResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    public int getStatusCode() throws IOException {
        return connection.getResponseCode();
    }

    public String readBody(StringResponseHandler handler) throws IOException {
        InputStream in = connection.getInputStream();
        try {
            return handler.handle(in);
        } finally {
            // Runs even when the handler throws. close() is still needed to disconnect.
            in.close();
        }
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
