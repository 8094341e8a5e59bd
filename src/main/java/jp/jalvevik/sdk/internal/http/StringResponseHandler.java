/*
 * Reads the whole stream into memory and decodes it as UTF-8. The stream stays open;
 * HttpResponse.readBody closes it.
 */
package jp.jalvevik.sdk.internal.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.jalvevik.sdk.internal.util.StreamUtils;

/**
 * Reads a response body as UTF-8 text.
 */
public class StringResponseHandler {

    public String handle(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtils.copy(in, out);
        return out.toString("UTF-8");
    }
}
