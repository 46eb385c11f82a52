/*
 * Abstract RelativeLayout that shows ads by rotating through rations supplied by an
 * AdConfigManager. Building a view records soft references to the activity and itself, creates the
 * static scheduler if it is still null, and queues a "total" stats request. initManager then
 * schedules a ConfigReloadTask, and rotateAd asks the manager for the next ration before handleAd
 * gates it on pause, lock screen, network and a per-channel daily impression cap. A passing ration
 * goes to AdNetworkAdapter.handleOne; a retry goes through rotateDelay, which schedules
 * RotateAdTask on the shared pool. addView swaps the displayed child and records the shown ration,
 * and startBannerSlide queues the next rotation.
 */
package com.seldeno.sdk.comm.view;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.AdConfigManager;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.managers.plugin.DebugManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.IVideoListener;
import com.seldeno.sdk.comm.thread.ConfigReloadTask;
import com.seldeno.sdk.comm.thread.RotateAdTask;
import com.seldeno.sdk.comm.util.DeviceInfo;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.util.SharedPrefsUtil;
import com.seldeno.sdk.comm.util.StringUtil;
import com.seldeno.sdk.comm.util.TransFormUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BaseAdView extends RelativeLayout {

    public SoftReference<Activity> activityReference;
    public AdConfigManager adsConfigManager;
    /**
     * Static: the first view makes the pool and every later view shares it.
     */
    public static ScheduledExecutorService scheduler;
    public static boolean isadFill = false;
    public Handler handler;
    public SoftReference<RelativeLayout> superViewReference;
    public static int refreashTime = 15 * 1000;
    public double mDensity = 0;
    private boolean isClosed = false;
    private boolean isStoped = false;
    private int mParentWidth;
    private int mParentHeight;
    public static final int CLICK = 0;
    public static final int IMPRESSION = 1;
    public static final int FAIL = 2;

    /**
     * Adapter currently serving this view; setAdapter moves it to lastAggAdapter when a new one
     * arrives.
     */
    private AdNetworkAdapter aggAdapter = null;
    private AdNetworkAdapter lastAggAdapter = null;

    public int orientation = 1;
    /**
     * Ration count copied from the config on each rotateAd; it bounds both traverseCount in
     * handleAd and rotateAdCount in rotateDelay.
     */
    public int rationSize = 0;
    /**
     * Delayed retries scheduled by rotateDelay; startBannerSlide clears it, and rotateDelay clears
     * it once it reaches twice rationSize.
     */
    public int rotateAdCount = 0;
    /**
     * Rations tried in the current pass; handleAd clears it when an ad is handed to an adapter, so
     * it counts consecutive capped rations.
     */
    private int traverseCount = 0;

    public String key;

    private boolean hasWindow;
    public Ration nextRation;
    public Ration activeRation;

    public IAdListener iAdListener;

    /**
     * When true, rotateAd returns at once; closedAd sets it and in the shown code only initParams
     * sets it back to false.
     */
    public boolean isTerminated;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the length of one impression-count window.
     */
    private static final long DELTA = 24 * 60 * 60 * 1000L;// 1 day

    // 最大宽度
    private int maxWidth;
    // 最大高度
    private int maxHeight;

    public BaseAdView(Activity activity, String key) {
        super(activity);
        initParams(activity, key);
    }


    public IVideoListener videoListener;

    public IVideoListener getVideoListener() {
        return videoListener;
    }

    public void setVideoListener(IVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public BaseAdView(Activity activity, int orientation, String key) {
        super(activity);
        initParams(activity, key);
        this.orientation = orientation;
    }

    /**
     * XML inflation path: the key is the first SDK_KEY manifest meta-data value, or "" when there
     * is none, and the context is cast to Activity, so inflating with any other context throws
     * ClassCastException.
     */
    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String key = getSDKKey(context);
        if (key == null) {
            key = "";
        }
        initParams((Activity) context, key);
    }

    /**
     * Device query string built lazily by getPublicUrl and reused for every stats request.
     */
    public String publicUrl = "";
    public String token = "";

    private void initParams(Activity activity, String key) {
        activityReference = new SoftReference<Activity>(activity);
        superViewReference = new SoftReference<RelativeLayout>(this);
        this.key = key;
        isTerminated = false;
        handler = new Handler();

        // The first view creates the three-thread pool that all views share.
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(3);
        }

        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        maxWidth = 0;
        maxHeight = 0;
        // The stats request is built on a scheduler thread, not on the thread running the
        // constructor.
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                pushOnTotal();
            }
        });
    }

    /**
     * Token of the first stats request; countRequests reuses it the first time it runs.
     */
    private String firstToken = "";

    /**
     * The URL key is "<key>-total-req" and the token is the MD5 of "key||imei|millis"; the request
     * itself runs as a second task on the shared pool.
     */
    protected void pushOnTotal() {
        if (TextUtils.isEmpty(publicUrl)) {
            getPublicUrl();
        }
        firstToken = key + "||" + DeviceInfo.getImei(getContext()) + "|" +
                System.currentTimeMillis();
        // The req parameter is Base64 of the device query string plus the ad type, unwrapped and
        // percent-escaped.
        final String url = String.format("http://stats.example/tj/sdk?key=%s-%s-%s&rd=%s&req=%s" +
                        "&token=%s", key, "total", "req", System.currentTimeMillis(),
                Uri.encode(android.util.Base64.encodeToString((publicUrl + "&" + "adtype=" + getType()).getBytes(), android.util.Base64.NO_WRAP)), StringUtil.toMD5(firstToken));
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                ReqManager.getInstance(getContext()).pullConfig(url);
            }
        });
    }

    private String getSDKKey(Context context) {
        Iterator<String> keys = DeviceInfo.getMetaDataValues(context, "SDK_KEY").iterator();
        if (keys.hasNext()) {
            return keys.next();
        }
        return null;
    }

    public boolean isClosed() {
        return isClosed;
    }

    /**
     * Any call clears the pause flag; passing true also removes the shown ad and stops later
     * rotation.
     */
    public void setClosed(boolean isClosed) {
        this.isClosed = isClosed;
        isStoped = false;
        if (isClosed) {
            closedAd();
        }
    }

    /**
     * 关闭广告 并 不再去展现新的广告
     */
    private void closedAd() {
        removeAllViews();
        isTerminated = true;
    }

    /**
     * 暂停广告在停止期间依旧可以展现为显示 只是暂停辐射，本质上是停止轮询第三方的接口
     */
    public void setPauseAd(boolean isStoped) {
        // handleAd returns early while this is true, so the displayed ad stays but no new ration
        // is requested.
        this.isStoped = isStoped;

    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Width is capped AT_MOST at the parent's measured width, or at the config's adWidth while the
     * parent reports 0; with no config manager the labelled break keeps the incoming spec.
     * mParentWidth keeps its last value when there is no parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            mParentWidth = parent.getMeasuredWidth();
            mParentHeight = parent.getMeasuredHeight();
        }

        int curWidth = MeasureSpec.getSize(widthMeasureSpec);
        int curHeight = MeasureSpec.getSize(heightMeasureSpec);

        width:
        {
            if (mParentWidth == 0) {
                if (adsConfigManager == null) {
                    break width;
                }
                widthMeasureSpec = MeasureSpec
                        .makeMeasureSpec(
                                adsConfigManager.adWidth,
                                MeasureSpec.AT_MOST);
            } else {
                widthMeasureSpec = MeasureSpec
                        .makeMeasureSpec(
                                mParentWidth,
                                MeasureSpec.AT_MOST);

            }
        }

        // The max checks compare the incoming size, not the capped one, and replace whatever spec
        // was chosen above; with a parent width of 0, adWidth 320, an incoming 1080 and maxWidth
        // 600, the final spec is AT_MOST 600.
        if (maxWidth > 0 && curWidth > maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        }

        if (maxHeight > 0 && curHeight > maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * VISIBLE sets hasWindow; GONE and INVISIBLE clear it; other values leave it unchanged.
     */
    private void changeVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            hasWindow = true;
        } else if (visibility == View.GONE) {
            hasWindow = false;
        } else if (visibility == View.INVISIBLE) {
            hasWindow = false;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        changeVisibility(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        changeVisibility(visibility);
    }

    /**
     * Requires initManager to have set adsConfigManager. It is synchronized on the view, so
     * handleAd calling back into it re-enters the same lock.
     */
    public synchronized void rotateAd() {
        LogUtil.e("isTerminated" + isTerminated);
        if (isTerminated) {
            return;
        }

        nextRation = adsConfigManager.nextRation();
        if (adsConfigManager.getRations() != null) {
            rationSize = adsConfigManager.getRations().size();
        }
        traverseCount++;
        LogUtil.d("current ration is: " + nextRation);
        handleAd();
    }

    /**
     * Uses isKeyguardLocked from API 16 on and inKeyguardRestrictedInputMode before it; without a
     * KeyguardManager the screen counts as unlocked.
     */
    private boolean isScreenLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                return keyguardManager.isKeyguardLocked();
            } else {
                return keyguardManager.inKeyguardRestrictedInputMode();
            }
        }
        return false;
    }

    /**
     * The checks run in order: pause stops everything, a null ration reloads config, and a locked
     * screen or no network retries in 5 seconds; only then is the daily cap consulted.
     */
    private synchronized void handleAd() {
        if (isStoped) {
            LogUtil.d("stop required ad");
            return;
        }

        if (nextRation == null) {
            LogUtil.d("nextRation is null!");
            reloadConfig(true);
            return;
        }

        if (isScreenLocked()) {
            LogUtil.d("screen is locked");
            rotateDelay(5);
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            LogUtil.d("network is unavailable");
            rotateDelay(5);
            return;
        }

        if (getContext() != null && nextRation != null) {
            long currentTime = System.currentTimeMillis();
            // Counter keys are the channel name followed by the ad type, with "start" appended for
            // the window's start time; a missing start reads as now, so a new ration never resets
            // immediately.
            long starttime = (Long) SharedPrefsUtil.getSharedValue(getContext(), nextRation.getChannel_name() + nextRation.getAdtype() + "start", currentTime);
            // the daily impression counter is reset once a day has passed since it started
            if (currentTime - starttime > DELTA) {
                Log.e("TAGAAAA", "handleAd: -----------------------");
                SharedPreferences.Editor editor = getContext().getSharedPreferences("share_times", Context.MODE_PRIVATE).edit();
                editor.remove(nextRation.getChannel_name() + nextRation.getAdtype());
                editor.commit();
            }
            int times = (Integer) SharedPrefsUtil.getSharedValue(getContext(), nextRation.getChannel_name() + nextRation.getAdtype(), 0);
            Log.e("TAGAAAA", "handleAd: ------------times-----------" + times);
            if (times == 0) {
                SharedPrefsUtil.putSharedValue(getContext(), nextRation.getChannel_name() + nextRation.getAdtype() + "start", currentTime);
            }
            // A limit of 0 means no cap. Otherwise, with 3 rations all capped, traverseCount
            // reaches 1, 2, 3, and on the third pass 3 < 3 fails, so the listener gets NO AD.
            if (times < nextRation.getDaily_imp_limit() || nextRation.getDaily_imp_limit() == 0) {
                traverseCount = 0;
                AdNetworkAdapter.handleOne(this, nextRation);
            } else if (traverseCount < rationSize) {
                rotateAd();
            } else {
                noAd(nextRation.getServerAdType(), new AdMessage(10000, "NO AD"));
            }
        }
    }

    public void noAdWithNoRation(int serverAdType) {
        noAd(serverAdType, new AdMessage(10000, "次数已用完"));
    }

    /**
     * The switch uses the client type from STYPE2CTYPE: 1, 3 and 4 go to the general listener, 2
     * to the splash listener and 5 to the reward video listener.
     */
    public void noAd(int adType, AdMessage adMessage) {
        switch (TransFormUtil.STYPE2CTYPE(adType)) {
            case 1:
            case 3:
            case 4:
                if (adsConfigManager.getAdListener() != null) {
                    adsConfigManager.getAdListener().onNoAD(adMessage);
                }
                break;
            case 2:
                if (adsConfigManager.getSplashAdListener() != null) {
                    adsConfigManager.getSplashAdListener().onNoAD(adMessage);
                }
                break;
            case 5:
                if (adsConfigManager.getVideoListener() != null) {
                    adsConfigManager.getVideoListener().onNoAd(adMessage.getMsg());
                }
                break;
            default:
                break;
        }
    }

    /**
     * With rationSize 3, up to 6 retries are scheduled `delay` seconds apart; the seventh call
     * reloads config without retry, clears both counters and reports no ad with the type of
     * nextRation, else of activeRation. A rationSize of 0 skips retries entirely.
     */
    public void rotateDelay(int delay) {
        LogUtil.d("rotateAdCount  ======================= " + rotateAdCount);
        if (rotateAdCount < rationSize * 2) {
            scheduler.schedule(new RotateAdTask(this), delay,
                    TimeUnit.SECONDS);
            rotateAdCount++;
        } else {
            reloadConfig(false);

            rotateAdCount = 0;
            traverseCount = 0;
            if (nextRation != null) {
                noAdWithNoRation(nextRation.getServerAdType());
                return;
            }
            if (activeRation != null) {
                noAdWithNoRation(activeRation.getServerAdType());
                return;
            }
        }
    }

    /**
     * superViewReference points at this view, so the two-argument call below reaches
     * RelativeLayout's addView, not this override. The new child is centered, full width with
     * wrapped height, and replaces every earlier child.
     */
    @Override
    public void addView(View view) {
        RelativeLayout superView = superViewReference.get();
        if (superView == null) {
            return;
        }
        superView.removeAllViews();

        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        superView.addView(view, lp);
        addCloseButton(this);
        // Marks the ration whose ad is now shown; reportClick and startBannerSlide read it.
        activeRation = nextRation;
    }

    /**
     * Runs only for server ad type 1 and needs activeRation set. It clears the retry budget and
     * calls rotateAd after refreshInterval seconds, 15 when there is no extra config.
     */
    public void startBannerSlide() {
        if (activeRation.getServerAdType() != 1) {
            return;
        }

        rotateAdCount = 0;
        long time = 15;
        if (adsConfigManager.getExtraConfig() != null) {
            time = adsConfigManager.getExtraConfig().refreshInterval;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                rotateAd();
            }
        }, time * 1000);
    }

    /**
     * Forwards only while an ad is shown and a listener was set with setAggListener.
     */
    public void reportClick() {
        if (activeRation == null || iAdListener == null) {
            return;
        }
        iAdListener.onADClicked();
    }

    /**
     * 重新获取广告位配置
     */
    public void reloadConfig(boolean retry) {
        LogUtil.d("重新获取广告位配置");
        scheduler.schedule(new ConfigReloadTask(this, retry), 0,
                TimeUnit.SECONDS);
    }

    /**
     * Builds the query string only when a TelephonyManager is available; the user agent and app
     * label are URL-encoded, other values go in raw. On an encoding failure publicUrl is left as
     * it was.
     */
    public void getPublicUrl() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                DebugManager.init();
                publicUrl = "ua=" + URLEncoder.encode(DebugManager.getString("User_Agent", ""), "utf-8") + "&osv=" + Build.VERSION.SDK_INT + "&brand=" + Build.BRAND + "&model=" + Build.MODEL + "&" + "pw=" + DeviceInfo.getScreenWidth(getContext()) + "&ph=" + DeviceInfo.getScreenHeight(getContext()) + "&carrier=" + DeviceInfo.getSimOperatorCode(telephonyManager) + "&conn=" + DeviceInfo.getNetworkTypeCode(getContext(), telephonyManager) + "&os=0&uuid=" + DeviceInfo.getImei(getContext()) + "&" + "anid=" + DeviceInfo.getDeviceId(getContext()) + "&" + "mac=" + DeviceInfo.getWifiMacAddress(getContext()) + "&adid=" + key + "&appname=" + URLEncoder.encode(DeviceInfo.getAppLabel(getContext()), "utf-8") + "&pkgname=" + getContext().getPackageName() + "&appv=" + DeviceInfo.getVersionName(getContext());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as pushOnTotal, but the URL key carries the ration's channel name. The
     * first call reuses firstToken, and each later call makes a fresh "key||imei|millis" token.
     */
    public void countRequests(final Ration ration) {
        if (getContext() == null) {
            return;
        }
        if (TextUtils.isEmpty(publicUrl)) {
            getPublicUrl();
        }
        if (TextUtils.isEmpty(token) && firstToken != null) {
            token = firstToken;
        } else {
            token = key + "||" + DeviceInfo.getImei(getContext()) + "|" + System.currentTimeMillis();
        }
        final String url = String.format("http://stats.example/tj/sdk?key=%s-%s-%s&rd=%s&req=%s" +
                        "&token=%s", key, ration.getChannel_name(), "req", System.currentTimeMillis(),
                Uri.encode(android.util.Base64.encodeToString((publicUrl + "&" + "adtype=" + getType()).getBytes(), android.util.Base64.NO_WRAP)), StringUtil.toMD5(token));
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                ReqManager.getInstance(getContext()).pullConfig(url);
            }
        });
    }

    /**
     * Subclass ad type, sent as the adtype parameter inside the encoded req value.
     */
    public abstract int getType();

    /**
     * Never intercepts, so touches reach the ad content in the child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Empty hook called by addView after each new child is added.
     */
    public void addCloseButton(final BaseAdView baseAdView) {

    }

    /**
     * Returns 0 inside an inner box with 1/16 side margins and 1/6 top and bottom margins, else 1;
     * at 320 x 50 the box is x 20 to 300, y 8 to 41.
     */
    private int isMissTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int left = getWidth() / 16;
        int top = getHeight() / 6;
        if (x >= left && x <= getWidth() * 15 / 16 && y >= top
                && y <= getHeight() * 5 / 6) {
            return 0;
        }
        return 1;
    }

    /**
     * Stores the display density in mDensity and returns false in every case; the activity must
     * still be held by activityReference.
     */
    private boolean iscloseBtn(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = activityReference.get();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;
        int width = dm.widthPixels;
        int height = getHeight();
        return false;

    }

    public void setAggListener(IAdListener listener) {
        this.iAdListener = listener;
    }

    /**
     * Must run before rotateAd, which dereferences the manager; it also starts the first config
     * load.
     */
    public void initManager(AdConfigManager adsConfigManager) {
        this.adsConfigManager = adsConfigManager;
        reloadConfig(true);
    }

    public AdNetworkAdapter getAdapter() {
        return aggAdapter;
    }

    /**
     * Keeps one previous adapter alive and cleans the one before it: after setting A, B, then C, A
     * is cleaned, B is kept as last and C is current.
     */
    public void setAdapter(AdNetworkAdapter adapter) {
        if (lastAggAdapter != null) {
            lastAggAdapter.clean();
            lastAggAdapter = null;
        }
        lastAggAdapter = aggAdapter;
        this.aggAdapter = adapter;

    }

    public static int adsWidth = 320;
    public static int adsHeight = 50;

    /**
     * Cleans only the current adapter; any previous adapter held in lastAggAdapter is left as is.
     */
    public void destroy() {
        if (aggAdapter != null) {
            aggAdapter.clean();
        }
    }

}
