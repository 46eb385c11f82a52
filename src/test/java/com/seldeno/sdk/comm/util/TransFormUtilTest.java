/*
 * Checks TransFormUtil's conversion of JSON to a query string and its mapping of server ad types
 * to listener types.
 */
package com.seldeno.sdk.comm.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.seldeno.sdk.comm.models.bean.VideoAdsRequest;

import org.junit.Test;

public class TransFormUtilTest {

    @Test
    public void videoRequestBecomesQueryString() {
        VideoAdsRequest request = new VideoAdsRequest();
        request.setAdid("v-1");
        request.setDevicetype(1);
        request.setDensity(2.5f);
        request.setUa("Mozilla%2F5.0");

        // Keys follow the field order of the JSON. Fields left null, such as pkgname and conn, are
        // dropped by Gson, unset numbers appear as 0, and the already encoded ua passes through
        // unchanged.
        String query = TransFormUtil.getUrlParamsByMap(TransFormUtil.json2map(new Gson().toJson(request)));

        assertEquals("adid=v-1&ua=Mozilla%2F5.0&devicetype=1&height=0&width=0&density=2.5&orientation=0&pw=0&ph=0", query);
    }

    @Test
    public void serverAdTypeMapsToListenerType() {
        // 2 and 5 keep their values, while 7 gives 0.
        assertEquals(2, TransFormUtil.STYPE2CTYPE(2));
        assertEquals(5, TransFormUtil.STYPE2CTYPE(5));
        assertEquals(0, TransFormUtil.STYPE2CTYPE(7));
    }
}
