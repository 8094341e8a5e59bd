/*
 * Supplies the device identifier sent as uid. getUidType chooses once per instance between the
 * Google advertising ID and the Android ID, based on the manufacturer. Either ID is AES-encrypted
 * with a fixed key and encoded before use. The advertising ID is fetched by reflection only when a
 * caller passes doFetch=true, and is then cached in the singleton.
 */
package jp.jalvevik.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.jalvevik.sdk.internal.util.AdLogger;
import jp.jalvevik.sdk.internal.util.Crypto;
import jp.jalvevik.sdk.internal.util.Encoder;

class DeviceIdProvider {
	private Context context = null;
	/**
	 * The singleton keeps the Context from the first call; contexts passed later are ignored.
	 */
	private static DeviceIdProvider instance = null;
	private String cachedAdvertisingId = null;
    private int uidType = 0; //0:UID取得が未だ 1:Advertising ID 2:Android ID 

	private DeviceIdProvider(Context context) {
		this.context = context;
	}

	public static synchronized DeviceIdProvider getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceIdProvider(context);
		}
		return instance;
	}
	
	/**
	 * Returns null when any crypto step fails, so both ID paths can yield null.
	 */
	private static String encryptUid(byte[] uid, byte[] key) {
		String encrypted = null;
		try {
			Crypto crypto = Crypto.getInstance("AES/ECB/PKCS5Padding");
			byte[] cipher = crypto.encrypt(uid, key);
	        encrypted = Encoder.encode(cipher);
		}
		catch (NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | InvalidKeyException | BadPaddingException | NoSuchAlgorithmException e) {
		    AdLogger.error(e.getMessage(), e);
		}
		return encrypted;
	}

	/**
	 * Decided lazily and cached: Amazon devices use the Android ID, and all others use the
	 * advertising ID. The result is logged on every call.
	 */
	public int getUidType() {
		if (uidType == 0) {
			if (Build.MANUFACTURER.equals("Amazon")) { //FireOSの場合
			    uidType = 2; //Android ID
			} else {
                uidType = 1; //Advertising ID
			}
		}

		AdLogger.debug("UID Type: " + uidType);
        return uidType;
	}

	/**
	 * On the advertising path a missing ID becomes "". On the Android ID path the result can still
	 * be null if ANDROID_ID is unavailable or encryption fails.
	 */
	public String getUid(boolean doFetch) {
	    String uid = null;
	    switch (getUidType()) {
            case 1: //Advertising ID
                uid = getCachedAdvertisingUid(doFetch);
                if (uid == null) uid = "";
                break;
	        case 2: //Android ID
                uid = getAndroidIdUid();
                break;
        }

        return uid;
    }

	public String getAndroidIdUid() {
		String uid = null;
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId != null) {
			byte[] key = "YOUR_AES_KEY_16B".getBytes();
	       	uid = DeviceIdProvider.encryptUid(androidId.getBytes(), key);
		}
		return uid;
	}

	/**
	 * Returns null when the type is not the advertising ID, when nothing is cached and doFetch is
	 * false, or when the fetch fails. A failure is not cached, so a later doFetch call tries
	 * again.
	 */
	public String getCachedAdvertisingUid(boolean doFetch) {
		if (getUidType() != 1) return null;

		if (cachedAdvertisingId == null) {
			if (doFetch) {
				String adId = fetchAdvertisingId();
				if (adId == null) return null;
				cachedAdvertisingId = adId;
			} else {
				return null;
			}
		}

		return cachedAdvertisingId;
	}

	/**
	 * Reflection lets the SDK run without a compile-time Play services dependency. Google's
	 * getAdvertisingIdInfo blocks, so callers passing doFetch=true should be off the main thread.
	 */
	private String fetchAdvertisingId() {
	    String advertisingId = null;
		try {
	        Class<?> clsAdvertising = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
	        Method method = clsAdvertising.getMethod("getAdvertisingIdInfo", new Class<?>[]{ Context.class });
	        Object adInfo = method.invoke(null, context);
	        method = adInfo.getClass().getMethod("getId", new Class<?>[]{});
	        Object stringUid = method.invoke(adInfo, new Object[]{});
	        // A null or non-String ID leaves the result null.
	        if (stringUid != null && stringUid instanceof String) {
                byte[] key = "YOUR_AES_KEY_16B".getBytes();
                advertisingId = encryptUid(((String)stringUid).getBytes(), key);
	        }
	    } catch (ClassNotFoundException ce) {
	    	AdLogger.warn("Google Play Services SDK not found!");
        } catch (NoSuchMethodException se) {
            AdLogger.error("failed to getting advertising id", se);
	    } catch (IllegalAccessException ae) {
	        AdLogger.error("failed to getting advertising id", ae);
	    } catch (InvocationTargetException te) {
            AdLogger.error("failed to getting advertising id", te);
		}

		return advertisingId;
	}
}
