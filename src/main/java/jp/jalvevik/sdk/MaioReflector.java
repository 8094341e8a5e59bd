/*
 * Bridges to the maio ad SDK through reflection alone, so nothing here links against it at compile
 * time. Calls go to static methods of the SDK's MaioAds class via invokeMaio and AdsHelper. init
 * loads the SDK's listener interface by name and passes the SDK a proxy whose ListenerHandler maps
 * each callback, by method name, onto JalveVikMaio.MaioAdsListener. isSdkAvailable checks that the
 * SDK class is present before the rest is used.
 */
package jp.jalvevik.sdk;

import android.app.Activity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jp.jalvevik.sdk.internal.util.AdLogger;

class MaioReflector {

    /**
     * Resolves the class by name in AdsHelper and returns the raw result of the reflective call.
     */
    private static Object invokeMethod(String className, Object target, String methodName, Class<?>[] classes, Object[] objs) {
        return AdsHelper.invokeMethodByName(
            className,
            target,
            methodName,
            classes,
            objs);
    }

    /**
     * Passes a null target, so every call here is a static MaioAds method.
     */
    private static Object invokeMaio(String methodName, Class<?>[] classes, Object[] objs) {
        return invokeMethod(
            "jp.maio.sdk.android.MaioAds",
            null,
            methodName,
            classes,
            objs);
    }

    private static boolean isInstanceOf(Class<?> klass, Object obj) {
        return obj != null && klass.isInstance(obj);
    }

    /**
     * Builds one handler and proxy per call and passes it with the activity and app id to the
     * SDK's init; if the listener interface class is missing, the error is logged and init is not
     * called.
     */
    static void init(final Activity activity, final String appId, final JalveVikMaio.MaioAdsListener listener) {
        try {
            Class<?> listenerKlass = Class.forName("jp.maio.sdk.android.MaioAdsListenerInterface");

            ListenerHandler listenerHandler = new ListenerHandler(listener);

            Object proxy = Proxy.newProxyInstance(
                listenerKlass.getClassLoader(),
                new Class<?>[] { listenerKlass },
                listenerHandler);

            invokeMaio(
                "init",
                new Class[] { Activity.class, String.class, listenerKlass },
                new Object[] { activity, appId, proxy });
        } catch (ClassNotFoundException cnfe) {
            AdLogger.error(cnfe.getMessage(), cnfe);
        }
    }

    static void show(String zoneId) {
        invokeMaio(
            "show",
            new Class[] { String.class },
            new Object[] { zoneId });
    }

    /**
     * Any result that is not a Boolean, null included, counts as unable to show.
     */
    static boolean canShow(String zoneId) {
        Object result = invokeMaio(
            "canShow",
            new Class[] { String.class },
            new Object[] { zoneId });
        if (isInstanceOf(Boolean.class, result)) {
            return ((Boolean) result).booleanValue();
        }

        return false;
    }

    static boolean isSdkAvailable() {
        try {
            Class.forName("jp.maio.sdk.android.MaioAds");
            return true;
        } catch (ClassNotFoundException cnfe) {
            return false;
        }
    }

    /**
     * Uses the primitive boolean parameter type so the lookup matches the SDK signature;
     * reflection unboxes the boxed argument when invoking.
     */
    static void setTestMode(boolean testMode) {
        invokeMaio(
            "setAdTestMode",
            new Class[] { boolean.class },
            new Object[] { testMode });
    }

    /**
     * InvocationHandler for
     * {@link jp.jalvevik.sdk.JalveVikMaio.MaioAdsListener}
     * @see jp.jalvevik.sdk.JalveVikMaio.MaioAdsListener
     */
    private static class ListenerHandler implements InvocationHandler {
        /**
         * May be null; each notify method checks it first, so a null listener makes callbacks
         * no-ops.
         */
        private JalveVikMaio.MaioAdsListener listener;

        ListenerHandler(JalveVikMaio.MaioAdsListener listener) {
            this.listener = listener;
        }

        private void notifyChangedCanShow(String zoneId, boolean newValue) {
            if (listener != null) {
                listener.onChangedCanShow(zoneId, newValue);
            }
        }

        private void notifyOpenAd(String zoneId) {
            if (listener != null) {
                listener.onOpenAd(zoneId);
            }
        }

        private void notifyFinishedAd(int playTime, boolean skipped, int duration, String zoneId) {
            if (listener != null) {
                listener.onFinishedAd(playTime, skipped, duration, zoneId);
            }
        }

        private void notifyClosedAd(String zoneId) {
            if (listener != null) {
                listener.onClosedAd(zoneId);
            }
        }

        private void notifyClickedAd(String zoneId) {
            if (listener != null) {
                listener.onClickedAd(zoneId);
            }
        }

        private void notifyFailed(FailNotificationReason reason, String zoneId) {
            if (listener != null) {
                listener.onFailed(reason, zoneId);
            }
        }

        private String firstStringArg(Object[] args) {
            if (args == null || args.length <= 0 ||
                args[0] == null || !(args[0] instanceof String)) {
                return null;
            }

            return (String) args[0];
        }

        /**
         * Dispatches on the callback name; names not listed fall through and the call returns
         * null.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            switch (methodName) {
                case "onChangedCanShow":
                    String zoneId = null;
                    boolean newValue = false;

                    // Arguments are read as (zone id, can show); an argument of another type
                    // yields null or false.
                    if (args != null && args.length > 0) {
                        zoneId = (args[0] != null && (args[0] instanceof String)) ? (String) args[0] : null;
                        newValue = (args[1] != null && (args[1] instanceof Boolean)) ?
                            ((Boolean) args[1]).booleanValue() : false;
                    }

                    notifyChangedCanShow(zoneId, newValue);
                    break;

                case "onOpenAd":
                    notifyOpenAd(firstStringArg(args));
                    break;

                case "onFinishedAd":
                    int playTime = 0;
                    boolean skipped = false;
                    int duration = 0;
                    String zoneIdOfCompleted = null;

                    // Arguments are read in SDK order (play time, skipped, duration, zone id); any
                    // argument that is null or of another type falls back to 0, false or null.
                    if (args != null && args.length > 0) {
                        playTime = (args[0] != null && args[0] instanceof Integer) ? (Integer) args[0] : 0;
                        skipped = (args[1] != null && args[1] instanceof Boolean) ? (Boolean) args[1] : false;
                        duration = (args[2] != null && args[2] instanceof Integer) ? (Integer) args[2] : 0;
                        zoneIdOfCompleted = (args[3] != null && args[3] instanceof String) ? (String) args[3] : null;
                    }

                    notifyFinishedAd(playTime, skipped, duration, zoneIdOfCompleted);
                    break;

                case "onClosedAd":
                    notifyClosedAd(firstStringArg(args));
                    break;

                case "onClickedAd":
                    notifyClickedAd(firstStringArg(args));
                    break;

                case "onFailed":
                    // The SDK's reason is matched to FailNotificationReason by its toString text,
                    // so a value printing "AD_STOCK_OUT" maps to AD_STOCK_OUT; a null or unmatched
                    // reason stays RESPONSE.
                    FailNotificationReason reason = FailNotificationReason.RESPONSE;
                    if (args[0] != null) {
                        for (FailNotificationReason r : FailNotificationReason.values()) {
                            if (args[0].toString().equals(r.toString())) {
                                reason = r;
                                break;
                            }
                        }
                    }
                    // zoneId is the variable declared in the onChangedCanShow case; all cases
                    // share the switch's scope, and it is assigned here before use.
                    zoneId = (args[1] != null && (args[1] instanceof String)) ? (String) args[1] : null;

                    notifyFailed(reason, zoneId);
                    break;
            }

            return null;
        }
    }
}
