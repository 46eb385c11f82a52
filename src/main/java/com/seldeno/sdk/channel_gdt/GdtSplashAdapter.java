/*
 * Shows a splash ad by building a SplashAD for the current ration inside the host BaseAdView. Each
 * SDK callback is forwarded to the adapter method of the same name, which notifies the splash
 * listener from the view's config manager and reports fill, show and click through the base push
 * methods. A lifecycle callback on UserAgentManager works with the shared flags isOnclick, canJump
 * and isPaused, so that after a click the dismissal is held back until the user comes back to the
 * host activity. If no ad arrives, the callback is removed and the adapter either rotates to the
 * next ration or reports failure.
 */
package com.seldeno.sdk.channel_gdt;

import android.app.Activity;
import android.util.Log;

import com.seldeno.sdk.ads.splash.ISplashAdListener;
import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ChannelManager;
import com.seldeno.sdk.comm.managers.UserAgentManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtSplashAdapter extends AdNetworkAdapter{//gdt
    private SplashAD splashad = null;
    private ISplashAdListener iSplashAdListener = null;
    /**
     * Set to true by onResumed and to false by onPaused for the host activity; after a click,
     * adDismissed reports only while this is true.
     */
    public boolean canJump = true;

    /**
     * Set only in onADClicked, and nothing in this class clears it, so after the first click every
     * dismissal goes through the canJump check in adDismissed.
     */
    public boolean isOnclick = false;//用于记录是否触发过广告点击 true 正处于点击 false 未点击
    private boolean isRegister = false;
    /**
     * Becomes true when the host activity leaves after a click; a later onResumed for that
     * activity then reports the dismissal.
     */
    private boolean isPaused = false;

    @Override
    public void load(ChannelManager channelManager) {
        try {
            // Probes for the SDK class. When it is missing, super.load is skipped and the failure
            // is only logged.
            Class.forName("com.qq.e.ads.splash.SplashAD");
            super.load(channelManager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("GdtSplashAdapter load failed e = " + e.toString());
            return;
        }
    }

    @Override
    public int networkType() {
        return 5102;
    }

    @Override
    public void handle() {
        LogUtil.d("Into Gdt splash");
        // Both references are weak. If the view or activity has been collected, handle returns
        // silently and the listener is not told.
        BaseAdView adView = adsLayoutReference.get();
        if(adView == null) {
            return;
        }
        Activity activity = adView.activityReference.get();
        if(activity == null) {
            return;
        }
       // Registered once per adapter instance; it replaces whatever callback the UserAgentManager
       // instance already held.
       if (!isRegister){
           // Compares by identity against the activity captured in this handle call, so lifecycle
           // events from other activities are ignored.
           UserAgentManager.getInstance(activity).callback = new UserAgentManager.ActivityCallback() {
                @Override
                public void onResumed(Activity activity1) {
                    if (activity1 == activity){
                        // Trace after a click: onPaused sets isPaused true and canJump false. An
                        // SDK dismissal that arrives while the user is away only sets canJump back
                        // to true. This resume then sees canJump and isPaused both true and
                        // reports the dismissal.
                        if(canJump && isPaused){
                            adDismissed();
                        }
                        // Reset on every resume, so a dismissal that the SDK sends after the user
                        // returns is reported directly by adDismissed.
                        canJump = true;
                    }
                }

                @Override
                public void onPaused(Activity activity1) {
                    if (activity == activity1){
                        if(isOnclick){
                            isPaused = true;
                        }
                        // Cleared on any pause of this activity. Without a click, adDismissed
                        // reports regardless of canJump.
                        canJump = false;
                    }
                }

                @Override
                public void onDestroyed(Activity activity1) {
                    if (activity == activity1) {
                        // Drops the manager's reference to this callback, which captures both the
                        // activity and this adapter.
                        UserAgentManager.getInstance(activity1).callback = null;
                    }
                }
            };
           isRegister = true;
        }
        // A new SplashAD is built on every handle call from the ration's two keys. The anonymous
        // listener only delegates to this adapter's public methods.
        splashad = new SplashAD(activity, null, ration.getKey1(), ration.getKey2(), new SplashADListener() {
            @Override
            public void onADDismissed() {
                GdtSplashAdapter.this.onADDismissed();
            }

            @Override
            public void onNoAD(AdError adError) {
                GdtSplashAdapter.this.onNoAD(adError);
            }

            @Override
            public void onADPresent() {
                GdtSplashAdapter.this.onADPresent();
            }

            @Override
            public void onADClicked() {
                GdtSplashAdapter.this.onADClicked();
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                GdtSplashAdapter.this.onADTick(millisUntilFinished);
            }

            @Override
            public void onADExposure() {
                GdtSplashAdapter.this.onADExposure();
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                GdtSplashAdapter.this.onADLoaded(expireTimestamp);
            }
        },0);
        // The SDK loads the ad and shows it with adView as its container.
        splashad.fetchAndShowIn(adView);
    }


    public void onADDismissed(){
        Log.e("TAGAAAA", "adDismissed: ---" );
       adDismissed();
    }
    public void adDismissed(){
        LogUtil.d("Gdt splash onADDismissed");
        // Without a click, the dismissal is reported at once.
        if(!isOnclick) {
            if(checkSplashAdListener()) iSplashAdListener.onADDismissed();
        }
        // With a click, the dismissal is reported only while canJump is true. Otherwise canJump is
        // set to true so that the next onResumed, which also needs isPaused, reports it instead.
        if(canJump && isOnclick){
            if(checkSplashAdListener())  iSplashAdListener.onADDismissed();
        }else {
            canJump = true;
        }
    }

    public void onNoAD(AdError adError){
        LogUtil.d("Gdt splash  onNoAdscode = "+adError.getErrorCode()+" msg =" +adError.getErrorMsg());
        BaseAdView adView = adsLayoutReference.get();
        if(adView == null) {
            return;
        }
        Activity activity = adView.activityReference.get();
        if(activity == null) {
            return;
        }
        // No ad will be shown, so the lifecycle callback is taken off the manager.
        UserAgentManager.getInstance(activity).callback = null;
        // Example with rationSize 3: rotateAdCount 0 gives 0 < 2, so the adapter rotates with
        // rotateDelay(0). At count 2 the first test fails, so a listener is required and onNoAD is
        // reported with code 10000. With rationSize 1 and count 0, failure is reported at once.
        if(adView.rotateAdCount < adView.rationSize - 1 || checkSplashAdListener()) {
            if (adView.rotateAdCount >= adView.rationSize - 1) {
                iSplashAdListener.onNoAD(new AdMessage(10000,"onNoAds"));
            } else {
                if (adView.rationSize > 1) {
                    adView.rotateDelay(0);
                }
            }
        }
    }


    public void onADPresent(){
        LogUtil.d("Gdt splash onADPresent");
        if(checkSplashAdListener()) iSplashAdListener.onADPresent();
    }

    public void onADClicked(){
        BaseAdView adView = adsLayoutReference.get();
        if(adView == null) {
            return;
        }
        // Set before the listener check, so a pause that follows the click is recorded even when
        // no listener exists.
        this.isOnclick = true;
        LogUtil.d("Gdt splash onADClicked");
        if(checkSplashAdListener()) {
            iSplashAdListener.onADClicked();
            // The click is pushed only when a listener was found.
            super.pushOnclick(adView, ration);
        }
    }

    public void onADTick(long millisUntilFinished){
        BaseAdView adView = adsLayoutReference.get();
        if(adView == null) {
            return;
        }
        if(checkSplashAdListener())iSplashAdListener.onADTick(millisUntilFinished);
    }

    public void onADExposure(){
        LogUtil.d("Gdt splash onADExposure");

        BaseAdView adView = adsLayoutReference.get();
        if(adView == null) {
            return;
        }
        // Exposure reports the show to the base class but does not notify the listener;
        // onADPresent does that.
        super.pushOnShow(adView, ration);
    }

    public void onADLoaded(long expireTimestamp){
        LogUtil.d("gdt onADLoaded");
        BaseAdView adView = adsLayoutReference.get();
        if(adView == null) {
            return;
        }else{
            // Fill is reported as soon as the SDK says the ad has loaded.
            super.pushOnFill(adView, ration);
        }
    }

    @Override
    public void clean() {
        super.clean();
        if(splashad != null){
            splashad = null;
        }
    }

    /**
     * Fetches the listener lazily and caches it. Returns false while no listener is cached and the
     * view is gone or has none.
     */
    private boolean checkSplashAdListener(){
        if(iSplashAdListener == null) {
            BaseAdView adView = adsLayoutReference.get();
            if(adView == null) {
                return false;
            }
            iSplashAdListener = adView.adsConfigManager.getSplashAdListener();
            if(iSplashAdListener == null) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public void initAdapter(BaseAdView adView, Ration ration) {
    }
}
