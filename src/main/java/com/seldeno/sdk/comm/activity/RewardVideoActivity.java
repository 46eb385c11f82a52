/*
 * Plays a full-screen reward video ad from a local file and drives its tracking and click actions.
 * The ad entity, ration and video path come from the intent, with position, duration and countdown
 * restored from saved state. Once the player is prepared, impression URLs are sent and a
 * once-per-second countdown starts that fires progress tracks at set fractions of the video.
 * Rendering start, completion, error, click and close are all passed to
 * RewardVideoAdapter.videoListener when it is set. Completion shows an end card and, after a
 * delay, the real close button. Clicks go through handleClick, which opens a web view, downloads
 * and installs an APK, or opens a deep link.
 */
package com.seldeno.sdk.comm.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldeno.sdk.R;
import com.seldeno.sdk.comm.adapters.RewardVideoAdapter;
import com.seldeno.sdk.comm.constants.MethodName;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.models.bean.ADVideoEntity;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.pi.OnDownloadListener;
import com.seldeno.sdk.comm.provider.AggFileProvider;
import com.seldeno.sdk.comm.util.AndroidUtil;
import com.seldeno.sdk.comm.util.DeviceInfo;
import com.seldeno.sdk.comm.util.FileDownloader;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.util.SharedPrefsUtil;
import com.seldeno.sdk.comm.view.AggRewardVideoView;
import com.seldeno.sdk.comm.view.RewardVideoContainer;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RewardVideoActivity extends Activity {
    /**
     * Static, so it is shared by every instance. onPause writes it, onResume seeks to it and
     * onDestroy resets it to 0 so the next ad starts from the beginning.
     */
    private static int playPosition = 0;
    private Ration ration;
    AdEntity adEntity;
    /**
     * Makes onPrepared run its work once, so impressions and the countdown chain start only on the
     * first prepare.
     */
    private boolean prepared = false;
    /**
     * Set on completion. onResume then keeps the player paused instead of seeking and restarting
     * under the end card.
     */
    private boolean completed = false;
    private boolean pendingFlag = false;
    private String videoFilePath;
    private ADVideoEntity videoEntity;
    /**
     * True from onDownloadStart until success or failure. While set, a type 2 click shows a toast
     * instead of starting a second download.
     */
    boolean downloading = false;

    /**
     * 广告播放控件
     */
    AggRewardVideoView videoView;
    double durationMs;
    /**
     * Last position read while playing. While paused it keeps its old value, so the countdown
     * holds steady rather than jumping.
     */
    double playProgressMs;
    int remainingSeconds;
    /**
     * Whole seconds of the duration, truncated. A tick whose seconds equal this value counts as
     * the start of playback.
     */
    int totalSeconds;
    private TextView titleView;
    private TextView descView;
    private TextView completeTitleView;
    private TextView completeDescView;
    private Button downloadButton;
    private Button completeDownloadButton;
    private Button closeButton;
    /**
     * Shown in place of closeButton for the first 3000 ms of the end card. No click listener is
     * set on it here.
     */
    private Button falseCloseButton;
    TextView countdownView;
    ExecutorService executor;
    ImageView videoIconView;
    ImageView completeVideoIconView;
    ImageView completeImageView;
    private RewardVideoContainer bottomContainer;
    private RewardVideoContainer completeContainer;
    private RelativeLayout completeContainerBg;
    private ViewGroup progressContainer;

    /**
     * These flags make each progress track fire at most once, even when several ticks fall in the
     * same window.
     */
    boolean startReported;
    boolean reported25;
    boolean reported50;
    boolean reported75;
    boolean reported95;
    /**
     * adct value of the ad: 1 labels the buttons to open details, and 2 labels them to download or
     * install depending on apkPath.
     */
    int adCreateType;
    /**
     * Set when a download succeeds. Once it is non-empty, type 2 clicks install directly and the
     * buttons show the install label.
     */
    String apkPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agg_activity_reward_video);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            // Hide the status bar.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            // Remember that you should never show the action bar if the
            // status bar is hidden, so hide that too if necessary.
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        // A restored playPosition overwrites the static value. ration and videoFilePath are not
        // saved, so they always come from the intent.
        if (savedInstanceState != null) {
            playPosition = savedInstanceState.getInt("currentPosition");
            durationMs = savedInstanceState.getDouble("duration");
            remainingSeconds = savedInstanceState.getInt("refresh");
            adEntity = (AdEntity) savedInstanceState.getSerializable("adEntity");
        }
        if (adEntity == null) {
            adEntity = (AdEntity) getIntent().getSerializableExtra("agg_reward_video");
        }
        if (ration == null) {
            ration = (Ration) getIntent().getSerializableExtra("agg_ration");
        }
        if (adEntity != null) {
            videoEntity = adEntity.getVideo();
        }
        if (videoFilePath == null) {
            videoFilePath = getIntent().getStringExtra("video_file_path");
        }
        executor = Executors.newCachedThreadPool();
        // adEntity and its video must be present by now, from saved state or the agg_reward_video
        // extra, because they are read without null checks.
        adCreateType = adEntity.getAdct();

        progressContainer = findViewById(R.id.progressBar_container);
        descView = findViewById(R.id.text_desc);
        titleView = findViewById(R.id.text_title);
        completeTitleView = findViewById(R.id.complete_text_title);
        completeDescView = findViewById(R.id.complete_text_desc);
        downloadButton = findViewById(R.id.btn_download);
        completeDownloadButton = findViewById(R.id.complete_btn_download);
        titleView.setText(videoEntity.getTitle());
        descView.setText(videoEntity.getDesc());
        completeTitleView.setText(videoEntity.getTitle());
        completeDescView.setText(videoEntity.getDesc());

        videoView = this.findViewById(R.id.videoview);
        closeButton = findViewById(R.id.close);
        falseCloseButton = findViewById(R.id.false_close);
        videoIconView = findViewById(R.id.video_icon);
        completeVideoIconView = findViewById(R.id.complete_video_icon);
        countdownView = findViewById(R.id.countdown);
        completeImageView = findViewById(R.id.complete_img);
        bottomContainer = findViewById(R.id.bottom_container);

        completeContainerBg = findViewById(R.id.complete_container_bg);
        // Taps on the end-card background, the end-card container and the bottom bar all use type
        // 4, which opens the web view.
        completeContainerBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(4);
            }
        });
        completeContainer = findViewById(R.id.complete_container);
        completeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(4);
            }
        });
        bottomContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(4);
            }
        });

        final String icon = videoEntity.getIcon();
        if (!TextUtils.isEmpty(icon)) {
            // The icon is fetched off the main thread and passed with each target view to
            // ReqManager.getBitmap.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ReqManager manager = ReqManager.getInstance(RewardVideoActivity.this);
                    manager.getBitmap(icon, videoIconView);
                    manager.getBitmap(icon, completeVideoIconView);
                }
            });
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving sends onVideoEnd with the close message before finishing. Continuing
                // only dismisses the dialog and playback goes on.
                new AlertDialog.Builder(RewardVideoActivity.this).setTitle("提示")
                        .setMessage("再看一段，就能获得您的奖励")
                        .setNegativeButton("离开", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (RewardVideoAdapter.videoListener != null) {
                                    RewardVideoAdapter.videoListener.onVideoEnd("奖励视频关闭");
                                }
                                finish();
                            }
                        })
                        .setPositiveButton("继续领取", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        // 设定视频源的URL地址
        final File file = new File(videoFilePath);
        // When the file is missing no URI is set, so the player never prepares and the countdown
        // never starts.
        if (file.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N a content URI is built with the authority package name plus
                // .AggFileProvider, so the manifest must declare a provider under that authority.
                // Older versions use the plain path.
                Uri videoUri = AggFileProvider.getUriForFile(this, this.getPackageName() + ".AggFileProvider", file);
                videoView.setVideoURI(videoUri);
            } else {
                videoView.setVideoURI(Uri.parse(videoFilePath));
            }
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (prepared) {
                    return;
                }
                prepared = true;
                reportUrls(videoEntity.getImpurls());
                countdownView.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                falseCloseButton.setVisibility(View.GONE);
                durationMs = videoView.getDuration();
                // For example, a 15800 ms video gives totalSeconds 15, and the first countdown
                // tick shows 15.
                totalSeconds = (int) (durationMs / 1000.0);
                countdown(totalSeconds);
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Runs when the first video frame is drawn. It reveals the bottom bar,
                        // hides the loading indicator and clears the placeholder background.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // 此处渲染开始，视频可以正常播放了
                            bottomContainer.setVisibility(View.VISIBLE);
                            progressContainer.setVisibility(View.GONE);
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                            if (RewardVideoAdapter.videoListener != null) {
                                RewardVideoAdapter.videoListener.onVideoStart();
                            }
                            if (ration != null) {
                                // Per-channel view counter stored under channel name plus ad type.
                                // It is read with a default of 0 and written back plus one, so the
                                // first recorded view stores 1.
                                int times = (Integer) SharedPrefsUtil.getSharedValue(RewardVideoActivity.this, ration.getChannel_name() + ration.getAdtype(), 0) + 1;
                                SharedPrefsUtil.putSharedValue(RewardVideoActivity.this, ration.getChannel_name() + ration.getAdtype(), times);
                            }
                        }
                        return true;
                    }
                });
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With no logo the end card shows at once. Otherwise the logo is fetched on the
                // executor, set on the UI thread, and the card shown after it. A null bitmap shows
                // the card without an image.
                final String endCard = videoEntity.getLogo();
                if (TextUtils.isEmpty(endCard)) {
                    showEndCard();
                } else {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = ReqManager.getInstance(RewardVideoActivity.this).getBitmap(endCard);
                            if (bitmap != null) {
                                completeImageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        completeImageView.setImageBitmap(bitmap);
                                        showEndCard();
                                    }
                                });
                            } else {
                                showEndCard();
                            }
                        }
                    });

                }
                // Set synchronously, before any logo fetch finishes, so an onResume in between
                // already keeps the video paused.
                completed = true;
                if (RewardVideoAdapter.videoListener != null) {
                    RewardVideoAdapter.videoListener.onVideoEnd("视频播放完成");
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.d("onError: " + what + "  extra  " + extra);
                // Every error notifies the listener, but only MEDIA_ERROR_UNKNOWN shows a dialog
                // that finishes the activity on confirm. Returning true marks the error handled
                // under the OnErrorListener contract.
                if (RewardVideoAdapter.videoListener != null) {
                    RewardVideoAdapter.videoListener.onVideoError("视频播放失败");
                }
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RewardVideoActivity.this);
                    builder.setMessage("不支持该视频格式，无法播放视频！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.show();
                }
                return true;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves what onCreate restores. The countdown resumes from refresh, and duration is needed
        // for progress fractions before the player prepares again.
        outState.putInt("currentPosition", playPosition);
        outState.putDouble("duration", durationMs);
        outState.putInt("refresh", remainingSeconds);
        outState.putSerializable("adEntity", adEntity);
    }


    void reportTrack(int trackType) {
        // A null track list means nothing is sent. Every entry whose type matches has all its URLs
        // requested, each as its own executor task.
        if (videoEntity.getPlaytracksinfo() == null) {
            return;
        }
        for (ADVideoEntity.Playtracksinfo info : videoEntity.getPlaytracksinfo()) {
            if (info.getTracktype() == trackType) {
                for (final String url : info.getUrls()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ReqManager.getInstance(RewardVideoActivity.this).pullConfig(url);
                        }
                    });
                }
            }
        }
    }

    /**
     * Types: 1 and 4 open the web view, 2 installs, downloads or shows the in-progress toast, and
     * 3 opens a deep link. Whatever the type, even an unknown one or the toast case, the click is
     * passed to the listener and click URLs are reported at the end.
     */
    public void handleClick(int type) {
        boolean openWebView = false;
        if (type == 1) {
            //一定打开webview
            openWebView = true;
        } else if (type == 2) {
            // An already downloaded APK is installed again without downloading.
            if (!TextUtils.isEmpty(apkPath)) {
                installApk(apkPath);
            } else if (downloading) {
                Toast.makeText(this, "正在下载中", Toast.LENGTH_SHORT).show();
            } else {
                reportUrls(adEntity.getDownload_urls());
                // Download URLs are reported just before the download of c_url starts.
                FileDownloader.download(this, videoEntity.getC_url(), new OnDownloadListener() {
                    @Override
                    public void onDownloading(int progress) {
                    }

                    @Override
                    public void onDownloadStart(String key) {
                        downloading = true;
                        downloadButton.setText("正在下载中");
                        completeDownloadButton.setText("正在下载中");
                    }

                    @Override
                    public void onDownloadFailed() {
                        // Clearing the flag lets the next type 2 click retry the download.
                        downloading = false;

                    }

                    @Override
                    public void onDownloadSuccess(final String path) {
                        downloading = false;
                        downloadButton.setText("立即安装");
                        completeDownloadButton.setText("立即安装");
                        apkPath = path;
                        // The download installs as soon as it succeeds, and the stored path lets
                        // later clicks reinstall directly.
                        installApk(path);
                    }
                }, 0);
            }
        } else if (type == 3) {
            reportUrls(adEntity.getDeeplink_urls());
            // Deeplink URLs are reported even when the app check fails and nothing is launched.
            if (DeviceInfo.isAppAvailable(this, adEntity.getApp_package(), videoEntity.getC_url())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(videoEntity.getC_url()));
                startActivity(intent);
            }
        } else if (type == 4) {
            openWebView = true;
        }
        if (openWebView) {
            // Every tracking list is passed on so the web view can report download, deep link and
            // install events itself.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("agg_open_url", videoEntity.getC_url());
            intent.putExtra("agg_start_download_urls", adEntity.getDownload_urls());
            intent.putExtra("agg_end_download_urls", adEntity.getDownloaded_urls());
            intent.putExtra("agg_deep_link_urls", adEntity.getDeeplink_urls());
            intent.putExtra("agg_install_urls", adEntity.getInstall_urls());
            intent.putExtra("agg_installed_urls", adEntity.getInstalled_urls());
            startActivity(intent);
        }
        if (RewardVideoAdapter.videoListener != null) {
            RewardVideoAdapter.videoListener.onAdClick();
        }
        reportUrls(videoEntity.getClkurls());
    }


    void showEndCard() {
        // Posted to the UI thread because it can be called from the executor thread when the logo
        // fetch returns null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomContainer.setVisibility(View.GONE);
                falseCloseButton.setVisibility(View.VISIBLE);
                // The real close button appears 3000 ms after the end card shows, replacing
                // falseCloseButton.
                closeButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeButton.setVisibility(View.VISIBLE);
                        falseCloseButton.setVisibility(View.GONE);
                    }
                }, 3000);
                countdownView.setVisibility(View.GONE);
                completeImageView.setVisibility(View.VISIBLE);
                completeContainerBg.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each URL is sent as a GET with an empty body through the shared request executor. A null
     * array sends nothing.
     */
    public static void reportUrls(String[] urls) {
        if (urls != null) {
            for (String url : urls) {
                // 上报埋点
                ReqManager.getExecutor().send(url, MethodName.GET, "");
            }
        }
    }

    /**
     * List form of the same reporting, also a no-op for null.
     */
    public static void reportUrls(List<String> urls) {
        if (urls != null) {
            for (String url : urls) {
                // 上报埋点
                ReqManager.getExecutor().send(url, MethodName.GET, "");
            }
        }
    }

    // Shows the remaining seconds, reports playback progress tracks and reschedules itself every second
    private void countdown(int seconds) {
        // The tick still sets the label when seconds is 0 but stops rescheduling. The chain also
        // stops once onDestroy clears videoView.
        countdownView.setText(String.valueOf(seconds));
        if (seconds > 0) {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    playProgressMs = videoView.getCurrentPosition();
                }
                // Example: duration 20000 ms and position 5000 ms give progress 0.25, which fires
                // track 2, and remainingSeconds is (1 - 0.25) * 20 = 15.
                double progress = playProgressMs / durationMs;
                if (seconds == totalSeconds && !startReported) {
                    reportTrack(1);
                    startReported = true;
                }
                // Tracks 2 to 4 need a tick to land inside their window, and track 5 fires at any
                // progress of at least 0.95.
                if (progress >= 0.2 && progress <= 0.3 && !reported25) {
                    reportTrack(2);
                    reported25 = true;
                }
                if (progress >= 0.45 && progress <= 0.55 && !reported50) {
                    reportTrack(3);
                    reported50 = true;
                }
                if (progress >= 0.7 && progress <= 0.8 && !reported75) {
                    reportTrack(4);
                    reported75 = true;
                }
                if (progress >= 0.95 && !reported95) {
                    reportTrack(5);
                    reported95 = true;
                }
                // The value is truncated, so at progress 0.96 of a 20 s video it is 0 and the next
                // tick ends the chain. While paused it stays constant and the ticks keep
                // repeating.
                remainingSeconds = (int) ((1.0 - progress) * (durationMs / 1000.0));
                countdownView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        countdown(remainingSeconds);
                    }
                }, 1000L);
            }
        }
    }

    private void installApk(final String path) {
        // Install URLs are reported before the installer is started. The installed URLs go to
        // AndroidUtil for use after installation.
        reportUrls(adEntity.getInstall_urls());
        AndroidUtil.installAPK(getApplicationContext(), path, adEntity.getInstalled_urls());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed, so the close button's dialog is the only way out during playback.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved into the static before pausing so onResume can seek back to it.
        playPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After completion the end card stays and the video is not restarted.
        if (completed) {
            videoView.pause();
        } else {
            videoView.seekTo(playPosition);
            videoView.start();
            // Button labels are reset on each resume. Other adct values keep the text from the
            // layout.
            if (adCreateType == 1) {
                // 打开详情
                downloadButton.setText("打开详情");
                completeDownloadButton.setText("打开详情");
            } else if (adCreateType == 2) {
                if (TextUtils.isEmpty(apkPath)) {
                    downloadButton.setText("立即下载");
                    completeDownloadButton.setText("立即下载");
                } else {
                    downloadButton.setText("立即安装");
                    completeDownloadButton.setText("立即安装");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
            // Clearing the reference also ends any pending countdown tick, which checks videoView
            // before rescheduling.
            videoView = null;
        }
        playPosition = 0;
        if (executor != null) {
            // shutdown stops new tasks from being accepted, but already queued fetches and reports
            // still run.
            executor.shutdown();
            executor = null;
        }
        if (RewardVideoAdapter.videoListener != null) {
            // onAdClose is sent on every destroy, including after a leave from the close dialog or
            // an error dialog.
            RewardVideoAdapter.videoListener.onAdClose();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
