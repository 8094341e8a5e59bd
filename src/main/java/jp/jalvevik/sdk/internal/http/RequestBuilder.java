package jp.jalvevik.sdk.internal.http;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A request sent with HttpURLConnection; its params travel in the query string.
 */
public class RequestBuilder extends BaseRequest {

    RequestBuilder(String url) {
        super(url);
        uri = Uri.parse(url);
    }

    @Override
    public HttpResponse execute() throws IOException {
        appendParamsToUri();
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setRequestMethod(method);
        connection.setInstanceFollowRedirects(followRedirects);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // Reading the status sends the request, also for callers that never look at the response.
        connection.getResponseCode();
        return new HttpResponse(connection);
    }
}
