/*
 * Gathers app, device, network, screen and optional location details into ad request objects, and
 * builds the HTML page for an image creative with impression and click tracking. One instance per
 * process caches system services behind soft references, along with the screen metrics, the
 * permission results and a user agent string. The request builders rerun init when a cached
 * reference has been cleared. The user agent comes from DebugManager when stored, or else from a
 * web view made by createWebView. A video request is built once and reused, with only its ad id
 * changed on later calls.
 */
package com.seldeno.sdk.comm.managers.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.seldeno.sdk.comm.models.Mode;
import com.seldeno.sdk.comm.models.bean.ADSize;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.models.bean.AdsRequest;
import com.seldeno.sdk.comm.models.bean.App;
import com.seldeno.sdk.comm.models.bean.Device;
import com.seldeno.sdk.comm.models.bean.Geo;
import com.seldeno.sdk.comm.models.bean.VideoAdsRequest;
import com.seldeno.sdk.comm.util.AndroidUtil;
import com.seldeno.sdk.comm.util.DeviceInfo;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Arrays;

public class DeviceRequestBuilder {
	/**
	 * These soft references may be cleared by the collector, so the builders check get() and call
	 * init again to refill them.
	 */
	private SoftReference<LocationManager> locationManagerRef;
	private SoftReference<TelephonyManager> telephonyManagerRef;
	public Mode mode;
	private SoftReference<WindowManager> windowManagerRef;
	/**
	 * Refilled only when the window manager reference is recreated. It supplies pw, ph and
	 * density.
	 */
	private DisplayMetrics displayMetrics;
	private SoftReference<DeviceInfo> deviceInfoRef;
	private String baseUrl;
	/**
	 * Once built, this cached request is returned on every later call.
	 */
	private VideoAdsRequest videoAdsRequest;
	private static volatile DeviceRequestBuilder instance;
	private String userAgent = null;
	/**
	 * The permission results are read in init, so a permission granted later is seen only after
	 * init runs again.
	 */
	private int phoneStatePermission;
	private int fineLocationPermission;
	private int coarseLocationPermission;

	private DeviceRequestBuilder(Context context) {
		init(context);
	}

	/**
	 * Only the first caller's context is used to build the instance.
	 */
	public static DeviceRequestBuilder getInstance(Context applicationContext) {
		if (instance == null) {
			synchronized (DeviceRequestBuilder.class) {
				if (instance == null) 
					instance = new DeviceRequestBuilder(applicationContext);
			}
		}
		return instance;
	}

	/**
	 * Can run more than once. Each service is fetched again only when its reference is missing or
	 * cleared.
	 */
	private void init(Context context) {
		if(Log.isLoggable("agg_sdk", Log.DEBUG))
			LogUtil.d("Other SDK Version:1.7.0");
		userAgent = DebugManager.getInstance().getString("User_Agent", null);
		// 初始化电话状态
		phoneStatePermission = context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
		fineLocationPermission = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
		coarseLocationPermission = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		// The location manager is fetched only with fine or coarse permission, so without either
		// permission the reference stays null.
		if ((locationManagerRef == null || locationManagerRef.get() == null) && (fineLocationPermission == PackageManager.PERMISSION_GRANTED || coarseLocationPermission == PackageManager.PERMISSION_GRANTED)) 
				locationManagerRef = new SoftReference<LocationManager>((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		if (telephonyManagerRef == null || telephonyManagerRef.get() == null) 
			telephonyManagerRef = new SoftReference<TelephonyManager>((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		if (windowManagerRef == null || windowManagerRef.get() == null) {
			windowManagerRef = new SoftReference<WindowManager>((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
			displayMetrics = new DisplayMetrics();
			windowManagerRef.get().getDefaultDisplay().getMetrics(displayMetrics);
		}
		if (deviceInfoRef == null || deviceInfoRef.get() == null)
			deviceInfoRef = new SoftReference<DeviceInfo>(new DeviceInfo());
		baseUrl = "http://sdk.ads.example/sdk";
		// 初始化User Agent
		if (userAgent == null) {
			WebView webView = createWebView(context);
			// off the main thread the web view is made, and destroyed, later on the main thread
			if (webView != null)
				webView.destroy();
		}
	}

	/**
	 * On the main thread it returns a configured view and sets userAgent from its settings.
	 * Elsewhere it sets the default agent, posts the build to the main looper and returns null at
	 * once, because the array slot is filled only when the post runs.
	 */
	public final WebView createWebView(final Context context) { 
		// A one-element array lets the anonymous Runnable store the view, since captured locals
		// must be effectively final.
		final WebView[] webViews = new WebView[1] ;
		if (AndroidUtil.isOnMainThread()){
			webViews[0] = new WebView(context);
			WebSettings webSettings = webViews[0].getSettings();  
			// 设置WebView属性，能够执行JavaScript脚本  
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAppCacheEnabled(false);
			webSettings.setUseWideViewPort(true); 
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			userAgent = webSettings.getUserAgentString();
			webViews[0].setBackgroundColor(Color.TRANSPARENT);
			webViews[0].setVerticalScrollBarEnabled(false);  
			webViews[0].setHorizontalScrollBarEnabled(false); 
		} else {
			// a web view needs the main thread: the default user agent serves until it runs
			userAgent = WebSettings.getDefaultUserAgent(context);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					webViews[0] = new WebView(context);
					WebSettings webSettings = webViews[0].getSettings();  
					// 设置WebView属性，能够执行JavaScript脚本  
					webSettings.setJavaScriptEnabled(true);
					webSettings.setAppCacheEnabled(false);
					webSettings.setUseWideViewPort(true); 
					webSettings.setLoadWithOverviewMode(true);
					webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
					webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
					// Runs later on the main thread and overwrites the default agent that was set
					// before posting.
					userAgent = webSettings.getUserAgentString();
					webViews[0].setBackgroundColor(Color.TRANSPARENT);
					webViews[0].setVerticalScrollBarEnabled(false);  
					webViews[0].setHorizontalScrollBarEnabled(false); 
					webViews[0].destroy();
				}
			});
		}
		return webViews[0];
	} 

	/**
	 * Returns null when the impression or click tracking list is empty, or when the click or image
	 * URL is missing. Otherwise it returns a page with a full-size linked image, hidden impression
	 * pixels and a loadAdClick script that appends one pixel per click tracker on tap.
	 */
	public static String buildHtmlCreative(Context context, AdEntity adEntity) {
		String[] imgtracking = adEntity.getImgtracking();
		String[] thclkurl = adEntity.getThclkurl();
		// The deep link is used only when it is non-empty, AndroidUtil accepts it as a deep link
		// and some app can handle a VIEW intent for it. Otherwise the click URL is used.
		String clickUrl = !TextUtils.isEmpty(adEntity.getDeeplink()) && AndroidUtil.isDeepLink(adEntity.getDeeplink()) && AndroidUtil.deviceCanHandleIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(adEntity.getDeeplink()))) ? adEntity.getDeeplink() : adEntity.getClickurl();
		String imageUrl = adEntity.getImgurl();

		if (imgtracking == null || imgtracking.length == 0) {
			Log.e("agg_sdk", "imgtracking is null");
			return null;
		}
		if (thclkurl == null || thclkurl.length == 0) {
			Log.e("agg_sdk", "clktracking is null");
			return null;
		}
		if (clickUrl == null) {
			Log.e("agg_sdk", "clickUrl is null");
			return null;
		}
		if (imageUrl == null) {
			Log.e("agg_sdk", "imageUrl is null");
			return null;
		}

		String html = null;

		try {
			StringBuffer buffer = new StringBuffer("<!DOCTYPE HTML><meta charset='utf-8'><style type='text/css'>" +
					"html,body{ width:100%; height:100%;}" +
					"* { padding: 0px; margin: 0px;}" +
					"a:link{ text-decoration: none;}" +
					"</style>");  

			// In MessageFormat, '"' quotes a literal double quote, so each argument comes out
			// wrapped in double quotes, as in href="URL".
			MessageFormat messageFormat = new MessageFormat("<a href='\"'{0}'\"' onclick=\"loadAdClick();return true;\">" +
					"<img width=\"100%\" height=\"100%\" src='\"'{1}'\"'>" +
					"</a>");
		// The URLs are HTML-encoded because they are placed inside attribute values.
		buffer.append(messageFormat.format(
				new Object[] {TextUtils.htmlEncode(clickUrl),TextUtils.htmlEncode(imageUrl)}
				));
		// Only non-empty entries starting with "http" are kept. A null entry throws inside the
		// try, so the method logs the error and returns null.
		for (String trackingUrl : imgtracking) {
			if (!trackingUrl.equals("") && trackingUrl.startsWith("http")) {
				// Single quotes are MessageFormat quoting, so the output reads width=0 height=0
				// and style=display:none with no quotes, while the URL stays in double quotes.
				messageFormat = new MessageFormat("<img width='0' height='0' src=\"{0}\" style='display:none' />");
				buffer.append(messageFormat.format(
						new Object[] {TextUtils.htmlEncode(trackingUrl)}
						));
			}
		}
		buffer.append(
				"<script type='text/javascript'>" +
						"function appendPingImg(aUrl) {" +
						"var x1 = document.createElement('img');" +
						"x1.width = '1';" +
						"x1.height = '1';" +
						"x1.src = aUrl;" +
						"document.body.appendChild(x1);" +
						"}" +
						"function loadAdClick() {");
		for (String clickTrackingUrl : thclkurl) {
			if (!clickTrackingUrl.equals("") && clickTrackingUrl.startsWith("http")) {
				messageFormat = new MessageFormat("appendPingImg(\"{0}\");");
				// Click trackers land inside a JavaScript string literal, so they go through
				// escapeJsString rather than HTML encoding.
				buffer.append(messageFormat.format(
						new Object[] {escapeJsString(clickTrackingUrl)}
						));
			}
		}
		
		buffer.append("}</script>");

		html = buffer.toString();
		} catch (Exception ex) {
			// Any exception leaves html null, so callers get null just as for missing inputs.
			LogUtil.e("html dom generation failed" + ex);
		}
		return html;
	}

	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\\' || ch == '"' || ch == '\'' || ch == '<' || ch == '>' || ch == '&'
					|| ch < 0x20 || ch == 0x2028 || ch == 0x2029) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}


	/*
	 * AdRequest 广告参数
	 */
	public final AdsRequest buildAdsRequest(Context context, String adId,String ipAddress,String adType,ADSize adSize, boolean sendLocation) {
		AdsRequest adsRequest = new AdsRequest();
		App app = new App();
		Device device = new Device();
		Geo geo = new Geo();
		app.setAds_id(adId);
		app.setAds_width(adSize.getWidth());
		app.setAds_height(adSize.getHeight());
		app.setAdtype(adType);
		app.setApp_pkgname(context.getPackageName());
		// 设置App版本
		try {
			app.setApp_ver(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName); 
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("Package Name Not Found:" + e);
			e.printStackTrace();
		}
		// App名称
		if(deviceInfoRef.get() == null)
			init(context);
		app.setApp_name(deviceInfoRef.get().getUrlEncodedAppLabel(context.getPackageName(), context)); 
		device.setOs("0");// 操作系统 0:Android;1:IOS
		device.setAnid(deviceInfoRef.get().getDeviceId(context));
		device.setOs_ver(android.os.Build.VERSION.RELEASE);
		if(telephonyManagerRef.get() == null)
			init(context);
		device.setCarrier(deviceInfoRef.get().getSimOperatorCode(telephonyManagerRef.get()));// 电话公司
		device.setIp(ipAddress); 
		device.setMac(deviceInfoRef.get().getWifiMacAddress(context));
		device.setConn(deviceInfoRef.get().getNetworkTypeCode(context,telephonyManagerRef.get())); 
		device.setManu(android.os.Build.MANUFACTURER.toLowerCase()); 
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"adx", Activity.MODE_PRIVATE);
		// Read from the private "adx" preferences and split on commas, so "a.b,c.d" gives [a.b,
		// c.d]. A null or empty value leaves checkapps unset.
		String matchPkg = sharedPreferences.getString("matchPkg", null);
		LogUtil.d("matchPkg is: " + matchPkg);
		if(!StringUtil.isEmpty(matchPkg)){
			device.setCheckapps(Arrays.asList(matchPkg.split(",")));
		}
		try {
			device.setModel(URLEncoder.encode(android.os.Build.MODEL,"utf-8"));
			device.setUa(URLEncoder.encode(userAgent,"utf-8"));
		} catch (UnsupportedEncodingException e) {
			LogUtil.e("Unable to format ua/brand/model ,UnsupportedEncodingException: " + e);
		} 
		device.setImei(deviceInfoRef.get().getImei(context));
		// needs the phone-state permission, and from Android 10 is refused to ordinary apps
		if (phoneStatePermission == PackageManager.PERMISSION_GRANTED && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P)
			device.setImsi(telephonyManagerRef.get().getSubscriberId()); 
		// Screen size and density come from the metrics read when the window manager was last
		// fetched.
		device.setPw(String.valueOf(displayMetrics.widthPixels));
		device.setPh(String.valueOf(displayMetrics.heightPixels));
		device.setDensity(String.valueOf(displayMetrics.density)); 
		// 若获得地理位置权限，则发送地理位置
		Location location = null;
		if(sendLocation){
			// init runs again only when the reference was never created. After that, a null
			// manager means neither location permission was held when init ran.
			if(locationManagerRef == null)
				init(context);
			LocationManager locationManager = locationManagerRef == null ? null : locationManagerRef.get();
			// GPS is tried first, with fine permission and the GPS provider enabled. The network
			// provider is used only when that test fails and coarse permission is held with
			// network enabled.
			if(locationManager != null)
					if(fineLocationPermission == PackageManager.PERMISSION_GRANTED && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
						location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					else if(coarseLocationPermission == PackageManager.PERMISSION_GRANTED && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			if(Log.isLoggable("agg_sdk", Log.DEBUG))
				Log.d("agg_sdk", "location is longitude: " + location.getLongitude() + ", latitude: " + location.getLatitude());
			geo.setLon(location.getLongitude());
			geo.setLat(location.getLatitude());
			device.setGeo(geo); 
		}
		// Language and country are fixed values, not read from the device locale.
		device.setLan("zh");
		device.setCountry("CN");
		// 请求
		adsRequest.setApp(app);
		adsRequest.setDevice(device); 
		adsRequest.setSdk_ver("1.7.0");
		return adsRequest;
	}

	/*
	 * VideoAdRequest 广告参数
	 */
	public final synchronized VideoAdsRequest buildVideoAdsRequest(Context context ,String adId) {
		if(videoAdsRequest != null){
			videoAdsRequest.setAdid(adId);
			return videoAdsRequest;
		}
		videoAdsRequest = new VideoAdsRequest();
		if(deviceInfoRef.get() == null)
			init(context);
		videoAdsRequest.setConn(deviceInfoRef.get().getNetworkTypeCode(context,telephonyManagerRef.get()));
		// The steps run in order, so an exception skips the rest of the block. For example, a
		// missing package leaves appv unset while the encoded fields are already set.
		try {
			videoAdsRequest.setAppname(
				URLEncoder.encode(deviceInfoRef.get().getUrlEncodedAppLabel(context.getPackageName(), context), "utf-8")
				);
			videoAdsRequest.setModel(URLEncoder.encode(android.os.Build.MODEL,"utf-8"));
			videoAdsRequest.setUa(URLEncoder.encode(userAgent,"utf-8"));
			videoAdsRequest.setAppv(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		videoAdsRequest.setUuid(deviceInfoRef.get().getImei(context));
		videoAdsRequest.setMac(deviceInfoRef.get().getWifiMacAddress(context));
		videoAdsRequest.setDevicetype(1);
		videoAdsRequest.setAdid(adId);
		videoAdsRequest.setOsv(android.os.Build.VERSION.RELEASE);
		videoAdsRequest.setBrand(android.os.Build.BRAND);
		// Height and width come from DeviceInfo, while pw and ph below come from the cached
		// metrics.
		videoAdsRequest.setHeight(deviceInfoRef.get().getScreenHeight(context));
		videoAdsRequest.setWidth(deviceInfoRef.get().getScreenWidth(context));
		// Fixed codes; os "0" matches the Android code used in buildAdsRequest.
		videoAdsRequest.setAdtype("5");
		videoAdsRequest.setOs("0");
		videoAdsRequest.setDensity(displayMetrics.density);
		videoAdsRequest.setAnid(deviceInfoRef.get().getDeviceId(context));
		// The IP is sent as an empty string, unlike buildAdsRequest, which takes it from its
		// caller.
		videoAdsRequest.setIp("");
		videoAdsRequest.setCarrier(deviceInfoRef.get().getSimOperatorCode(telephonyManagerRef.get()));// 电话公司
		videoAdsRequest.setPkgname(context.getPackageName());
		videoAdsRequest.setOrientation(0);
		videoAdsRequest.setPw(displayMetrics.widthPixels);
		videoAdsRequest.setPh(displayMetrics.heightPixels);
		return videoAdsRequest;
	}

}
