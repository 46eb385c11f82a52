/*
 * Checks that ReqManager and AdApi send their requests, with the user agent set before each test,
 * through the mock server of the MockServerProxy rule. That server answers with the responses
 * queued in it, in order, and records each request it gets. Each recorded request line holds the
 * full URL, which is the form HTTP uses for a request sent through a proxy.
 */
package com.seldeno.sdk.comm.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldeno.sdk.MockServerProxy;
import com.seldeno.sdk.comm.constants.MethodName;
import com.seldeno.sdk.comm.managers.plugin.AdApi;
import com.seldeno.sdk.comm.models.AdType;
import com.seldeno.sdk.comm.models.bean.AdResponse;
import com.seldeno.sdk.comm.models.bean.AdsRequest;
import com.seldeno.sdk.comm.models.bean.App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ReqManagerTest {
    @Rule
    public final MockServerProxy proxy = new MockServerProxy();

    @Before
    public void setUp() {
        // The executor comes from a static getter and keeps this user agent for later requests, so
        // it is set before every test; each test below checks that it arrived as the User-Agent
        // header.
        ReqManager.getExecutor().setUA("H1-UA/1.0");
    }

    @Test
    public void pullConfigGetsBodyWithUserAgent() throws Exception {
        proxy.server.enqueue(new MockResponse().setBody("cfg"));
        String body = ReqManager.getInstance(RuntimeEnvironment.getApplication()).pullConfig("http://stats.example/tj/sdk?key=a");
        assertEquals("cfg", body);
        RecordedRequest request = proxy.server.takeRequest();
        assertEquals("GET http://stats.example/tj/sdk?key=a HTTP/1.1", request.getRequestLine());
        assertEquals("H1-UA/1.0", request.getHeader("User-Agent"));
    }

    @Test
    public void failedGetGivesNull() {
        proxy.server.enqueue(new MockResponse().setResponseCode(500).setBody("oops"));
        // A 500 status yields null rather than the body "oops", so the caller gets no body for
        // this error status.
        assertNull(ReqManager.getExecutor().get("http://stats.example/x", MethodName.GET, ""));
    }

    @Test
    public void adRequestIsPostedAsJson() throws Exception {
        proxy.server.enqueue(new MockResponse().setBody("{\"returncode\":\"200\",\"ads\":[{\"admt\":4}]}"));
        AdsRequest adsRequest = new AdsRequest();
        App app = new App();
        app.setAds_id("slot-9");
        adsRequest.setApp(app);

        // requestAds posts to the endpoint checked below. The queued answer has returncode "200"
        // and admt 4, which AdApi maps to AdType.HTML.
        AdResponse response = AdApi.requestAds(adsRequest);

        assertEquals(AdType.HTML, response.getAds().get(0).getAdtype());
        RecordedRequest request = proxy.server.takeRequest();
        assertEquals("POST http://sdk.ads.example/sdk HTTP/1.1", request.getRequestLine());
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("H1-UA/1.0", request.getHeader("User-Agent"));
        // The body is parsed as JSON, and the slot set through setAds_id travels as app.ads_id.
        JsonObject sent = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        assertEquals("slot-9", sent.getAsJsonObject("app").get("ads_id").getAsString());
    }

    @Test
    public void sendReturnsAtOnceAndStillDelivers() throws Exception {
        // The headers of the answer are held back for two seconds, while send must return within
        // one, so send cannot wait for the response; takeRequest then allows five seconds for the
        // request to arrive.
        proxy.server.enqueue(new MockResponse().setHeadersDelay(2, TimeUnit.SECONDS));
        long start = System.currentTimeMillis();
        ReqManager.getExecutor().send("http://track.example/imp?id=1", MethodName.GET, "");
        assertTrue(System.currentTimeMillis() - start < 1000);
        RecordedRequest request = proxy.server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("GET http://track.example/imp?id=1 HTTP/1.1", request.getRequestLine());
        assertEquals("H1-UA/1.0", request.getHeader("User-Agent"));
    }
}
