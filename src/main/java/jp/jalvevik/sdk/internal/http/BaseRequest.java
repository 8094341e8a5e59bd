/*
 * Holds the state that concrete HTTP requests share: method, target Uri, parameter and header
 * maps, redirect flag, log tag and an optional multipart body, with execute left to subclasses.
 * Parameters can either be rendered as an encoded query string or appended to the Uri, and close
 * releases the multipart body.
 */
package jp.jalvevik.sdk.internal.http;

import android.net.Uri;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest implements Closeable {

    /**
     * Stays null when no files are attached; hasBodyFiles then reports false.
     */
    protected MultipartWriter body = null;

    protected Uri uri;

    protected String method = "GET";

    protected HashMap<String, String> params = new HashMap<String, String>();

    protected HashMap<String, String> headers = new HashMap<String, String>();

    protected boolean followRedirects = true;

    protected final String tag;

    protected BaseRequest(String tag) {
        this.tag = tag;
    }

    public abstract HttpResponse execute() throws IOException;

    protected boolean hasBodyFiles() {
        return (body != null && body.getFileCount() > 0);
    }

    /**
     * Joins Uri.encode'd name=value pairs with "&" in HashMap iteration order, so pair order is
     * not fixed. For example, {a: "x y"} gives "a=x%20y", and an empty map gives "".
     */
    protected String buildQueryString() {
        StringBuilder sb = new StringBuilder();
        String separator = "";
        for (Map.Entry<String, String> e : params.entrySet()) {
            String name = Uri.encode(e.getKey());
            String value = Uri.encode(e.getValue());
            sb.append(separator);
            sb.append(name);
            sb.append('=');
            sb.append(value);
            separator = "&";
        }
        return sb.toString();
    }

    /**
     * uri must already be set; the parameters are added to any query the Uri already has.
     */
    protected void appendParamsToUri() {
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        uri = builder.build();
    }

    /**
     * リクエストメソッドを設定します(デフォルトは"GET")
     * @param method リクエストメソッド (null or "" の場合は例外が発生)
     */
    public void setMethod(String method) {
        if (method == null) {
            throw new NullPointerException("method is null");
        }
        if (method.isEmpty()) {
            throw new IllegalArgumentException("method is empty");
        }
        // Stored upper-cased, so "post" becomes "POST".
        this.method = method.toUpperCase();    // 大文字に変換
    }

    /**
     * ヘッダーを追加
     */
    public void addHeader(String key, String value) {
        // A later value for the same key replaces the earlier one, so each name carries one header
        // value.
        headers.put(key, value);
    }

    /**
     * パラメータを直接追加
     */
    public void addParams(Map<String, String> params) {
        this.params.putAll(params);
    }

    /**
     * パラメータを追加
     */
    public void addParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public void close() throws IOException {
        if (body != null) {
            body.close();
            // Cleared after closing, so a second close does nothing.
            body = null;
        }
    }

}
