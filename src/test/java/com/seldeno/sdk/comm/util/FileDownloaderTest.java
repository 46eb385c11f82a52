/*
 * Downloads files with FileDownloader from the mock server and checks where they land and which
 * listener callback ends each download. Type 0 files go to /aggsdk_down/ under the URL's key plus
 * "true.apk", and type 1 files go to /aggsdk_video/cache under the bare key. In these tests a
 * cached apk as long as the served content is kept as it is, while one of another length is
 * overwritten. An error status or an unreachable server reports failure.
 */
package com.seldeno.sdk.comm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.seldeno.sdk.MockServerProxy;
import com.seldeno.sdk.comm.pi.OnDownloadListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    @Rule
    public final MockServerProxy proxy = new MockServerProxy();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are 16 bytes. The cached file in completeCachedApkIsReused is also 16 bytes long,
     * while the stale one holds 5.
     */
    private static final byte[] CONTENT = "0123456789abcdef".getBytes();

    /** Records the outcome of one download. */
    static class Result implements OnDownloadListener {
        /**
         * Counted down once by whichever of success or failure arrives; the start and progress
         * calls are ignored.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String path;
        boolean failed;

        @Override
        public void onDownloadStart(String key) {
        }

        @Override
        public void onDownloading(int progress) {
        }

        @Override
        public void onDownloadSuccess(String path) {
            this.path = path;
            done.countDown();
        }

        @Override
        public void onDownloadFailed() {
            failed = true;
            done.countDown();
        }
    }

    private Result download(String url, int type) throws InterruptedException {
        Result result = new Result();
        FileDownloader.download(context, url, result, type);
        // Fails the test if no ending callback comes within five seconds.
        assertTrue(result.done.await(5, TimeUnit.SECONDS));
        return result;
    }

    private void serve() {
        proxy.server.enqueue(new MockResponse().setBody(new Buffer().write(CONTENT)));
    }

    @Test
    public void apkIsRenamedToCachedName() throws Exception {
        serve();
        String url = "http://dl.example/app.apk";
        File dir = new File(AndroidUtil.isExistDir(context, "/aggsdk_down/"));
        // pathToIntMD5 of the URL is the key that every cached file name here starts with.
        String key = StringUtil.pathToIntMD5(url);

        Result result = download(url, 0);

        assertEquals(new File(dir, key + "true.apk").getPath(), result.path);
        assertArrayEquals(CONTENT, Files.readAllBytes(new File(result.path).toPath()));
        // No file named with the key and ".apk" alone is left beside the final one.
        assertFalse(new File(dir, key + ".apk").exists());
    }

    @Test
    public void videoKeepsItsKeyName() throws Exception {
        serve();
        String url = "http://video.example/v.mp4";

        Result result = download(url, 1);

        File expected = new File(AndroidUtil.isExistDir(context, "/aggsdk_video/cache"), StringUtil.pathToIntMD5(url));
        assertEquals(expected.getPath(), result.path);
        assertArrayEquals(CONTENT, Files.readAllBytes(expected.toPath()));
    }

    @Test
    public void completeCachedApkIsReused() throws Exception {
        // A response is queued in case the downloader asks the server. Only the file is checked,
        // and its old bytes show that it was not overwritten.
        serve();
        String url = "http://dl.example/cached.apk";
        File cached = new File(AndroidUtil.isExistDir(context, "/aggsdk_down/"), StringUtil.pathToIntMD5(url) + "true.apk");
        byte[] old = "same-length-old!".getBytes();
        Files.write(cached.toPath(), old);

        Result result = download(url, 0);

        assertEquals(cached.getPath(), result.path);
        assertArrayEquals(old, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void staleCachedApkIsReplaced() throws Exception {
        serve();
        String url = "http://dl.example/stale.apk";
        File cached = new File(AndroidUtil.isExistDir(context, "/aggsdk_down/"), StringUtil.pathToIntMD5(url) + "true.apk");
        Files.write(cached.toPath(), "older".getBytes());

        Result result = download(url, 0);

        assertEquals(cached.getPath(), result.path);
        assertArrayEquals(CONTENT, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void failedRequestReportsFailure() throws Exception {
        proxy.server.enqueue(new MockResponse().setResponseCode(404));
        // A 404 ends in onDownloadFailed. After shutdown the next request cannot connect and fails
        // the same way.
        assertTrue(download("http://dl.example/missing.apk", 0).failed);
        proxy.server.shutdown();

        Result result = download("http://dl.example/gone.apk", 0);

        assertTrue(result.failed);
    }
}
