/*
 * Shows one splash ad on a closing screen and then closes it. On creation, a background thread
 * posts a fetch of the ad switch from AdUsing to the main-thread Handler. The switch callback
 * turns the value into message 1, 2 or 3, which loads a TTAdSdk splash, loads an ADManager splash,
 * or schedules the close. Each ad path ends the activity when the ad errors, times out, is
 * skipped, ends or is absent. Leaving the screen ends it at once through onPause.
 */
package com.dalritor.metaldetector.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.seldeno.sdk.ads.splash.ISplashAdListener;
import com.seldeno.sdk.ads.splash.SplashView;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ADManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.dalritor.metaldetector.R;
import com.dalritor.metaldetector.utils.AdUsing;

public class GoodByeActivity extends AppCompatActivity {

    /**
     * Milliseconds passed to loadSplashAd as its fetch timeout; once it passes, onTimeout closes
     * the screen.
     */
    private static final int AD_TIME_OUT = 5000;
    private ViewGroup container;
    private TTAdNative mTTAdNative;
    /**
     * Created with the activity on the main thread, so every message and posted task runs there
     * and may touch views. Returning false lets Handler.handleMessage also see the message.
     */
    private final Handler mHandler = new Handler(message -> {
        switch (message.what) {
            case 1:
                //加载穿山甲广告
                loadSplashAd();
                break;
            case 2:
                //加载ADManager广告
                loadAdSplash();
                break;
            case 3:
                finishActivity();
                break;
        }
        return false;
    });
    /**
     * Only posts the switch request back to mHandler, so the request itself runs on the main
     * thread. It reads getSettingsCallBack when it runs, after construction, so that field's later
     * declaration does not matter.
     */
    private final Thread mThread = new Thread(new Runnable() {
        @Override
        public void run() {
            mHandler.post(() -> AdUsing.getSwitch(getSettingsCallBack));
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_bye);
        QMUIStatusBarHelper.translucent(this);
        initView();
    }

    private void initView() {
        container = findViewById(R.id.good_bye_container);
        //创建TTAdNative对象
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(GoodByeActivity.this);
        //加载广告开关，开关数值为1则加载穿山甲广告，为2则加载ADManager广告
        mThread.start();
    }

    /**
     * 穿山甲开屏加载
     */
    private void loadSplashAd() {
        //广告位ID
        String CODE_ID = "YOUR_SPLASH_CODE_ID";

        //创建广告请求参数AdSlot,SDK通过AdSlot设置广告场景和属性等
        AdSlot mAdSlot = new AdSlot.Builder()
                .setCodeId(CODE_ID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        //请求穿山甲开屏广告
        mTTAdNative.loadSplashAd(mAdSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                // Load failures close the screen at once, rather than after finishActivity's
                // one-second delay.
                finish();
            }

            @Override
            public void onTimeout() {
                finish();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd splashAd) {
                if (splashAd == null) {
                    return;
                }
                //获取SplashView
                View view = splashAd.getSplashView();
                // The ad may arrive after the screen has begun finishing; then the view is not
                // added and a delayed close is scheduled. removeAllViews keeps the splash as the
                // container's only child.
                if (container != null && !GoodByeActivity.this.isFinishing()) {
                    container.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    container.addView(view);
                } else {
                    finishActivity();
                }

                //设置SplashView的交互监听器
                splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                    }

                    @Override
                    public void onAdSkip() {
                        finishActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        finishActivity();
                    }
                });
            }
        }, AD_TIME_OUT);
    }

    /**
     * 加载ADManager开屏广告
     */
    private void loadAdSplash() {
        // init is called on the manager before getSplashAdView builds the view. The returned view
        // is added to the container at once, and dismissal or a missing ad schedules the delayed
        // close.
        String POST_ID = "YOUR_SPLASH_POST_ID";
        //获取ADManager对象
        SplashView splashAdView = ADManager.getInstance(this)
                //初始化广告SDK
                .init(this)
                //获取广告View，传入Splash的广告位ID
                .getSplashAdView(this, POST_ID, new ISplashAdListener() {
                    @Override
                    public void onADPresent() {

                    }

                    @Override
                    public void onADClicked() {

                    }

                    @Override
                    public void onADDismissed() {
                        finishActivity();
                    }

                    @Override
                    public void onNoAD(AdMessage adMessage) {
                        finishActivity();
                    }

                    @Override
                    public void onADTick(long l) {

                    }
                });
        //将广告显示控件添加到ViewGroup
        splashAdView.setVisibility(View.VISIBLE);
        container.addView(splashAdView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, such as the user leaving, finishes the activity, so it never resumes.
        finish();
    }

    /**
     * 广告开关回调，按开关数值发送对应消息
     */
    AdUsing.GetSettingsCallBack getSettingsCallBack = new AdUsing.GetSettingsCallBack() {
        @Override
        public void result(int usingSwitch) {
            // Switch 1 selects the TTAdSdk splash and 2 the ADManager splash; any other value, or
            // a fetch error, sends 3 and closes the screen without an ad.
            if (usingSwitch == 1) {
                mHandler.sendEmptyMessage(1);
            } else if (usingSwitch == 2) {
                mHandler.sendEmptyMessage(2);
            } else {
                mHandler.sendEmptyMessage(3);
            }
        }

        @Override
        public void onError(Exception e) {
            mHandler.sendEmptyMessage(3);
        }
    };

    /**
     * 1秒定时结束结束页面
     */
    private void finishActivity() {
        // With a single one-second interval, onTick does no work and onFinish calls finish about
        // 1000 ms after scheduling; each call starts its own timer.
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                finish();
            }
        }.start();
    }

}
