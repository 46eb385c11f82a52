// Stand-in for the servers the code talks to: the SDK's config, ad, video and stats hosts
// (sdk.ads.example, app.adnetwork.example, stats.example, sdktj.adnetwork.example, the ad's
// image/landing/tracking hosts) and the app's ad-switch endpoint (docs.example). Built on OkHttp's
// MockWebServer on 127.0.0.1; start() points the JVM's http.proxyHost/http.proxyPort at it, so the
// code's URLs stay as written, and requests are answered by host and path and recorded.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class StandInServer {
    private static final String CDN = "http://cdn.ads.example/";
    private static final String TRACK = "http://track.ads.example/";
    private static MockWebServer server;
    private static final Map<String, String> slots = new ConcurrentHashMap<>();
    private static final List<String> urls = new CopyOnWriteArrayList<>();
    private static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private static volatile boolean adServerFail;
    private static volatile String adSwitch;

    private StandInServer() {
    }

    /** Starts the server once (later calls only reset slots, switch, failure and records). */
    public static synchronized int start() throws IOException {
        slots.clear();
        JsonObject all = JsonParser.parseReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/standin/slots.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String key : all.keySet()) {
            slots.put(key, all.get(key).toString());
        }
        urls.clear();
        requests.clear();
        adServerFail = false;
        adSwitch = null;
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // no kept-alive connections, so a later change of the proxy settings takes effect at once
                    return answer(request).setHeader("Connection", "close");
                }
            });
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server.getPort();
    }

    public static synchronized void shutdown() throws IOException {
        if (server != null) {
            server.shutdown();
            server = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public static void putSlot(String key, String json) {
        slots.put(key, json);
    }

    /** true: the ad and video requests get HTTP 500. */
    public static void setAdServerFail(boolean fail) {
        adServerFail = fail;
    }

    /** What the ad-switch URL answers; null falls back to the system property "adswitch". */
    public static void setAdSwitch(String value) {
        adSwitch = value;
    }

    /** Full URLs (http://host/path?query) of the recorded requests that start with prefix. */
    public static List<String> requested(String prefix) {
        List<String> hits = new ArrayList<>();
        for (String url : urls) {
            if (url.startsWith(prefix)) {
                hits.add(url);
            }
        }
        return hits;
    }

    public static List<RecordedRequest> requests() {
        return requests;
    }

    private static MockResponse answer(RecordedRequest request) {
        // through the proxy the request line names the whole URL (getPath() then only says "/")
        String target = request.getRequestLine().split(" ")[1];
        HttpUrl url = HttpUrl.parse(target.startsWith("http") ? target : "http://" + request.getHeader("Host") + target);
        urls.add(url.toString());
        requests.add(request);
        String host = url.host();
        String path = url.encodedPath();
        if (host.equals("sdk.ads.example") && path.equals("/sdk/config")) {
            String slot = slots.get(String.valueOf(url.queryParameter("key")));
            return slot == null ? new MockResponse().setResponseCode(404) : json(slot);
        }
        if (host.equals("sdk.ads.example") && path.equals("/sdk") || host.equals("app.adnetwork.example") && path.equals("/api.m")) {
            if (adServerFail) {
                return new MockResponse().setResponseCode(500);
            }
            if (host.equals("app.adnetwork.example")) {
                return json(ad(String.valueOf(url.queryParameter("adid")), "5", 0, 0, true));
            }
            JsonObject app = JsonParser.parseString(request.getBody().clone().readUtf8()).getAsJsonObject().getAsJsonObject("app");
            return json(ad(app.has("ads_id") ? app.get("ads_id").getAsString() : "", app.get("adtype").getAsString(),
                    app.get("ads_width").getAsInt(), app.get("ads_height").getAsInt(), false));
        }
        if (host.equals("docs.example") && path.equals("/game/ysxy/adswitch.json")) {
            String value = adSwitch != null ? adSwitch : System.getProperty("adswitch");
            try {
                return json("{\"adswitch\":" + Integer.parseInt(String.valueOf(value).trim()) + "}");
            } catch (NumberFormatException e) {
                return new MockResponse().setResponseCode(500);
            }
        }
        if (host.equals("stats.example") || host.equals("sdktj.adnetwork.example") || host.equals("track.ads.example")) {
            return new MockResponse().setBody("ok");
        }
        if (host.equals("cdn.ads.example")) {
            if (path.endsWith(".png")) {
                String[] size = path.replaceAll(".*_(\\d+x\\d+)\\.png$", "$1").split("x");
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(
                        size.length == 2 ? png(Integer.parseInt(size[0]), Integer.parseInt(size[1])) : png(64, 64)));
            }
            if (path.endsWith(".mp4") || path.endsWith(".apk")) {
                // a video placeholder, and an empty zip for the APK
                byte[] bytes = path.endsWith(".apk") ? Arrays.copyOf(new byte[]{'P', 'K', 5, 6}, 22) : "placeholder video".getBytes();
                return new MockResponse().setBody(new Buffer().write(bytes));
            }
            if (path.endsWith(".html")) {
                return new MockResponse().setHeader("Content-Type", "text/html").setBody(
                        "<html><body><h1>Placeholder app</h1><a href=\"" + CDN + path.substring(1).replace(".html", ".apk") + "\">Download</a></body></html>");
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /** The ad server's answer for a slot: an own-source ad whose URLs name this stand-in; no ad for an empty slot. */
    private static String ad(String slot, String type, int w, int h, boolean video) {
        if (slot.isEmpty()) {
            return "{\"returncode\":\"204\",\"ads\":[]}";
        }
        boolean apk = video || slot.endsWith("_apk");
        String query = "?slot=" + slot + "&type=" + type;
        Map<String, Object> ad = new HashMap<>();
        ad.put("admt", video ? 1 : 2);
        ad.put("adct", apk ? 2 : 1);
        ad.put("imgurl", CDN + slot + "_" + Math.min(Math.max(w, 16), 1280) + "x" + Math.min(Math.max(h, 16), 1280) + ".png");
        ad.put("clickurl", CDN + slot + (apk ? ".apk" : ".html"));
        ad.put("app_package", "com.example.adapp");
        ad.put("deeplink", "adapp://open/" + slot);
        ad.put("imgtracking", new String[]{TRACK + "imp" + query});
        ad.put("thclkurl", new String[]{TRACK + "click" + query + "&down=__ABZCX__,__ABZCY__&up=__ABZMX__,__ABZMY__"});
        for (String event : new String[]{"deeplink", "download", "downloaded", "install", "installed"}) {
            ad.put(event + "_urls", new String[]{TRACK + event + query});
        }
        if (video) {
            Map<String, Object> v = new HashMap<>();
            v.put("url", CDN + slot + ".mp4");
            v.put("title", "Placeholder app");
            v.put("desc", "A stand-in reward video");
            v.put("icon", CDN + slot + "_icon_64x64.png");
            v.put("logo", CDN + slot + "_logo_32x16.png");
            v.put("c_url", CDN + slot + ".apk");
            v.put("impurls", new String[]{TRACK + "vimp" + query});
            v.put("clkurls", new String[]{TRACK + "vclick" + query});
            List<Map<String, Object>> tracks = new ArrayList<>();
            for (int t = 1; t <= 5; t++) {
                Map<String, Object> track = new HashMap<>();
                track.put("tracktype", t);
                track.put("urls", new String[]{TRACK + "play" + query + "&track=" + t});
                tracks.add(track);
            }
            v.put("playtracksinfo", tracks);
            ad.put("video", v);
        }
        Map<String, Object> response = new HashMap<>();
        response.put("returncode", "200");
        response.put("ads", new Object[]{ad});
        return new Gson().toJson(response);
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    private static byte[] png(int w, int h) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(0x3F51B5));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
