/*
 * Builds and sends signed GET requests to the ad server's four video-ad endpoints. Each request
 * starts from buildBaseParams, which gathers OAuth fields plus app, language and time-zone data
 * into a key-sorted map. The endpoint method then adds its own fields, and createSignature
 * computes an HMAC-SHA1 over the method, URL and query string. buildSignedRequest finally attaches
 * the User-Agent, the optional test-mode header and the signature, then executes. Configuration
 * lives in static fields set by init, the setters and the private constructor, so the consumer key
 * and secret must be supplied through init or the setters before any request.
 */
package jp.jalvevik.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.webkit.WebView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import jp.jalvevik.sdk.internal.http.HttpResponse;
import jp.jalvevik.sdk.internal.http.RequestBuilder;
import jp.jalvevik.sdk.internal.http.RequestFactory;
import jp.jalvevik.sdk.internal.util.AdLogger;
import jp.jalvevik.sdk.internal.util.Crypto;

class AdRequestClient
{
	/**
	 * Can be overridden with the "jalvevik.base_url" system property. It is used both for the
	 * request URL and inside the signature base string, so the two always match.
	 */
	private static String baseUrl = System.getProperty("jalvevik.base_url", "https://ads.example/api.php");
	private static int sdkType;
	private static String oauthConsumerKey;
	private static String oauthConsumerSecret;
	private static String deviceModel;
	private static String osVersion;
	private static String appVersion;
	/**
	 * Captured once in the constructor and sent as the User-Agent header on every request.
	 */
	private String userAgent = null;
	private static Context context;
	/**
	 * Only one instance is ever created; init and getInstance both create it lazily under the
	 * class lock.
	 */
	private static AdRequestClient instance = null;

	/**
	 * The key, secret and SDK type are stored only by the call that creates the instance. A later
	 * init, or an init after getInstance already created it, returns the existing instance and
	 * ignores these arguments; use the setters instead.
	 */
	public static synchronized AdRequestClient init(Context context, String consumerKey, String consumerSecret, int sdkType) {
		if (instance == null) {
			instance = new AdRequestClient(context);
			oauthConsumerKey = consumerKey;
			oauthConsumerSecret = consumerSecret;
			AdRequestClient.sdkType = sdkType;
		}
		return instance;
	}

	public static synchronized AdRequestClient getInstance(Context context) {
		if (instance == null) {
			instance = new AdRequestClient(context);
		}
		return instance;
	}

	/**
	 * Fills the shared static device and app fields that every request reads.
	 */
	private AdRequestClient(Context context) {
		AdRequestClient.context = context;
		deviceModel = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;
		//android.webkit.WebViewのデフォルトのUAを取得する
		userAgent = getWebViewUserAgent(context);

		// app_ver falls back to "0" when versionName is null or empty or the package lookup fails,
		// so it is never null.
		try
		{
			String packageName = context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			appVersion = packageInfo.versionName;
			if (appVersion == null || appVersion.isEmpty())
			{
				appVersion = "0";
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			AdLogger.error(e.getMessage(), e);
			appVersion = "0";
		}
	}

	/**
	 * Joins the entries as key=value separated by '&', in the map's own iteration order. Values
	 * are encoded with AdsHelper.urlEncode, but keys are not, and a null value is sent empty. For
	 * example, {a="x y", b=null} gives "a=x%20y&b=", and an empty map gives "". Callers pass a
	 * TreeMap, so keys come out sorted, which the signature depends on.
	 */
	public static String buildQueryString(Map<String, String> params) throws UnsupportedEncodingException
	{
		String query = "";
		for (Map.Entry<String, String> param : params.entrySet())
		{
			String value = param.getValue() == null ? "" : param.getValue();
			// Only the first pair is written without a leading '&'.
			if (query.equals(""))
			{
				query = query+param.getKey()+"="+AdsHelper.urlEncode(value);
			}
			else
			{
				query = query+"&"+param.getKey()+"="+AdsHelper.urlEncode(value);
			}
		}
		return query;
	}

	/**
	 * The setters overwrite static state, so they affect every later request from any caller.
	 */
	public void setOauthConsumerKey(String consumerKey) {
		oauthConsumerKey = consumerKey;
	}

	public void setOauthConsumerSecret(String consumerSecret) {
		oauthConsumerSecret = consumerSecret;
	}

	public void setSdkType(int sdkType) {
		AdRequestClient.sdkType = sdkType;
	}

	/**
	 * Passes getUid(false), so no advertising-ID fetch happens here. The uid is "" until a fetch
	 * has cached it, and a null uid is also sent as "".
	 */
	public HttpResponse requestIndex() throws PackageManager.NameNotFoundException, NoSuchAlgorithmException, IOException, InvalidKeyException
	{
		Map<String, String> params = buildBaseParams();

		String uid = DeviceIdProvider.getInstance(context).getUid(false);
		params.put("uid", uid != null ? uid : "");
		params.put("oauth_consumer_key", oauthConsumerKey);

		String signature = createSignature("/videoads/index", params);
		return buildSignedRequest(baseUrl + "/videoads/index", params, signature);
	}

	/**
	 * The only request that calls getUid(true), which may fetch and cache the advertising ID that
	 * the other requests then reuse. It also reports the SDK variant, device model and OS version.
	 */
	public HttpResponse requestCheckDevice()
		throws NoSuchAlgorithmException, IOException, InvalidKeyException
	{
		Map<String, String> params = buildBaseParams();

		String uid = DeviceIdProvider.getInstance(context).getUid(true);
		params.put("uid", uid);
		// Sends "android-unity" when sdkType equals JalveVik.TYPE_UNITY, otherwise "android".
		if (sdkType == JalveVik.TYPE_UNITY) {
			params.put("support_sdk", "android-unity");
		} else {
			params.put("support_sdk", "android");
		}
		params.put("device", deviceModel);
		params.put("os_ver", osVersion);
		params.put("oauth_consumer_key", oauthConsumerKey);

		String signature = createSignature("/videoads/checkdevice", params);
		return buildSignedRequest(baseUrl + "/videoads/checkdevice", params, signature);
	}

	/**
	 * Reports that an ad network had no ad for a media and zone, along with the network's error
	 * message.
	 */
	public HttpResponse requestNoStock(JalveVikDataManager.AdNetType adNetType, String mediaId, String zoneId, String errMessage)
	    throws NoSuchAlgorithmException, IOException, InvalidKeyException
	{
		Map<String, String> params = buildBaseParams();

		params.put("uid", DeviceIdProvider.getInstance(context).getUid(false));
		params.put("oauth_consumer_key", oauthConsumerKey);
		params.put("video_adnet_key", adNetType.getKey());
		params.put("media_id", mediaId);
		params.put("zone_id", zoneId);
		params.put("err_msg", errMessage);

		String signature = createSignature("/videoads/nostock", params);
		return buildSignedRequest(baseUrl + "/videoads/nostock", params, signature);
	}

	/**
	 * Reports that a video finished playing for the given network, media and zone.
	 */
	public HttpResponse requestPlayEnd(JalveVikDataManager.AdNetType adNetType, String mediaId, String zoneId)
	    throws NoSuchAlgorithmException, IOException, InvalidKeyException
	{
		Map<String, String> params = buildBaseParams();

		params.put("uid", DeviceIdProvider.getInstance(context).getUid(false));
		params.put("oauth_consumer_key", oauthConsumerKey);
		params.put("video_adnet_key", adNetType.getKey());
		params.put("media_id", mediaId);
		params.put("zone_id", zoneId);

		String signature = createSignature("/videoads/playend", params);
		return buildSignedRequest(baseUrl + "/videoads/playend", params, signature);
	}

	/**
	 * A fresh map is built for each call, so every request gets its own timestamp and nonce.
	 */
	private static Map<String, String> buildBaseParams()
	{
		String lang = Locale.getDefault().getLanguage();
		lang = lang == null ? "" : lang;
		String timeZone = TimeZone.getDefault().getID();
		timeZone = timeZone != null ? timeZone : "";

		// TreeMap keeps keys in alphabetical order, which gives a stable query string for signing.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("oauth_consumer_key", oauthConsumerKey);
		params.put("oauth_signature_method", "HMAC-SHA1");
		// The timestamp is in seconds, for example 1700000000123 ms / 1000 = 1700000000.
		params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("oauth_nonce", String.valueOf(UUID.randomUUID()));
		params.put("oauth_version", "1.0");
		params.put("ver", JalveVik.VERSION);
		params.put("app_ver", appVersion);
		params.put("lang", lang);
		params.put("timezone", timeZone);

		return params;
	}

	/**
	 * Builds the OAuth 1.0 base string "GET&enc(url)&enc(query)". Because the query values are
	 * already encoded once, they are encoded a second time here. The key is the consumer secret
	 * plus "&", with an empty token secret. The result is Base64 of the HMAC-SHA1, with no line
	 * breaks. The params passed in must be exactly the map that is sent, and must not yet contain
	 * oauth_signature.
	 */
	private static String createSignature(String method, Map<String, String> params)
	    throws NoSuchAlgorithmException, UnsupportedEncodingException, InvalidKeyException {
		String encodedUrl = AdsHelper.urlEncode(baseUrl + method);
		String encodedParam = AdsHelper.urlEncode(buildQueryString(params));
		String base = "GET" + "&" + encodedUrl + "&" + encodedParam;
		String key = oauthConsumerSecret + "&";

		byte[] signature = Crypto.hmac("HmacSHA1", base.getBytes(), key.getBytes());
		return Base64.encodeToString(signature, Base64.NO_WRAP);
	}

	/**
	 * The signature is added after params, so it is not part of what was signed. The method is
	 * fixed to GET to match the "GET" in the base string.
	 */
	private HttpResponse buildSignedRequest(String url, Map<String, String> params, String signature) throws IOException {
		RequestBuilder builder = RequestFactory.create(url);

		setUserAgent(builder, userAgent);
		setTestMode(builder, JalveVik.isTestDevice());

		builder.setMethod("GET");
		builder.addParams(params);
		builder.addParam("oauth_signature", signature);

		return builder.execute();
	}

	private static void setUserAgent(RequestBuilder builder, String ua) {
		builder.addHeader("User-Agent", ua);
	}

	private static void setTestMode(RequestBuilder builder, boolean isTest) {
		if (isTest) {
			// The header is sent only for test devices and is left out entirely otherwise.
			builder.addHeader("VIDEOADS-TESTMODE", "1");
		}
	}

	/**
	 * Creates a throwaway WebView only to read its default user agent string.
	 */
	public static String getWebViewUserAgent(Context context) {
        return new WebView(context).getSettings().getUserAgentString();
    }
}
