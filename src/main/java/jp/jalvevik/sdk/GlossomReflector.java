/*
 * Bridges to an optional video ad SDK that is reached only through reflection, so nothing here
 * links against it at compile time. Static SDK calls go through invokeGlossom, which names the SDK
 * entry class and passes a null target down to AdsHelper. Listener registrations load the SDK's
 * listener interface by name, wrap one of the handler classes below in a java.lang.reflect.Proxy
 * and hand that proxy to the SDK. Each handler turns the SDK's callback arguments into calls on
 * the matching JalveVikGlossom listener. isSdkAvailable lets callers check for the SDK class
 * before using the rest.
 */
package jp.jalvevik.sdk;

import android.app.Activity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jp.jalvevik.sdk.internal.util.AdLogger;

class GlossomReflector {

    /**
     * Calls a method on a given instance of an already loaded class; only RewardHandler uses it,
     * to read success() from the SDK's reward object.
     */
    private static Object invokeMethodOn(Class<?> klass, Object target, String methodName, Class<?>[] classes, Object[] objs) {
        return AdsHelper.invokeMethod(
            klass, target,
            methodName,
            classes,
            objs);
    }

    /**
     * Resolves the class by name inside AdsHelper and returns whatever the reflective call yields
     * as a plain Object, so callers check its type before use.
     */
    private static Object invokeMethod(String className, Object target, String methodName, Class<?>[] classes, Object[] objs) {
        return AdsHelper.invokeMethodByName(
            className, target,
            methodName,
            classes,
            objs);
    }

    /**
     * Passes a null target, so every call through here is a static method of the SDK entry class.
     */
    private static Object invokeGlossom(String methodName, Class<?>[] classes, Object[] objs) {
        return invokeMethod(
            "com.veltanex.sdk.VeltaNex",
            null,
            methodName,
            classes,
            objs);
    }

    /**
     * Null-safe wrapper around Class.isInstance, used to vet callback arguments before casting
     * them.
     */
    private static boolean isInstanceOf(Class<?> klass, Object obj) {
        return obj != null && klass.isInstance(obj);
    }

    /**
     * The SDK method is looked up as (Activity, String, String, String[]); the second String is
     * sent as null and pubId fills the third slot, so the two arrays must keep this exact order to
     * match that signature.
     */
    static void configure(Activity activity, final String pubId, String[] glossomIds) {
        invokeGlossom(
            "configure",
            new Class[] {
                Activity.class,
                String.class,
                String.class,
                String[].class
            },
            new Object[] {
                activity,
                null,
                pubId,
                glossomIds
            });
    }

    /**
     * Each call builds a new handler and proxy around listener; see registerAdListener.
     */
    static void showRewardVideo(String zoneId, JalveVikGlossom.AdListener listener) {
        registerAdListener("showRewardVideo", zoneId, listener);
    }

    static void showVideo(String zoneId, JalveVikGlossom.AdListener listener) {
        registerAdListener("showVideo", zoneId, listener);
    }

    static boolean isSdkAvailable() {
        try {
            Class.forName("com.veltanex.sdk.VeltaNex");
            return true;
        } catch (ClassNotFoundException cnfe) {
            return false;
        }
    }

    /**
     * targetMethodName must name an SDK method taking a zone id and a listener, such as
     * showRewardVideo or showVideo. A new AdHandler and proxy are made per call, so each show
     * forwards events to the listener passed with it. If the listener interface class is missing,
     * the error is logged and the SDK method is not invoked.
     */
    private static void registerAdListener(String targetMethodName, String zoneId, JalveVikGlossom.AdListener listener) {
        try {
            Class<?> listenerKlass = Class.forName("com.veltanex.listener.VeltaNexAdListener");

            AdHandler adHandler = new AdHandler(listener);

            // The proxy is created with the interface's own class loader so the SDK receives an
            // instance of its own listener type.
            Object proxy = Proxy.newProxyInstance(
                listenerKlass.getClassLoader(),
                new Class<?>[] { listenerKlass },
                adHandler);

            invokeGlossom(targetMethodName,
                new Class[] { String.class, listenerKlass },
                new Object[] { zoneId, proxy });
        } catch (ClassNotFoundException cnfe) {
            AdLogger.error(cnfe.getMessage(), cnfe);
        }
    }

    /**
     * Follows the same proxy pattern as registerAdListener; a missing interface class is logged
     * and no listener is handed to the SDK.
     */
    static void setRewardListener(JalveVikGlossom.AdRewardListener listener) {
        try {
            Class<?> listenerKlass = Class.forName("com.veltanex.listener.VeltaNexAdRewardListener");

            RewardHandler rewardHandler = new RewardHandler(listener);

            Object proxy = Proxy.newProxyInstance(
                listenerKlass.getClassLoader(),
                new Class<?>[] { listenerKlass },
                rewardHandler);

            // The SDK method name is used as it stands; the proxy implements
            // VeltaNexAdRewardListener.
            invokeGlossom("setSugarAdRewardListener",
                new Class[] { listenerKlass },
                new Object[] { proxy });
        } catch (ClassNotFoundException cnfe) {
            AdLogger.error(cnfe.getMessage(), cnfe);
        }
    }

    /**
     * Any result that is not a Boolean, null included, counts as not ready.
     */
    static boolean isReady(String zoneId) {
        Object result = invokeGlossom(
            "isReady",
            new Class[] { String.class },
            new Object[] { zoneId });

        if (Boolean.class.isInstance(result)) {
            return ((Boolean) result).booleanValue();
        }

        return false;
    }

    /**
     * Builds a new handler and proxy on every call; a missing interface class is logged and
     * nothing is registered.
     */
    static void addAvailabilityListener(JalveVikGlossom.AdAvailableListener listener) {
        try {
            Class<?> listenerKlass = Class.forName("com.veltanex.listener.VeltaNexAdAvailabilityListener");

            AvailabilityHandler availableHandler = new AvailabilityHandler(listener);

            Object proxy = Proxy.newProxyInstance(
                listenerKlass.getClassLoader(),
                new Class<?>[] { listenerKlass },
                availableHandler);

            invokeGlossom(
                "addAdAvailabilityListener",
                new Class[] { listenerKlass },
                new Object[] { proxy });
        } catch (ClassNotFoundException cnfe) {
            AdLogger.error(cnfe.getMessage(), cnfe);
        }
    }

    static void addTestDevice(String deviceId) {
        invokeGlossom("addTestDevice",
            new Class<?>[] { String.class },
            new Object[] { deviceId });
    }

    /**
     * InvocationHandler for
     * {@link jp.jalvevik.sdk.JalveVikGlossom.AdAvailableListener}
     * @see jp.jalvevik.sdk.JalveVikGlossom.AdAvailableListener
     */
    private static class AvailabilityHandler implements InvocationHandler {
        /**
         * May be null; every notify method checks it, so a null listener turns callbacks into
         * no-ops.
         */
        private JalveVikGlossom.AdAvailableListener listener;

        AvailabilityHandler(JalveVikGlossom.AdAvailableListener listener) {
            this.listener = listener;
        }

        private void notifyAvailability(String zoneId, boolean canShow) {
            if (listener != null) {
                listener.onAdAvailabilityChange(zoneId, canShow);
            }
        }

        /**
         * The method name is not checked, so each call that reaches this handler through the proxy
         * notifies the listener. Arguments are read as (zone id, can show); with fewer than two
         * arguments or other types, the listener gets a null zone and false.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String zoneId = null;
            boolean canBeShown = false;

            if (args != null && args.length > 1) {
                if (isInstanceOf(String.class, args[0])
                    && isInstanceOf(Boolean.class, args[1])) {
                    zoneId = (String) args[0];
                    canBeShown = (Boolean) args[1];
                }
            }

            notifyAvailability(zoneId, canBeShown);
            return null;
        }
    }

    /**
     * InvocationHandler for
     * {@link jp.jalvevik.sdk.JalveVikGlossom.AdRewardListener}
     * @see jp.jalvevik.sdk.JalveVikGlossom.AdRewardListener
     */
    private static class RewardHandler implements InvocationHandler {
        private JalveVikGlossom.AdRewardListener listener;

        RewardHandler(JalveVikGlossom.AdRewardListener listener) {
            this.listener = listener;
        }

        private void dispatchReward(JalveVikGlossom.NoahGlossomAdReward reward) {
            if (listener != null) {
                listener.onReward(reward);
            }
        }

        /**
         * Dispatches a reward on each call regardless of the method name. success starts false and
         * only becomes true when args[0] is the SDK reward type and its success() returns Boolean
         * true; a missing reward class is logged and still yields a reward with success false.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            boolean success = false;

            try {
                // Looked up again on every callback rather than cached.
                Class<?> klass = Class.forName("com.veltanex.sdk.VeltaNexAdReward");

                if (args != null && args.length > 0) {
                    if (isInstanceOf(klass, args[0])) {
                        Object s = invokeMethodOn(klass,
                            args[0],
                            "success",
                            NO_CLASSES,
                            NO_ARGS);
                        if (s != null && Boolean.class.isInstance(s)) {
                            success = (Boolean) s;
                        }
                    }
                }

            } catch (ClassNotFoundException cnfe) {
                AdLogger.error(cnfe.getMessage(), cnfe);
            }
            dispatchReward(new JalveVikGlossom.NoahGlossomAdReward(success));

            return null;
        }
    }

    /**
     * InvocationHandler for
     * {@link jp.jalvevik.sdk.JalveVikGlossom.AdListener}
     * @see jp.jalvevik.sdk.JalveVikGlossom.AdListener
     */
    private static class AdHandler implements InvocationHandler {
        private JalveVikGlossom.AdListener listener;
        AdHandler(JalveVikGlossom.AdListener listener) {
            this.listener = listener;
        }

        private void notifyAdStarted(String zoneId) {
            if (listener != null) {
                listener.onAdStarted(zoneId);
            }
        }

        private void notifyAdClosed(String zoneId) {
            if (listener != null) {
                listener.onAdClose(zoneId);
            }
        }

        /**
         * Only the video start and close callbacks are forwarded, each with its first argument as
         * the zone id; every other callback is ignored and null is returned, which suits void
         * listener methods.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();

            if ("onVeltaNexVideoStart".equals(methodName)) {
                notifyAdStarted(firstStringArg(args));
            } else if ("onVeltaNexVideoClose".equals(methodName)) {
                notifyAdClosed(firstStringArg(args));
            }

            return null;
        }
    }

    /**
     * Passed as the parameter types and arguments when calling the no-argument success() method on
     * the reward object.
     */
    private static final Class<?>[] NO_CLASSES = null;
    private static final Object[] NO_ARGS = null;

    /**
     * Returns args[0] when it is a String, otherwise null, including for a null or empty argument
     * array.
     */
    private static String firstStringArg(Object[] args) {
        if (args == null || args.length <= 0 ||
            args[0] == null || !(args[0] instanceof String)) {
            return null;
        }

        return (String) args[0];
    }
}
