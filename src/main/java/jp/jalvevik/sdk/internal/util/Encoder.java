package jp.jalvevik.sdk.internal.util;

import android.util.Base64;

/**
 * Turns binary values such as cipher text into text that can travel in a request.
 */
public class Encoder {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
