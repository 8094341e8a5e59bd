/*
 * Drives the nend video ad SDK entirely through reflection, so the library is needed only at
 * runtime. The create methods construct a rewarded or interstitial video object, start loading it
 * and register a dynamic proxy that implements nend's listener interface. The proxy's handler maps
 * each callback's ad object back to its wrapper through JalveVikNend.findWrapper, looks up that
 * zone's data and forwards to the SDK listener. The returned object is opaque and is passed back
 * into loadAd, showAd and isLoaded. Errors are logged rather than thrown.
 */
package jp.jalvevik.sdk;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jp.jalvevik.sdk.internal.util.AdLogger;

class NendAdsBridge
{
    /**
     * Returns null if the nend class or constructor is missing or construction fails. Once
     * constructed, the object is returned even if loadAd or setAdListener fails, because
     * AdsHelper.invokeMethod only logs those failures.
     */
    static Object createRewardedVideo(Context context, int spotId, String apiKey, JalveVikNend.NendAdsRewardListener listener) {
        Class<?> clsNendAdVideos = null;
        Object nendAdVideoObj = null;
        try {
            clsNendAdVideos = Class.forName("net.nend.android.NendAdRewardedVideo");
            Constructor<?> conAdVideos = clsNendAdVideos.getConstructor(Context.class, int.class, String.class);
            nendAdVideoObj = conAdVideos.newInstance(context, spotId, apiKey);
            // Null parameter types and arguments select the no-argument loadAd.
            invokeMethod(nendAdVideoObj.getClass(), nendAdVideoObj, "loadAd", null, null);

            Class<?> clsNendAdListener = Class.forName("net.nend.android.NendAdRewardedListener");
            InvocationHandler handler = new RewardedVideoHandler(listener);
            // The proxy is built with the listener interface's class loader, so nend accepts it as
            // its own listener type.
            Object proxy = Proxy.newProxyInstance(clsNendAdListener.getClassLoader(), new Class<?>[]{clsNendAdListener}, handler);
            invokeMethod(nendAdVideoObj.getClass(), nendAdVideoObj, "setAdListener", new Class<?>[]{clsNendAdListener}, new Object[]{proxy});
        }
        catch (IllegalAccessException | IllegalArgumentException | NoSuchMethodException | InstantiationException | ClassNotFoundException | InvocationTargetException e) {
            AdLogger.error(e.getMessage(), e);
        }
        return nendAdVideoObj;
    }

    /**
     * Same flow as createRewardedVideo, but it uses nend's interstitial class and the
     * NendAdVideoListener interface.
     */
    static Object createInterstitialVideo(Context context, int spotId, String apiKey, JalveVikNend.NendAdsInterstitialListener listener) {
        Class<?> clsNendAdVideos = null;
        Object nendAdVideoObj = null;
        try {
            clsNendAdVideos = Class.forName("net.nend.android.NendAdInterstitialVideo");
            Constructor<?> conAdVideos = clsNendAdVideos.getConstructor(Context.class, int.class, String.class);
            nendAdVideoObj = conAdVideos.newInstance(context, spotId, apiKey);
            invokeMethod(nendAdVideoObj.getClass(), nendAdVideoObj, "loadAd", null, null);

            Class<?> clsNendAdListener = Class.forName("net.nend.android.NendAdVideoListener");
            InvocationHandler handler = new InterstitialVideoHandler(listener);
            Object proxy = Proxy.newProxyInstance(clsNendAdListener.getClassLoader(), new Class<?>[]{clsNendAdListener}, handler);
            invokeMethod(nendAdVideoObj.getClass(), nendAdVideoObj, "setAdListener", new Class<?>[]{clsNendAdListener}, new Object[] {proxy});
        }
        catch (IllegalAccessException | IllegalArgumentException | NoSuchMethodException | InstantiationException | ClassNotFoundException | InvocationTargetException e) {
            AdLogger.error(e.getMessage(), e);
        }
        return nendAdVideoObj;
    }

    /**
     * The object must be non-null, since getClass is called on it before any reflective call.
     */
    static void loadAd(Object nendAdVideoObj) {
        try {
            invokeMethod(nendAdVideoObj.getClass(), nendAdVideoObj, "loadAd", null, null);
        } catch (IllegalArgumentException e) {
            AdLogger.error(e.getMessage(), e);
        }
    }

    /**
     * The Activity is passed to nend's showAd(Activity).
     */
    static void showAd(Activity activity, Object nendAdVideoObj) {
        try {
            invokeMethod(nendAdVideoObj.getClass(), nendAdVideoObj, "showAd", new Class<?>[]{Activity.class}, new Object[]{activity});
        } catch (IllegalArgumentException e) {
            AdLogger.error(e.getMessage(), e);
        }
    }

    /**
     * Returns false when the call fails, returns null, or returns something other than a Boolean.
     */
    static boolean isLoaded(Object nendAdVideoObj) {
        boolean isLoaded = false;
        try {
            Object loadedObj = invokeMethod(nendAdVideoObj.getClass(), nendAdVideoObj, "isLoaded", null, null);
            if (isInstance(Boolean.class, loadedObj)) {
                isLoaded = (boolean)loadedObj;
            }
        } catch (IllegalArgumentException e) {
            AdLogger.error(e.getMessage(), e);
        }
        return isLoaded;
    }

    private static boolean isInstance(Class<?> clazz, Object checkObj) {
        if (checkObj == null) return false;
        return clazz.isInstance(checkObj);
    }

    /**
     * Delegates to AdsHelper, so failures here are logged and yield null.
     */
    private static Object invokeMethod(Class<?> clazz, Object object, String method, Class<?>[] methodParamType, Object[] methodParam) {
        return AdsHelper.invokeMethod(clazz, object, method, methodParamType, methodParam);
    }

    // Forwards nend rewarded video callbacks to the SDK listener
    private static class RewardedVideoHandler implements InvocationHandler
    {
        /**
         * May be null; each forwarding method checks it before calling.
         */
        private JalveVikNend.NendAdsRewardListener listener;

        RewardedVideoHandler(JalveVikNend.NendAdsRewardListener listener) {
            this.listener = listener;
        }

        private void onLoaded(JalveVikData data) {
            if (listener != null) listener.onLoaded(data);
        }

        private void onRewarded(JalveVikData data) {
            if (listener != null) listener.onRewarded(data);
        }

        private void onShown(JalveVikData data) {
            if (listener != null) listener.onShown(data);
        }

        private void onClosed(JalveVikData data, NendWrapperObj wrapper) {
            if (listener != null) listener.onClosed(data, wrapper);
        }

        private void onFailedToLoad(JalveVikData data, int errCode) {
            if (listener != null) listener.onFailedToLoad(data, errCode);
        }

        /**
         * The first callback argument is taken as the nend ad object and used to find its wrapper.
         * When there are no arguments or no wrapper is registered, the callback is dropped and
         * null is returned.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            String methodName = method.getName();
            Object nendObj = (args != null && (args.length > 0 && args[0] != null)) ? args[0] : null;
            NendWrapperObj wrapper = JalveVikNend.findWrapper(nendObj);
            if (wrapper == null) {
                return null;
            }

            // Zone data is looked up again on every callback, using the NEND lookup type.
            JalveVikData data = AdsHelper.getDataForZone(wrapper.zoneId, JalveVikDataManager.ZoneIdMethodType.NEND);
            switch (methodName) {
                case "onLoaded": {
                    onLoaded(data);
                    break;
                }
                case "onRewarded": {
                    onRewarded(data);
                    break;
                }
                case "onShown": {
                    onShown(data);
                    break;
                }
                case "onClosed": {
                    onClosed(data, wrapper);
                    break;
                }
                case "onFailedToLoad": {
                    // The error code is read from the second argument, and a null there yields 0.
                    int errCode = (args != null && (args.length > 0 && args[1] != null)) ? (int)args[1] : 0;
                    onFailedToLoad(data, errCode);
                    break;
                }
            }
            return null;
        }
    }

    // Forwards nend interstitial video callbacks to the SDK listener
    private static class InterstitialVideoHandler implements InvocationHandler
    {
        private JalveVikNend.NendAdsInterstitialListener listener;

        InterstitialVideoHandler(JalveVikNend.NendAdsInterstitialListener listener) {
            this.listener = listener;
        }

        private void onLoaded(JalveVikData data) {
            if (listener != null) listener.onLoaded(data);
        }

        private void onShown(JalveVikData data) {
            if (listener != null) listener.onShown(data);
        }

        private void onClosed(JalveVikData data, NendWrapperObj wrapper) {
            if (listener != null) listener.onClosed(data, wrapper);
        }

        private void onFailedToLoad(JalveVikData data, int errCode) {
            if (listener != null) listener.onFailedToLoad(data, errCode);
        }

        /**
         * Mirrors RewardedVideoHandler.invoke, but the interstitial listener has no onRewarded
         * case.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            String methodName = method.getName();
            Object nendObj = (args != null && (args.length > 0 && args[0] != null)) ? args[0] : null;
            NendWrapperObj wrapper = JalveVikNend.findWrapper(nendObj);
            if (wrapper == null) {
                return null;
            }

            // Zone data is looked up again on every callback, using the NEND lookup type.
            JalveVikData data = AdsHelper.getDataForZone(wrapper.zoneId, JalveVikDataManager.ZoneIdMethodType.NEND);
            switch (methodName) {
                case "onLoaded": {
                    onLoaded(data);
                    break;
                }
                case "onShown": {
                    onShown(data);
                    break;
                }
                case "onClosed": {
                    onClosed(data, wrapper);
                    break;
                }
                case "onFailedToLoad": {
                    // The error code is read from the second argument, and a null there yields 0.
                    int errCode = (args != null && (args.length > 0 && args[1] != null)) ? (int)args[1] : 0;
                    onFailedToLoad(data, errCode);
                    break;
                }
            }
            return null;
        }
    }

    /**
     * Checks only whether the rewarded video class can be loaded; the interstitial class is not
     * checked.
     */
    static boolean isNendAvailable() {
        try {
            Class.forName("net.nend.android.NendAdRewardedVideo");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
