/*
 * Downloads a URL asynchronously through the shared NetHelper client and reports start, progress,
 * success or failure to an OnDownloadListener. Files are cached on disk under a key derived from
 * the final request URL. OkHttp runs the callback on its own worker thread, so every listener call
 * arrives off the caller's thread. For fileType 0 the data is written under one name and then
 * renamed to a finished ".apk"-suffixed name. For fileType 1 it is written directly into the video
 * cache directory.
 */
package com.seldeno.sdk.comm.util;

import android.content.Context;

import com.seldeno.sdk.comm.net.NetHelper;
import com.seldeno.sdk.comm.pi.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

public final class FileDownloader {

    public static void download(Context context, String urlString, OnDownloadListener listener, int fileType) {
        NetHelper.getClient().newCall(NetHelper.buildMyRequest(urlString)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                LogUtil.d("download onFailure " + e.getLocalizedMessage());
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {

                // The key comes from the final URL after any redirects, so links that redirect to
                // the same file share one cache entry.
                HttpUrl realUrl = response.request().url();
                String key = StringUtil.pathToIntMD5(realUrl.toString());
                // onDownloadStart fires before the status code is checked, so a response other
                // than 200 reports a start followed by a failure.
                listener.onDownloadStart(key);

                LogUtil.d("real download path : " + realUrl);


                if (response.code() == 200) {
                    int readLen = 0;
                    byte[] buf = new byte[2048];
                    InputStream is = null;
                    FileOutputStream fos = null;

                    String realSuffix = "";
                    String cacheSuffix = "";
                    String path = "";

                    // For fileType 1 both suffixes stay empty, so rFile and cFile name the same
                    // file.
                    switch (fileType) {
                        case 0:
                            cacheSuffix = "true.apk";
                            path = AndroidUtil.isExistDir(context, "/aggsdk_down/");
                            realSuffix = ".apk";
                            break;
                        case 1:
                            path = AndroidUtil.isExistDir(context, "/aggsdk_video/cache");
                            break;
                    }

                    File rFile = null;
                    File cFile = null;
                    try {
                        is = response.body().byteStream();
                        // contentLength is -1 when the size is unknown. In that case neither cache
                        // check can match, since a file length is never negative, and no progress
                        // is reported.
                        long sum = response.body().contentLength();

                        rFile = new File(path, key + realSuffix);
                        // A file whose length equals the body size is reused without reading the
                        // body; the finally block still closes the stream.
                        if (rFile.exists() && rFile.length() == sum) {
                            listener.onDownloading(100);
                            listener.onDownloadSuccess(rFile.getPath());
                            LogUtil.d("use cache file");
                            return;
                        }

                        cFile = new File(path, key + cacheSuffix);
                        if (cFile.exists() && cFile.length() == sum) {
                            listener.onDownloading(100);
                            listener.onDownloadSuccess(cFile.getPath());
                            LogUtil.d("use cache file apk ");
                            return;
                        }


                        fos = new FileOutputStream(rFile);
                        long total = 0;
                        while ((readLen = is.read(buf)) != -1) {
                            fos.write(buf, 0, readLen);
                            total += readLen;
                            if (sum > 0) {
                                // Progress is a float percentage truncated to int. For example,
                                // 512 of 2048 bytes gives (512 / 2048) * 100 = 25.
                                listener.onDownloading((int) ((total * 1.0f / sum) * 100.0f));
                            }
                        }
                        fos.flush();
                        switch (fileType) {
                        case 0:
                            // The finished name is replaced only if it does not exist or can be
                            // deleted. If the delete fails, neither the rename nor the success
                            // callback happens.
                            if (!cFile.exists() || cFile.delete()) {
                                rFile.renameTo(cFile);
                                listener.onDownloadSuccess(cFile.getPath());
                            }
                            break;
                        case 1:
                            listener.onDownloadSuccess(rFile.getPath());
                            break;
                        }
                    } catch (Exception e) {
                        LogUtil.d("Exception onFailure  " + e.getLocalizedMessage());
                        listener.onDownloadFailed();
                        // The partly written file is deleted so that a later call does not find it
                        // under the working name.
                        if (rFile != null) {
                            rFile.delete();
                        }
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                            LogUtil.e("download end with error : " + e.toString());
                        }
                    }
                } else {
                    // Non-200 responses are closed right away because their body is never read.
                    response.close();
                    listener.onDownloadFailed();
                }
            }
        });

    }
}
