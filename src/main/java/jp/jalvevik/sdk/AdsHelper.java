/*
 * Shared helpers: urlEncode produces the percent-encoding used for OAuth signing. The invoke
 * helpers call methods by reflection, log any failure and return null instead of throwing.
 */
package jp.jalvevik.sdk;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import jp.jalvevik.sdk.internal.util.AdLogger;

class AdsHelper
{
    /**
     * URLEncoder does form encoding, which turns spaces into '+'. Replacing '+' with %20 is safe
     * because a literal '+' in the input is already %2B, so "a b+c" becomes "a%20b%2Bc".
     */
    static String urlEncode(String url) throws UnsupportedEncodingException {
        String encoded = URLEncoder.encode(url, "UTF-8");
        if (encoded.contains("+")) {
            encoded = encoded.replaceAll("\\+", "%20");
        }
        return encoded;
    }

    /**
     * A null result means either the method returned null or void, or the call failed; callers
     * cannot tell these apart.
     */
    static Object invokeMethod(Class<?> clazz, Object object, String method, Class<?>[] methodParamType, Object[] methodParam) {
        Object returnObj = null;
        try {
            Method callMethod = clazz.getMethod(method, methodParamType);
            returnObj = callMethod.invoke(object, methodParam);
        }
        catch (IllegalAccessException | IllegalArgumentException | NoSuchMethodException | InvocationTargetException e) {
            AdLogger.error(e.getMessage(), e);
        }
        return returnObj;
    }

    /**
     * A class that cannot be found is logged and also yields null.
     */
    static Object invokeMethodByName(String clsName, Object object, String method, Class<?>[] methodParamType, Object[] methodParam) {
        try {
            Class<?> clazz = Class.forName(clsName);
            return AdsHelper.invokeMethod(clazz, object, method, methodParamType, methodParam);
        }
        catch (ClassNotFoundException e) {
            AdLogger.error(e.getMessage(), e);
        }
        return null;
    }

    static JalveVikData getDataForZone(String zoneId, JalveVikDataManager.ZoneIdMethodType type) {
        JalveVikDataManager videoAdsDataManager = JalveVikDataManager.getInstance();
        return videoAdsDataManager.getDataFromZoneId(zoneId, type);
    }
}
