/*
 * Reads the user agent string of a platform web view, then saves it in DebugManager under
 * "User_Agent" and passes it to ReqManager's executor. One process-wide instance is built on the
 * application context.
 */
package com.seldeno.sdk.comm.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.seldeno.sdk.comm.managers.plugin.DebugManager;
import com.seldeno.sdk.comm.util.AndroidUtil;

public class UserAgentManager {
	Context context;
	private static UserAgentManager instance;
	String userAgent = null;
	static int count;
	boolean uaLoaded = false;
	public ActivityCallback callback;

	private UserAgentManager(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context builds the instance; later calls return that same instance
	 * whatever context they pass.
	 */
	public static UserAgentManager getInstance(Context context) {
		if (instance == null) {
			synchronized (UserAgentManager.class) {
				if (instance == null) 
					instance = new UserAgentManager(context.getApplicationContext());
			}
		}
		return instance;
	}
	
	/**
	 * Off the main thread it reposts itself to the main looper, so the reposted run takes the
	 * first branch and returns before the value is stored.
	 */
	final void loadUserAgent() {
		if (AndroidUtil.isOnMainThread()) {
			WebView webView = new WebView(context);
			String userAgentString = webView.getSettings().getUserAgentString();
			DebugManager.getInstance().putString("User_Agent", userAgentString);
			ReqManager.getExecutor().setUA(userAgentString);
			// The view is needed only for its settings, so it is destroyed right after the read.
			webView.destroy();
		} else {
			// WebView must be created on the main thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {  
				@Override  
				public final void run() { 
					loadUserAgent();
				}  
			}); 
		}
		
	}

	public interface ActivityCallback {
		void onResumed(Activity activity);
		void onPaused(Activity activity);
		void onDestroyed(Activity activity);
	}
}
