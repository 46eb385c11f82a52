/*
 * Shows an ad landing URL from the launching Intent in a full-screen WebView and decides what
 * happens to each link the page opens. onCreate reads the URL and five lists of tracking URLs from
 * the extras, then sets up the window and the WebView. Links with a non-http scheme go to another
 * app, links containing ".apk" are downloaded, and all other links stay in the WebView. The
 * tracking lists are fired through pingUrls at set points: when a deep link is launched, when a
 * download starts, when it succeeds and when install begins.
 */
package com.seldeno.sdk.comm.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.seldeno.sdk.R;
import com.seldeno.sdk.comm.constants.MethodName;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.pi.OnDownloadListener;
import com.seldeno.sdk.comm.util.AndroidUtil;
import com.seldeno.sdk.comm.util.FileDownloader;

public class WebViewActivity extends Activity {

    private WebView webView;
    private String openUrl;
    /**
     * Each array is null when its extra is missing; pingUrls skips null lists, so any of them may
     * be left out.
     */
    private String[] startDownloadUrls;
    private String[] endDownloadUrls;
    private String[] deepLinkUrls;
    private String[] installUrls;
    private String[] installedUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agg_activity_web_view);
        openUrl = getIntent().getStringExtra("agg_open_url");
        startDownloadUrls = getIntent().getStringArrayExtra("agg_start_download_urls");
        endDownloadUrls = getIntent().getStringArrayExtra("agg_end_download_urls");
        deepLinkUrls = getIntent().getStringArrayExtra("agg_deep_link_urls");
        installUrls = getIntent().getStringArrayExtra("agg_install_urls");
        installedUrls = getIntent().getStringArrayExtra("agg_installed_urls");

        // Before Jelly Bean the window fullscreen flag is used. Later versions hide the status bar
        // through system UI visibility and also hide the action bar when there is one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(true);               // 设置允许访问文件数据
        webSettings.setAppCacheEnabled(true);               // 设置H5的缓存打开
        webSettings.setDomStorageEnabled(true);             // 是否使用 Dom储存
        webSettings.supportMultipleWindows();
        webSettings.setAllowContentAccess(true);            // 是否可访问 Content Provider的资源

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(true);                  // 保存表单数据
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);      // 加载图片

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling rather than proceeding means a page whose certificate check fails is
                // not loaded at all.
                handler.cancel();                                       // 证书有误时取消加载
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // If no installed app can handle the scheme, nothing is launched and nothing
                    // is pinged. The link is still swallowed, because the method returns true.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        pingUrls(deepLinkUrls);
                        startActivity(intent);
                    }
                } else if (url.contains(".apk")) {
                    downloadApk(url);
                } else {
                    webView.loadUrl(url);
                }
                // Returning true tells the WebView the URL was handled here, which is why the http
                // branch has to call loadUrl itself.
                return true;
            }

        });

        // The landing URL can itself be an APK link; in that case no page is shown and the
        // activity closes inside downloadApk.
        if (openUrl.contains(".apk")) {
            downloadApk(openUrl);
        } else {
            webView.loadUrl(openUrl);
        }
    }

    /**
     * Queues a download and finishes the activity straight away. The listener therefore works with
     * the application context, since the activity is already gone when the download ends.
     */
    private void downloadApk(final String url) {
        Toast.makeText(this, "开始下载……", Toast.LENGTH_SHORT).show();
        pingUrls(startDownloadUrls);
        FileDownloader.download(getApplicationContext(), url, new OnDownloadListener() {
            @Override
            public void onDownloadStart(String url) {

            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadSuccess(String apkPath) {
                // On success the order is: end-of-download pings, then install pings, then the
                // install request, which is handed installedUrls to fire later.
                pingUrls(endDownloadUrls);
                pingUrls(installUrls);
                AndroidUtil.installAPK(getApplicationContext(), apkPath, installedUrls);
            }

            @Override
            public void onDownloadFailed() {
            }
        }, 0);
        // Runs right after the download is queued, not when it completes.
        finish();
    }

    /**
     * Sends one GET with an empty body for each URL through the shared request executor. A null
     * array is ignored and an empty array sends nothing.
     */
    public static void pingUrls(String[] urls) {
        if (urls != null) {
            for (String url : urls) {
                ReqManager.getExecutor().send(url, MethodName.GET, "");
            }
        }
    }

}
