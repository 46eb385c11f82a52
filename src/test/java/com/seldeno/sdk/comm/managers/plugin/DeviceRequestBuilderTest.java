/*
 * Builds ad and video ad requests with DeviceRequestBuilder and checks them by turning them into
 * JSON with Gson. Before each test, setUp resets the static instance and sets up a phone-state
 * permission, a connected Wi-Fi network and a DebugManager user agent, so every test gets a
 * builder made from these settings.
 */
package com.seldeno.sdk.comm.managers.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seldeno.sdk.comm.models.bean.ADSize;
import com.seldeno.sdk.comm.models.bean.AdsRequest;
import com.seldeno.sdk.comm.util.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class DeviceRequestBuilderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceRequestBuilder builder;

    @Before
    public void setUp() throws Exception {
        Field instance = DeviceRequestBuilder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field lets getInstance below create a new builder from this test's
        // settings.
        instance.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric's network info has no type name, which a phone's has
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // The user agent is read back URL-encoded, with the space as "+" and "/" as "%2F", which
        // gives "Test+UA%2F1.0" in both request types.
        DebugManager.getInstance().putString("User_Agent", "Test UA/1.0");
        builder = DeviceRequestBuilder.getInstance(app);
    }

    private static JsonObject json(Object request) {
        return new Gson().toJsonTree(request).getAsJsonObject();
    }

    @Test
    public void adsRequestCarriesSlotSizeTypeAndDevice() {
        // The slot, size and ad type land in the nested app object, the ip and the device values
        // in device, and the SDK version at the top level.
        JsonObject request = json(builder.buildAdsRequest(app, "slot-1", "10.0.0.2", "3", new ADSize(640, 100), false));

        JsonObject appJson = request.getAsJsonObject("app");
        assertEquals("slot-1", appJson.get("ads_id").getAsString());
        assertEquals(640, appJson.get("ads_width").getAsInt());
        assertEquals(100, appJson.get("ads_height").getAsInt());
        assertEquals("3", appJson.get("adtype").getAsString());
        assertEquals(app.getPackageName(), appJson.get("app_pkgname").getAsString());
        JsonObject device = request.getAsJsonObject("device");
        assertEquals("0", device.get("os").getAsString());
        assertEquals("10.0.0.2", device.get("ip").getAsString());
        // conn is "4" for the Wi-Fi network set up in setUp.
        assertEquals("4", device.get("conn").getAsString());
        assertEquals("Test+UA%2F1.0", device.get("ua").getAsString());
        assertEquals(DeviceInfo.getDeviceId(app), device.get("anid").getAsString());
        assertEquals(String.valueOf(app.getResources().getDisplayMetrics().widthPixels), device.get("pw").getAsString());
        assertEquals("1.7.0", request.get("sdk_ver").getAsString());
    }

    @Test
    public void videoRequestCarriesSlotTypeAndDevice() {
        // The video request is flat, with no app or device objects, and its ad type comes out as
        // "5" although no type is passed in.
        JsonObject request = json(builder.buildVideoAdsRequest(app, "video-1"));

        assertEquals("video-1", request.get("adid").getAsString());
        assertEquals("5", request.get("adtype").getAsString());
        assertEquals(1, request.get("devicetype").getAsInt());
        assertEquals(app.getPackageName(), request.get("pkgname").getAsString());
        assertEquals("Test+UA%2F1.0", request.get("ua").getAsString());
        assertEquals("4", request.get("conn").getAsString());
        assertEquals(DeviceInfo.getScreenWidth(app), request.get("width").getAsInt());
        // A second call on the same builder carries the new slot id, so the slot from the first
        // call is not kept.
        assertEquals("video-2", json(builder.buildVideoAdsRequest(app, "video-2")).get("adid").getAsString());
    }

    @Test
    public void requestIsBuiltWithoutPermissionsOnFirstUseOffTheMainThread() throws Exception {
        // Permission is denied both on the application and on the telephony service, and the user
        // agent is cleared, so the builder has neither phone state nor a stored user agent.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        DebugManager.getInstance().putString("User_Agent", null);
        // Resetting the instance makes the worker thread below the first caller of getInstance.
        ReflectionHelpers.setStaticField(DeviceRequestBuilder.class, "instance", null);
        // with the application context on a pool thread, asking for the location
        FutureTask<AdsRequest> task = new FutureTask<>(() -> DeviceRequestBuilder.getInstance(app)
                .buildAdsRequest(app, "slot-1", "", "3", new ADSize(640, 100), true));
        // task.get waits for the build and rethrows anything it threw, wrapped in
        // ExecutionException, so a failing build fails the test.
        new Thread(task).start();

        JsonObject device = json(task.get()).getAsJsonObject("device");
        // The user agent is still filled even though DebugManager holds null, and no geo object is
        // added even though the last argument was true.
        assertFalse(device.get("ua").getAsString().isEmpty());
        assertFalse(device.has("geo"));
    }
}
