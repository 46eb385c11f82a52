package com.seldeno.sdk.comm.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seldeno.sdk.comm.activity.WebViewActivity;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.constants.MethodName;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.managers.plugin.AdApi;
import com.seldeno.sdk.comm.managers.plugin.DeviceRequestBuilder;
import com.seldeno.sdk.comm.models.ClickEvent;
import com.seldeno.sdk.comm.models.Mode;
import com.seldeno.sdk.comm.models.Vec2;
import com.seldeno.sdk.comm.models.bean.ADSize;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.models.bean.AdResponse;
import com.seldeno.sdk.comm.pi.IAD;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.OnDownloadListener;
import com.seldeno.sdk.comm.thread.AdContentTask;
import com.seldeno.sdk.comm.thread.AdRequestTask;
import com.seldeno.sdk.comm.thread.ReloadTask;
import com.seldeno.sdk.comm.util.AndroidUtil;
import com.seldeno.sdk.comm.util.DeviceInfo;
import com.seldeno.sdk.comm.util.FileDownloader;
import com.seldeno.sdk.comm.util.LogUtil;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Timer;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * baseAdView
 */
public abstract class BaseAdView2 extends RelativeLayout implements IAD {

    /**
     * requestAd and the interstitial image loader post through this handler because showAd and
     * view updates must run on the UI thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    boolean internalBrowser = false;

    int clickCounter = 0;
    /**
     * This timer is non-null only while the window is visible. While it is null, scheduleReload
     * returns without scheduling anything.
     */
    private Timer reloadTimer;

    /**
     * Created lazily by getAdContent; requestAd and destroy cancel it.
     */
    private Timer adRequestTimer;

    protected IAdListener adListener;
    /**
     * Written on the thread that runs requestAd and read on the main thread by showAd, doTracking
     * and the touch listener.
     */
    protected AdResponse response;
    /**
     * The first ad of the latest response. It is the source for tracking HTML, click reports and
     * downloads.
     */
    private AdEntity adEntity;
    private boolean includeLocation = false;

    protected boolean animationEnabled = false;
    protected Mode mode = Mode.LIVE;
    /**
     * Both values are in dp, and 0 means unset. BannerAdView then falls back to a 50dp full-width
     * strip. The values are also sent in the request as ADSize.
     */
    protected int adHeight = 0;
    protected int adWidth = 0;

    private String extraParams = "";

    private String placementId;
    /**
     * This is the code carried by every AdMessage built in the code shown.
     */
    public final int requestFailedCode = 10000;

    private boolean touchMoved;
    public final int otherErrorCode = 10001;

    /**
     * getAdContent multiplies this by 1000, so 3 becomes a 3000 ms timeout.
     */
    private int requestTimeoutSeconds = 3;


    /**
     * Runs the first request task and the interstitial image download. destroy shuts it down.
     */
    protected ScheduledThreadPoolExecutor scheduledExecutor = new ScheduledThreadPoolExecutor(3);

    {
        // idle threads end, so a view that is dropped without destroy() leaves none behind
        scheduledExecutor.setKeepAliveTime(1, TimeUnit.SECONDS);
        scheduledExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * A single instance that each touch overwrites. reportUrls and the deeplink in reportClick
     * read it to replace click tokens, so they report the most recent touch.
     */
    private ClickEvent clickEvent = new ClickEvent(new Vec2(0, 0), new Vec2(0, 0));

    // records the touch points and times of a click and reports it unless the finger moved
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        private float downX;
        private float downY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchMoved = false;
                    downX = event.getX();
                    downY = event.getY();
                    // Start and end points use raw screen coordinates, while the action point uses
                    // coordinates local to the touched view.
                    clickEvent.setStartPoint(new Vec2((int) event.getRawX(), (int) event.getRawY()));
                    clickEvent.setStartTime(System.currentTimeMillis());
                    // Triggers this ad view's own click handling at finger-down, before the
                    // gesture is known to be a tap.
                    BaseAdView2.this.performClick();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // A move of more than 30 px on either axis cancels the click report. For
                    // example, down at x 100 and a move to x 135 marks the touch as moved.
                    if (Math.abs(downX - event.getX()) > 30.0f) {
                        touchMoved = true;
                    }
                    if (Math.abs(downY - event.getY()) > 30.0f) {
                        touchMoved = true;
                    }
                    LogUtil.d("touchMove: " + touchMoved);
                    // Returning true on a move ends handling here: the touched view skips its own
                    // handling, and this view's onTouchEvent is not called.
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clickEvent.setEndPoint(new Vec2((int) event.getRawX(), (int) event.getRawY()));
                    clickEvent.setEndTime(System.currentTimeMillis());
                    clickEvent.setActionPoint(new Vec2((int) event.getX(), (int) event.getY()));
                    // A click is reported only once an ad has loaded, the finger stayed within 30
                    // px, and a listener is set.
                    if (null != response && !touchMoved && null != adListener) {
                        adListener.onADClicked();
                    }
                }
            } catch (Throwable e) {
                // Any failure is only printed, and the event is still passed on to this view's
                // onTouchEvent.
                e.printStackTrace();
            }
            // Per Android's listener rule, the touched child handles the event itself only when
            // this returns false.
            return BaseAdView2.this.onTouchEvent(event);
        }
    };

    public BaseAdView2(final Context context, String placementId, Hashtable<String, String> pragmas) {
        super(context);
        for (String key : pragmas.keySet()) {
            if (key.equalsIgnoreCase("includeLocation")) {

                includeLocation = Boolean.valueOf(pragmas.get("includeLocation"));

            } else if (key.equalsIgnoreCase("animation")) {

                animationEnabled = Boolean.valueOf(pragmas.get("animation"));

            } else if (key.equalsIgnoreCase("mode")) {

                // The value "true" (in any case) selects LIVE and anything else selects TEST. The
                // mode is also stored in the builder from getInstance, so later requests built
                // through it carry this mode.
                mode = Boolean.valueOf(pragmas.get("mode")) ? Mode.LIVE : Mode.TEST;
                DeviceRequestBuilder.getInstance(context).mode = mode;

            } else if (key.equalsIgnoreCase("width")) {
                // Integer.valueOf throws NumberFormatException for a non-numeric value, which
                // aborts construction.
                adWidth = Integer.valueOf(pragmas.get("width"));
            } else if (key.equalsIgnoreCase("height")) {
                adHeight = Integer.valueOf(pragmas.get("height"));
            }
        }

        this.placementId = placementId;
        // This runs while the subclass constructor is still inside super, so subclass field
        // initializers have not run yet.
        this.initView(context);

        // The shown subclasses do not set response in initView, so in their case this queues the
        // first request with no delay.
        if (null != response && adEntity.getRefresh() > 0) {
            scheduleReload();
        } else {
            // get ad first
            scheduledExecutor.schedule(new AdRequestTask(this), 0, TimeUnit.MILLISECONDS);
        }


    }

    public void setInternalBrowser(boolean internalBrowser) {
        this.internalBrowser = internalBrowser;
    }

    /**
     * add tracking part to html
     *
     * @return html with tracking gif
     */
    protected final String appendTrackingHtml(String html) {

        // Example: with imgtracking ["a","b"] and thclkurl ["c","d"], the result is two hidden img
        // tags, the script, and a div with onclick appendAddtionalClickTracks(['c','d']). That div
        // wraps the ad HTML and is closed by </div>.
        boolean isDiv = false;
        StringBuffer trackerHtml = new StringBuffer();
        if (null != adEntity.getImgtracking() && adEntity.getImgtracking().length != 0) {
            for (String url : adEntity.getImgtracking()) {
                // Each URL is passed as a MessageFormat argument, so quotes inside it are inserted
                // literally rather than parsed as format quoting.
                trackerHtml.append(MessageFormat.format("<img height=\"0\" width=\"0\" style=\"display: none;\" src=\"{0}\" /> ", url));
            }
        }

        if (null == adEntity.getThclkurl() || adEntity.getThclkurl().length == 0) {
            isDiv = false;
        } else {
            isDiv = true;
            trackerHtml.append("<script type=\"text/javascript\">" +
                    "function appendAddtionalClickTracks(url){" +
                    "if(url == undefined || url.length ==0 ){return;}" +
                    "for(var i=0;i<url.length;i++){" +
                    "var script = document.createElement(\"script\");" +
                    "script.src = url[i];" +
                    "document.getElementsByTagName('body')[0].appendChild(script);" +
                    "}" +
                    "}" +
                    "</script>");
            StringBuffer urls = new StringBuffer();
            for (String url : adEntity.getThclkurl()) {
                urls.append("'" + url + "',");
            }
            // The substring drops the trailing comma, turning "'c','d'," into "'c','d'". The list
            // is non-empty here, so the substring cannot go negative.
            trackerHtml.append(MessageFormat.format("<div onclick=\"appendAddtionalClickTracks([{0}])\">", urls.substring(0, urls.length() - 1)));
        }
        // The ad markup sits inside the div, so clicks in it bubble up to the div's onclick and
        // load each click-tracking URL as a script.
        trackerHtml.append(html);
        if (isDiv) {
            trackerHtml.append("</div>");
        }
        return trackerHtml.toString();
    }

    /**
     * schedule reload timer
     */
    protected void scheduleReload() {
        LogUtil.d("start reload timer");
        if (null == reloadTimer) {
            return;
        }
        // The refresh value is in seconds; for example, a refresh of 30 schedules the reload 30000
        // ms later.
        int timerMillis = adEntity.getRefresh() * 1000;
        LogUtil.d("set timer: " + String.valueOf(timerMillis));
        // This is a one-shot schedule, so later reloads need another call to this method.
        reloadTimer.schedule(new ReloadTask<>(this), timerMillis);
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible only creates a fresh timer and does not schedule a reload itself.
        if (visibility == VISIBLE) {
            this.createReloadTimer();
        } else {
            if (null != reloadTimer) {
                try {
                    LogUtil.d("cancel reload timer");
                    // Cancelling ends the timer's thread, and the field is cleared so
                    // scheduleReload becomes a no-op while the view is hidden.
                    reloadTimer.cancel();
                    reloadTimer = null;
                } catch (Exception e) {
                    LogUtil.e("unable to cancel reloadTimer" + e);
                }

            }
        }
    }

    public void setAggAdListener(IAdListener adListener) {
        this.adListener = adListener;
    }

    public void createReloadTimer() {
        // The old timer is cancelled first so at most one reload timer thread exists.
        if (null != this.reloadTimer) {
            this.reloadTimer.cancel();
            this.reloadTimer = null;
        }
        this.reloadTimer = new Timer();

        LogUtil.d("response: " + response);

    }

    public final void reportClick() {
        LogUtil.e("onClick report");

        // report all
        reportUrls(adEntity.getThclkurl());
        // Only when skipPreflight is set does a click open anything; otherwise only the trackers
        // above are sent.
        if (null != response && null != adEntity.getClickurl()) {

            // report clickurl & open view
            if (adEntity.isSkipPreflight()) {

                // 1. if app Installed -> open deeplink
                if (adEntity.getAdct() == 3 && DeviceInfo.isAppAvailable(getContext(), adEntity.getApp_package(), adEntity.getDeeplink())) {
                    // The deeplink's tokens are filled from the last touch before it opens, and
                    // deeplink tracking follows.
                    this.openUrl(DeviceInfo.replaceClickEventTokens(adEntity.getDeeplink(), clickEvent));
                    reportUrls(adEntity.getDeeplink_urls());

                } else if (adEntity.getAdct() == 1) {  // 2. normal url -> open view
                    openLandingPage(getContext(), this.adEntity);

                } else if (adEntity.getAdct() == 2) {   // 3. if download apk , adct == 2
                    this.startDownload();

                } else if (adEntity.getAdct() == 4) {    // 4. adct == 4 -> open view
                    openLandingPage(getContext(), this.adEntity);

                } else {   // other actions by default - > open view
                    LogUtil.d(" ad with no deepLink app install or adct unknown try open click url : " + adEntity.getClickurl());
                    openLandingPage(getContext(), adEntity);
                }

            }
        } else {
            LogUtil.d("prefetch url: " + adEntity.getClickurl());
        }
    }


    /**
     * 启动下载
     */
    public final void startDownload() {
        Toast.makeText(getContext() , "开始下载……", Toast.LENGTH_SHORT).show();
        // Start-of-download trackers are sent before the file transfer begins.
        reportUrls(adEntity.getDownload_urls());

        FileDownloader.download(getContext().getApplicationContext(), adEntity.getClickurl(), new OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {
                // report downloaded url
                reportUrls(adEntity.getDownloaded_urls());
                // report install_urls
                reportUrls(adEntity.getInstall_urls());

                // On success the downloaded and install trackers are sent, and installed_urls is
                // then handed to the installer step.
                AndroidUtil.installAPK(getContext().getApplicationContext(), path, adEntity.getInstalled_urls());
            }

            @Override
            public void onDownloadFailed() {

            }

            @Override
            public void onDownloadStart(String path) {

            }

            @Override
            public void onDownloading(int progress) {

            }
        }, 0);
    }

    public final void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // NEW_TASK is required when starting an activity from a non-Activity context.
        // startActivity throws ActivityNotFoundException if no app handles the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public final void reportUrls(String[] urls) {
        // Each URL has its click tokens replaced from clickEvent and is sent as a GET with an
        // empty body.
        if (null == urls) {
            return;
        }

        for (String url : DeviceInfo.replaceClickEventTokensList(urls, clickEvent)) {
            ReqManager.getExecutor().send(url, MethodName.GET, "");
        }
    }

    @Override
    public void getAdContent() {
        if (null == adRequestTimer) {
            adRequestTimer = new Timer();
        }
        // timeout task for the request
        adRequestTimer.schedule(new AdContentTask(this), requestTimeoutSeconds * 1000);
        // load content
        requestAd();
    }


    private void requestAd() {
        LogUtil.d("starting adRequest thread");
        // The request combines the placement, extraParams (empty unless set elsewhere), the
        // subclass type, the dp size and the location flag.
        response = AdApi.requestAds(DeviceRequestBuilder.getInstance(getContext()).buildAdsRequest(getContext(), placementId, extraParams, getType(), new ADSize(adWidth, adHeight), includeLocation));
        LogUtil.w("loadContent  response = " + response);

        try {
            if (null != response) {
                // Only the first ad of the response is kept.
                adEntity = response.getAds().get(0);
                LogUtil.d("response received");
                LogUtil.d("getVisibility: " + BaseAdView2.this.getVisibility());
                // Rendering is handed to the main thread, and the timer is cancelled so the
                // timeout task does not fire.
                mainHandler.post(updateViewRunnable);
                adRequestTimer.cancel();
            } else {
                LogUtil.d("response is null");
                adRequestTimer.cancel();
                if (null != adListener) {
                    adListener.onNoAD(new AdMessage(requestFailedCode, "request ad failed!"));
                }
            }
        } catch (Throwable t) {
            LogUtil.e("Uncaught exception in adRequest thread e = " + t);
            if (adListener != null) {
                LogUtil.d("notify iAdListener: " + adListener.getClass().getName());
                adListener.onNoAD(new AdMessage(requestFailedCode, "request ad failed!"));
            }
            LogUtil.e(t.getMessage());
        }
        LogUtil.d("finishing adRequest thread");
    }

    /**
     * Runs on the main thread: it renders first and then reports impression tracking.
     */
    final Runnable updateViewRunnable = new Runnable() {
        @Override
        public void run() {
            BaseAdView2.this.showAd();
            BaseAdView2.this.doTracking();
        }
    };


    @Override
    public void loadNextAd() {
        // Unlike getAdContent, this path arms no timeout task before requesting.
        LogUtil.d("start load next ad");
        //get ad
        this.requestAd();
    }

    public final void notifyNoAd() {
        if (null != adListener) {
            adListener.onNoAD(new AdMessage(requestFailedCode, "request ad failed!"));
        }
    }

    public final void closeAd() {
        if (null != adListener) {
            adListener.onADClose();
        }

        // The view removes itself from its parent only when it is attached to one.
        if (null != this.getParent()) {
            // hide current Layout
            ((ViewGroup) this.getParent()).removeView(this);
        }
    }


    /**
     * Activity View
     */
    public static void openLandingPage(final Context context, final AdEntity entity) {
        Intent openLandingPageIntent = new Intent(context, WebViewActivity.class);
        openLandingPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The click URL becomes the page to open. Each tracking array is passed as an extra and
        // may be null.
        openLandingPageIntent.putExtra("agg_open_url", entity.getClickurl());

        openLandingPageIntent.putExtra("agg_start_download_urls", entity.getDownload_urls());
        openLandingPageIntent.putExtra("agg_end_download_urls", entity.getDownloaded_urls());
        openLandingPageIntent.putExtra("agg_deep_link_urls", entity.getDeeplink_urls());

        openLandingPageIntent.putExtra("agg_install_urls", entity.getInstall_urls());
        openLandingPageIntent.putExtra("agg_installed_urls", entity.getInstalled_urls());

        context.startActivity(openLandingPageIntent);
    }


    /**
     * Stops the reload and request timers, the request threads and pending main-thread work.
     */
    public void destroy() {
        if (null != reloadTimer) {
            reloadTimer.cancel();
            reloadTimer = null;
        }
        if (null != adRequestTimer) {
            adRequestTimer.cancel();
        }
        // shutdownNow interrupts running tasks, and any later schedule call is rejected, so the
        // view cannot load again after this.
        scheduledExecutor.shutdownNow();
        // A null token removes every queued callback and message, including a pending
        // updateViewRunnable.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Called on the main thread after response has been set by requestAd.
     */
    protected abstract void showAd();

    protected abstract void initView(Context context);

    protected abstract String getType();

    /**
     * report tracking for visible ad
     */
    public abstract void doTracking();
}
