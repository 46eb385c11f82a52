/*
 * Base for ad network adapters: each subclass registers its class in ChannelManager's
 * channelClasses under its networkType(), and handleOne later looks up a ration's ad type there,
 * builds an instance through the public no-arg constructor, binds it to the ad view and ration,
 * and calls handle(). The adapter holds the view only through a SoftReference, so code that reads
 * it checks for a cleared reference or a missing activity. Shared helpers report view, fill and
 * click events with a background request, run a 20-second request timer, and record success or
 * failure through ReqManager.
 */
package com.seldeno.sdk.comm.adapters;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ChannelManager;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.util.SharedPrefsUtil;
import com.seldeno.sdk.comm.util.StringUtil;
import com.seldeno.sdk.comm.view.BaseAdView;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;

/** A base class providing the abstract interface and generic functionality subclassed by all other
 * network ad adapters.
 */
public abstract class AdNetworkAdapter {
	/**
	 * A soft reference keeps the adapter from holding the ad view alive, so get() may return null
	 * once the view has been reclaimed.
	 */
	public SoftReference<BaseAdView> adsLayoutReference;
	public Ration ration;
	/**
	 * There is one timer per adapter, and startTimer replaces any earlier one, so at most one
	 * timeout is pending.
	 */
	private Timer reqTimeListenerTimer;
	private String tempUrl;

	/**
	 * getNetworkAdapter creates adapters with getConstructor().newInstance(), so each subclass
	 * needs a public no-arg constructor.
	 */
	public AdNetworkAdapter() {

	}

	/*
	 * Starts the ad request for this adapter's ration.
	 */
	public abstract void handle();

	/*
	 * Hooks for releasing resources held by an adapter.
	 */
	public static void onRelease() {
	}

	public void clean() {
	}

	/**
	 * Delegates to click, so subclasses change click behaviour by overriding click rather than
	 * this method.
	 */
	public void onClickAd(int configType) {
		click(configType);
	}

	public abstract void initAdapter(BaseAdView adView, Ration ration);

	public void click(int configType) {
	}

	public void requestTimeOut() {
	}

	/*
	 * 这个方法是要在各个网络适配器上进行重写
	 */
	protected abstract int networkType();

	/*
	 * 以网络类型为键，把当前适配器类注册到 ChannelManager 中
	 */
	public void load(ChannelManager channelManager) {

		// 每个网络适配器，会有一个网络类型的来表示
		channelManager.channelClasses.put(networkType(), this.getClass());

	}

	/*
	 * 这个方法的作用是将实例化的网络适配器，这个ration/BaseAdsLayout添加进来
	 */
	public void setParameter(BaseAdView adsLayout, Ration ration) {
		this.adsLayoutReference = new SoftReference<BaseAdView>(adsLayout);
		this.ration = ration;

	}

	public AdNetworkAdapter(BaseAdView aggAdsLayout, Ration ration) {
		setParameter(aggAdsLayout, ration);

	}

	private static AdNetworkAdapter getAdapter(BaseAdView adsLayout, Ration ration) {

		AdNetworkAdapter adapter = null;
		// The registry used is the ChannelManager for the view's activity, so the activity
		// reference must still be live here.
		ChannelManager channelManager = ChannelManager.getInstance(adsLayout.activityReference.get());
		// 根据ration的网络类型取 adapter对象
		Class<? extends AdNetworkAdapter> adapterClass = channelManager.channelClasses.get(ration.getAdtype());

		// A null class means no adapter is registered for this ad type, and the ration goes to the
		// unsupported path.
		if (adapterClass != null) {
			adapter = getNetworkAdapter(adapterClass, adsLayout, ration);
		} else {
			adapter = unknownAdNetwork(adsLayout, ration);
		}
		return adapter;

	}

	/*
	 * 依据 ration.adtype 对应的类对象来实例化具体的网络适配器的对象
	 */

	private static AdNetworkAdapter getNetworkAdapter(Class<? extends AdNetworkAdapter> adapterClass, BaseAdView adsLayout, Ration ration) {

		AdNetworkAdapter adapter = null;
		// If the constructor lookup or call fails with one of the caught exceptions, adapter stays
		// null and handleOne treats the ration as unsupported.
		try {
			/*
			 * 实例化
			 */
			adapter = adapterClass.getConstructor().newInstance();
			// setParameter runs before initAdapter, so a subclass's initAdapter already sees
			// adsLayoutReference and ration set.
			adapter.setParameter(adsLayout, ration);
			adapter.initAdapter(adsLayout, ration);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (InvocationTargetException e) {
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		}

		return adapter;
	}

	/*
	 * 如果无法获取到当前的adapter,则输出结果
	 */

	private static AdNetworkAdapter unknownAdNetwork(BaseAdView adsLayout,
			Ration ration) {
		LogUtil.d("Unsupported ration type: " + ration.getAdtype());
		return null;
	}

	/*
	 * 获取当前的适配器. 并进行handle 其实就是在当前的页面上 根据Ration进行广告活动的展现
	 */
	public static AdNetworkAdapter handleOne(BaseAdView adsLayout, Ration ration) {
		// If an adapter is found, handle() runs and then the request is counted. Otherwise the
		// config manager is told, and the view gets noAd with an AdMessage of code 10000.
		AdNetworkAdapter adapter = getAdapter(adsLayout, ration);
		// adapter指的是对应的网络适配器
		if (adapter != null) {
			adapter.handle();
			// The count is taken when handle() returns, so for adapters that work asynchronously
			// it counts request starts, not completions.
			adsLayout.countRequests(ration);
		} else {
			adsLayout.adsConfigManager.onAdapterNotFound();
			adsLayout.noAd(ration.getServerAdType(), new AdMessage(10000, "Unsupported type"));
		}
		return adapter;
	}

	/*
	 * Calls requestTimeOut() unless the timer is cancelled within 20 seconds.
	 */
	public void startTimer() {
		// The old timer is cancelled first, so restarting does not leave an earlier timeout that
		// would still fire.
		if (reqTimeListenerTimer != null) {
			reqTimeListenerTimer.cancel();
			reqTimeListenerTimer = null;
		}
		reqTimeListenerTimer = new Timer();
		reqTimeListenerTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's own background thread, not the UI thread, so overrides of
				// requestTimeOut must handle threading themselves.
				requestTimeOut();
			}
		}, 20000L);
	}

	public void shutdownTimer() {
		if (reqTimeListenerTimer != null) {
			reqTimeListenerTimer.cancel();
			reqTimeListenerTimer = null;
		}
	}

	public void pushOnShow(final BaseAdView adView, Ration ration) {
		// -------------------------------------------------------------统计广告展现次数
		final Activity activity = adView.activityReference.get();
		// Without a live activity nothing is reported, and the stored view counter below is not
		// incremented.
		if (activity == null) {
			return;
		}

		// The key joins the view key, channel name and "view" with dashes, and rd is the current
		// time in milliseconds. req is the URI-encoded Base64 (NO_WRAP) of publicUrl plus the
		// adtype, and token is the MD5 of adView.token.
		final String url = String.format("http://sdktj.adnetwork.example/tj/sdk?key=%s-%s-%s&rd=%s&req=%s&token=%s", adView.key, ration.getChannel_name(), "view", System.currentTimeMillis(),
				Uri.encode(Base64.encodeToString((adView.publicUrl + "&adtype=" + ration.getAdtype()).getBytes(), Base64.NO_WRAP)), StringUtil.toMD5(adView.token));
		// The report is sent on the shared scheduler so the network call stays off the caller's
		// thread.
		BaseAdView.scheduler.execute(new Runnable() {
			@Override
			public void run() {
				ReqManager.getInstance(activity).pullConfig(url);
			}
		});

		// A per-channel-and-type view counter is stored under channel name plus ad type. For
		// example, channel "x" with adtype 5 uses key "x5", and a stored 2 becomes 3.
		int times = (Integer) SharedPrefsUtil.getSharedValue(activity, ration.getChannel_name() + ration.getAdtype(), 0) + 1;
		Log.e("TAGAAA", "times   " + times);
		SharedPrefsUtil.putSharedValue(activity, ration.getChannel_name() + ration.getAdtype(), times);

	}

	public void pushOnFill(final BaseAdView adView, Ration ration) {
		// -----------------------------------------------------------------广告展示成功

		final Activity activity = adView.activityReference.get();
		if (activity == null) {
			return;
		}
		// Same report format as pushOnShow, with event "res" and no counter.
		final String url = String.format("http://sdktj.adnetwork.example/tj/sdk?key=%s-%s-%s&rd=%s&req=%s&token=%s", adView.key, ration.getChannel_name(), "res", System.currentTimeMillis(),
				Uri.encode(Base64.encodeToString((adView.publicUrl + "&adtype=" + ration.getAdtype()).getBytes(), Base64.NO_WRAP)), StringUtil.toMD5(adView.token));

		BaseAdView.scheduler.execute(new Runnable() {
			@Override
			public void run() {
				ReqManager.getInstance(activity).pullConfig(url);
			}
		});
	}

	public void pushOnclick(final BaseAdView adView, Ration ration) {
		// --------------------------------------------------------------点击广告上报
		final Activity activity = adView.activityReference.get();
		if (activity == null) {
			return;
		}
		// Same report format as pushOnShow, with event "click".
		final String url = String.format("http://sdktj.adnetwork.example/tj/sdk?key=%s-%s-%s&rd=%s&req=%s&token=%s", adView.key, ration.getChannel_name(), "click", System.currentTimeMillis(),
				Uri.encode(Base64.encodeToString((adView.publicUrl + "&adtype=" + ration.getAdtype()).getBytes(), Base64.NO_WRAP)), StringUtil.toMD5(adView.token));
		BaseAdView.scheduler.execute(new Runnable() {
			@Override
			public void run() {
				ReqManager.getInstance(activity).pullConfig(url);
			}
		});
	}

	public void onSuccessed(BaseAdView adsLayout, Ration ration) {
		ReqManager.getInstance(adsLayout.activityReference.get()).storeInfo(adsLayout, ration.getAdtype(), "suc");
	}

	public void onFailed(BaseAdView adsLayout, Ration ration) {
		LogUtil.d("AggAdapter  onFailed " + ration.toString());
		ReqManager.getInstance(adsLayout.activityReference.get()).storeInfo(adsLayout, ration.getAdtype(), "fail");
		// After a failure is recorded, the view is asked to rotate to another ration through
		// rotateDelay(15).
		adsLayout.rotateDelay(15);
	}
}
