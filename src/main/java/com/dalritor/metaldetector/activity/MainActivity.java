/*
 * Shows live magnetic field strength from Compass readings on a digit readout, a progress bar, a
 * dial and a scrolling line chart, and beeps and vibrates for readings above 59 when those
 * switches are on. Startup checks a stored privacy consent flag, builds the views and the chart,
 * then asks AdUsing which banner source to use; the answer goes through mHandler to one of two ad
 * loaders. pollAdSwitch is the state shared between the ad callbacks and the 30 s poll: failures
 * set it so the switch is asked again, and a shown ad clears it. Lifecycle methods start and stop
 * the sensor and the sound, and back must be pressed twice within 2 s to leave.
 */
package com.dalritor.metaldetector.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.seldeno.sdk.ads.nativ.NativeADView;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ADManager;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.dalritor.metaldetector.Compass;
import com.dalritor.metaldetector.R;
import com.dalritor.metaldetector.utils.AdUsing;
import com.dalritor.metaldetector.utils.UserUtils;
import com.dalritor.metaldetector.view.DashBoardView;
import com.dalritor.metaldetector.view.DigitSpeedView;
import com.dalritor.metaldetector.view.PrivacyPopupDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private RoundCornerProgressBar progressBar;
    private Typeface tf;
    /**
     * Set once initChart has built the chart, so the chart is not built a second time.
     */
    private boolean isChart = false;
    private DigitSpeedView emfMagnitude;
    private FrameLayout express_banner;
    private DashBoardView dash_sector;
    /**
     * Limits the no-sensor dialog to one showing per activity instance, however often Compass
     * reports noSensor.
     */
    private Boolean hasShownNoSensorAlert = false;
    private Compass compass;
    private Vibrator vibrator;
    /**
     * Rebuilt in every initView; other classes can read it through the static field.
     */
    public static DecimalFormat DECIMAL_FORMATTER;
    private static Boolean isExit = false;
    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTAd;
    private ImageView iv_sound;
    private LineChart mChart;
    /**
     * X value of the next chart entry. It grows by one per reading, so the chart's x axis counts
     * readings, not seconds.
     */
    private long savedTime = 0;
    /**
     * Backing list for the single chart data set. It is seeded with one point at (0,0) and bound
     * to the set again on every update.
     */
    private ArrayList<Entry> yVals;
    /**
     * False at start, so the poll stays quiet until a switch answer or an ad callback sets it.
     */
    private boolean pollAdSwitch = false;
    /**
     * Callback for ad switch results. 1 loads the TT express banner, 2 loads the ADManager native
     * view, 3 clears the banner and sets pollAdSwitch so the 30 s poll tries again.
     */
    private final Handler mHandler = new Handler(message -> {
        switch (message.what) {
            case 1:
                loadBanner();
                break;
            case 2:
                loadAdBanner();
                break;
            case 3:
                express_banner.removeAllViews();
                pollAdSwitch = true;
                break;
        }
        return false;
    });
    /**
     * Most recent beep player. Each alarm creates a new one, which releases itself when it
     * finishes playing.
     */
    private MediaPlayer mp;
    /**
     * Created with no looper argument while the activity is built, so it uses the main looper and
     * the poll runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Polls the ad switch every 30 s, but only asks when pollAdSwitch is true, i.e. when no ad is
     * currently shown. First run is delayed 10 s by initView.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (pollAdSwitch) {
                AdUsing.getSwitch(getSettingsCallBack);
            }
            handler.postDelayed(this, 1000 * 30);
        }
    };
    private PrivacyPopupDialog privacyPopupDialog;
    /**
     * Tells the two privacy buttons apart by view tag. Disagree stores isAllowed=false and closes
     * the activity; agree stores true, so onCreate skips the dialog on later launches. commit
     * writes synchronously, so the flag is saved before finish runs.
     */
    View.OnClickListener onPopUpDialogClickListener = view -> {
        String tag = (String) view.getTag();
        if (tag.equals("disagree")) {
            privacyPopupDialog.dismiss();
            SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isAllowed", false);
            editor.commit();
            finish();
        } else if (tag.equals("agree")) {
            privacyPopupDialog.dismiss();
            SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isAllowed", true);
            editor.commit();
        }
    };
    // 根据广告开关结果选择要加载的广告
    AdUsing.GetSettingsCallBack getSettingsCallBack = new AdUsing.GetSettingsCallBack() {
        @Override
        public void result(int what) {
            Log.i("====flag", "what=" + what);
            if (what == 1) {
                mHandler.sendEmptyMessage(1);
            } else if (what == 2) {
                mHandler.sendEmptyMessage(2);
            } else {
                mHandler.sendEmptyMessage(3);
            }
        }

        @Override
        public void onError(Exception e) {
            // A failed switch request is treated like "no ad", so the poll asks again on its next
            // 30 s tick.
            mHandler.sendEmptyMessage(3);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        QMUIStatusBarHelper.translucent(this); // 沉浸式状态栏
        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
        // Defaults to false, so the dialog appears until the user agrees; initView still runs
        // behind the dialog.
        boolean status = sp.getBoolean("isAllowed", false);
        if (!status) {
            privacyPopupDialog = new PrivacyPopupDialog(MainActivity.this, onPopUpDialogClickListener, this);
            privacyPopupDialog.show();
        }
        initView();
    }

    private void initView() {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(getApplicationContext());
        // US symbols with '.' keep formatted numbers the same on every device locale; with
        // "#.000", 12.5 becomes "12.500" and 0.5 becomes ".500".
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        DECIMAL_FORMATTER = new DecimalFormat("#.000", otherSymbols);
        progressBar = findViewById(R.id.progress_value);
        progressBar.setProgressColor(getResources().getColor(R.color.black));
        progressBar.setProgressBackgroundColor(getResources().getColor(R.color.colorThree));
        // The bar tops out at 240, while the dial divides by 270 and the chart axis ends at 280,
        // so each view shows the same reading on its own scale.
        progressBar.setMax(240f);
        emfMagnitude = findViewById(R.id.emfMagnitude);
        ImageView iv_setting = findViewById(R.id.iv_setting);
        iv_sound = findViewById(R.id.iv_sound);
        iv_sound.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        dash_sector = findViewById(R.id.dash_sector);
        express_banner = findViewById(R.id.express_banner);
        setupCompass();
        // Must be created before initChart, which applies this typeface to the axis labels and the
        // values.
        tf = Typeface.createFromAsset(getAssets(), "fonts/Let_s go Digital Regular.ttf");
        if (!isChart) {
            initChart();
        }
        setSoundInfo();
        // Started on every creation; the same runnable keeps rescheduling itself until onDestroy.
        handler.postDelayed(runnable, 10 * 1000);
        // Immediate first request; its answer decides whether the later poll does anything.
        AdUsing.getSwitch(getSettingsCallBack);
    }

    /**
     * 设置指南针
     */
    private void setupCompass() {
        compass = new Compass(this);
        compass.setListener(getCompassListener());
    }

    /**
     * 无磁传感器时的弹窗
     */
    public void noSensorAlert() {
        // The dialog cannot be cancelled and Close only dismisses it, so the user can only
        // acknowledge the message.
        new AlertDialog.Builder(this).setMessage("你的设备不支持磁传感器!").setCancelable(false).setNegativeButton("Close", (dialog, which) -> {

        }).show();
        // 弹窗提醒
        hasShownNoSensorAlert = true;
    }

    /**
     * 获取指南针监听器
     */
    private Compass.CompassListener getCompassListener() {
        return new Compass.CompassListener() {
            @Override
            public void onNewAzimuth(final float azimuth) {

            }

            @Override
            public void onNewMagnet(final float[] magnets) {
                try {
                    // Views may only be touched on the UI thread, so the reading is handed there
                    // before any update.
                    MainActivity.this.runOnUiThread(() -> adjustMagnet(magnets));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void noSensor() {
                try {
                    if (!hasShownNoSensorAlert) {
                        noSensorAlert();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 根据磁场分量计算强度并更新显示
     */
    public void adjustMagnet(float[] magnets) {
        // Each axis is rounded before the magnitude is taken. Example: (30.4, -40.6, 20.2) rounds
        // to (30, -41, 20), giving sqrt(900 + 1681 + 400) = sqrt(2981) ≈ 54.6.
        float x = Math.round(magnets[0]);
        float y = Math.round(magnets[1]);
        float z = Math.round(magnets[2]);
        final double magnitude = Math.sqrt((x * x) + (y * y) + (z * z));
        // Dial position as a fraction of 270. For 54.6 that is about 0.202, and value truncates to
        // 54 for the readout and the bar.
        final float dialFraction = (float) magnitude / 270;
        final int value = (int) magnitude;
        // Posted to the main looper again, so the view updates and the alarm run after the current
        // UI message finishes.
        new Handler(Looper.getMainLooper()).post(() -> {
            runOnUiThread(() -> {
                updateData((float) magnitude);
                emfMagnitude.updateSpeed(value);
                progressBar.setProgress(value);
                dash_sector.setData(dialFraction);
            });
            // Every reading above 59 beeps and vibrates for 500 ms when enabled, so a steady
            // strong field repeats both on each reading; the 54.6 example stays silent.
            if (magnitude > 59) {
                if (UserUtils.getSwitchSound())
                    playAlarm();
                if (UserUtils.getSwitchShake()) {
                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // VibrationEffect exists only from API 26; older devices use the millisecond
                    // overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(500);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the sound icon, which SettingActivity may have changed while this screen was
        // hidden.
        setSoundInfo();
        if (compass != null) {
            compass.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops sensor updates while the screen is hidden; onResume restarts them, so the two
        // calls must stay paired.
        if (compass != null) {
            compass.stop();
        }
        stopPlaying();
    }


    @Override
    public void onStop() {
        super.onStop();
        stopPlaying();
    }

    /**
     * 播放采样
     */
    public void playAlarm() {
        // A fresh player is not yet playing, so it starts at once and releases itself when the
        // beep ends.
        mp = MediaPlayer.create(this, R.raw.beep);
        if (!mp.isPlaying()) {
            mp.start();
            mp.setOnCompletionListener(MediaPlayer::release);
        }
    }

    /**
     * 关闭采样
     */
    public void stopPlaying() {
        try {
            // Releasing and nulling the player stops any beep in progress, for example when sound
            // is switched off or the screen pauses.
            if (mp != null) {
                mp.release();
                mp = null;
            }
            if (mp != null) {
                mp.setOnCompletionListener(mediaPlayer -> mp.release());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSoundInfo() {
        if (UserUtils.getSwitchSound()) {
            iv_sound.setImageResource(R.mipmap.sound_icon);
        } else {
            iv_sound.setImageResource(R.mipmap.mute_icon);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

    /**
     * Builds the chart once: a fixed 0–280 left axis, one smooth filled line backed by yVals, no
     * values, no legend and a 2 s intro animation. If the chart view already exists, only the x
     * counter advances.
     */
    private void initChart() {
        if (mChart == null) {
            mChart = findViewById(R.id.line_char);
            mChart.getDescription().setEnabled(false);
            // Pixel offsets for left, top, right and bottom, leaving room for the inside labels
            // and the bottom edge.
            mChart.setViewPortOffsets(50, 20, 5, 60);
            // 轴触摸使能
            mChart.setTouchEnabled(true); // 禁止拖拽线
            mChart.setDragEnabled(false);
            mChart.setScaleEnabled(true);
            mChart.setPinchZoom(true); //背景阴影
            mChart.setDrawGridBackground(false);
            mChart.setMaxHighlightDistance(100);
            YAxis leftAxis = mChart.getAxisLeft();
            mChart.getAxisLeft().setStartAtZero(false);
            leftAxis.setLabelCount(6, false);
            leftAxis.setTextColor(getResources().getColor(R.color.yellow));
            leftAxis.setTypeface(tf);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            leftAxis.setDrawGridLines(false);
            leftAxis.setAxisLineColor(getResources().getColor(R.color.colorAccent));
            leftAxis.setAxisMinimum(0f); // if not set the bottom of the graph will be int value of the min of the graph
            // A fixed range keeps the line from rescaling with each reading.
            leftAxis.setAxisMaximum(280f);
            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setEnabled(true);
            yVals = new ArrayList<>();
            // Seed point, so the data set is not empty when the chart first draws.
            yVals.add(new Entry(0, 0));
            // create a dataset and give it a type
            LineDataSet lineDataSet = new LineDataSet(yVals, "DataSet 1");
            lineDataSet.setValueTypeface(tf);
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSet.setCubicIntensity(0.02f);
            lineDataSet.setDrawFilled(true);//为伸出的线圈上色
            //设置折线点
            lineDataSet.setDrawCircles(false);
            lineDataSet.setCircleColor(getResources().getColor(R.color.first));
            lineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
            lineDataSet.setColor(getResources().getColor(R.color.colorPrimary));
            lineDataSet.setFillColor(getResources().getColor(R.color.colorAccent));
            lineDataSet.setFillAlpha(100);
            lineDataSet.setDrawHorizontalHighlightIndicator(false);
            // The fill goes down to -10, below the axis minimum of 0, so the area under the curve
            // reaches the bottom of the chart.
            lineDataSet.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return -10;
                }
            });
            // create a data object with the datasets
            LineData data;
            // Reuses existing chart data by replacing its first set; a fresh chart gets new
            // LineData.
            if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
                data = mChart.getLineData();
                data.clearValues();
                data.removeDataSet(0);
                data.addDataSet(lineDataSet);
            } else {
                data = new LineData(lineDataSet);
            }
            data.setValueTextSize(1f);
            data.setDrawValues(false);
            // set data
            mChart.setData(data); // get the legend (only possible after setting data)
            mChart.getLegend().setEnabled(false);
            mChart.animateXY(2000, 2000);
            mChart.invalidate();
            isChart = true;
        } else if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            savedTime++;
            isChart = true;
        }
    }

    /**
     * Appends one reading at x = savedTime and keeps at most 200 points. Example: adding the 201st
     * entry removes the oldest one. Until initChart has set data, readings are ignored here.
     */
    public void updateData(float magnitude) {
        if (mChart != null && mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            LineDataSet lineDataSet = (LineDataSet) mChart.getLineData().getDataSetByIndex(0);
            // Binds the set to yVals again before adding, so the new entry goes into that list.
            lineDataSet.setValues(this.yVals);
            lineDataSet.addEntry(new Entry(savedTime, magnitude));
            int x_max = 200;
            // Once the window is full, the fill stays off for the rest of the session, because the
            // shown code turns it on only in initChart.
            if (lineDataSet.getEntryCount() > x_max) {
                lineDataSet.removeFirst(); // 不要再填充曲线
                lineDataSet.setDrawFilled(false);
            }
            // Both notifications are needed: the data recomputes its bounds and the chart its
            // axes, then invalidate redraws.
            mChart.getLineData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
            savedTime++;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sound:
                // Reads the stored switch before changing anything. Turning sound off also cuts a
                // beep that is playing, and the icon shows the new state.
                boolean isOpen = UserUtils.getSwitchSound();
                if (isOpen) {
                    iv_sound.setImageResource(R.mipmap.mute_icon);
                    stopPlaying();
                } else {
                    iv_sound.setImageResource(R.mipmap.sound_icon);
                }
                UserUtils.setSwitchSound(!isOpen);
                break;
            case R.id.iv_setting:
                startActivity(new Intent(this, SettingActivity.class));
                // Slide-in from the right; SettingActivity plays the reverse when back is pressed.
                overridePendingTransition(R.anim.activity_in_right, R.anim.activity_out_left);
                break;
        }
    }

    private void loadBanner() {
        // Requests one express ad sized 640×200. A loaded ad is only rendered here and is added to
        // the layout later, in onRenderSuccess.
        AdSlot adSlot = new AdSlot.Builder().setCodeId("YOUR_TT_CODE_ID").setSupportDeepLink(true).setAdCount(1).setExpressViewAcceptedSize(640, 200).setImageAcceptedSize(640, 320).build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load error empties the banner area and lets the poll ask for a source again.
                Log.i("====flag", message);
                express_banner.removeAllViews();
                pollAdSwitch = true;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result sets pollAdSwitch, so the poll asks again.
                if (ads == null || ads.size() == 0) {
                    pollAdSwitch = true;
                    return;
                }
                // Only the first ad is used; mTTAd keeps a reference to it while it renders.
                mTTAd = ads.get(0);
                bindAdListener(mTTAd);
                mTTAd.render();
            }
        });
    }

    /**
     * Wires render and dislike events to the banner area and pollAdSwitch. Rendering success is
     * the only path that shows this ad and stops polling.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // The failed ad was never added, so only polling resumes.
                pollAdSwitch = true;
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                pollAdSwitch = false;
                express_banner.removeAllViews();
                express_banner.addView(view);
            }
        });
        // Choosing a dislike reason removes the ad and resumes polling. Refusing the dialog
        // resumes polling but leaves the ad shown; cancelling changes nothing.
        ad.setDislikeCallback(MainActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                express_banner.removeAllViews();
                pollAdSwitch = true;
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onRefuse() {
                pollAdSwitch = true;
            }
        });
    }

    private void loadAdBanner() {
        ADManager adManager = ADManager.getInstance(this);
        // The native view is added right away and pollAdSwitch cleared; a later onNoAD clears the layout
        // and sets pollAdSwitch to resume polling.
        adManager.init(this);
        NativeADView nativeADView = adManager.getNativeView(this, "YOUR_AD_ID", new IAdListener() {
            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onNoAD(AdMessage adMessage) {
                express_banner.removeAllViews();
                pollAdSwitch = true;
            }

            // Closing resumes polling but leaves the view in the layout.
            @Override
            public void onADClose() {
                pollAdSwitch = true;
            }

            @Override
            public void onADReceive() {

            }

            @Override
            public void onADDismissed() {
            }
        });
        nativeADView.setVisibility(View.VISIBLE);
        express_banner.removeAllViews();
        express_banner.addView(nativeADView);
        pollAdSwitch = false;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back alone never closes the activity; only exitByTwoClick does.
        exitByTwoClick();
    }

    /**
     * 点击两次退出应用
     */
    private void exitByTwoClick() {
        // isExit is static: a second back press within 2 s opens GoodByeActivity and closes this
        // one. The timer thread resets the flag and then ends.
        final Timer tExit;
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再次返回退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    tExit.cancel();
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            startActivity(new Intent(this, GoodByeActivity.class));
            finish();
        }
    }
}
