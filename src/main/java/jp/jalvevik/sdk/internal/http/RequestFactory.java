package jp.jalvevik.sdk.internal.http;

/**
 * Creates requests for the SDK's http client.
 */
public class RequestFactory {

    public static RequestBuilder create(String url) {
        return new RequestBuilder(url);
    }
}
