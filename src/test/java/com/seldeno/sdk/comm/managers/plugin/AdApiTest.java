/*
 * Checks how parseAdResponse turns a JSON answer into AdEntity values. admt decides the ad type,
 * the refresh and the preflight flag, while a returncode other than "200", an empty ad list or a
 * null answer gives null.
 */
package com.seldeno.sdk.comm.managers.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seldeno.sdk.comm.models.AdType;
import com.seldeno.sdk.comm.models.bean.AdEntity;

import org.junit.Test;

public class AdApiTest {

    /**
     * Builds an answer with a single ad whose refresh is 30, so any other refresh seen in a test
     * was set by the parser.
     */
    private static AdEntity parse(int admt) {
        return AdApi.parseAdResponse("{\"returncode\":\"200\",\"ads\":[{\"admt\":" + admt + ",\"refresh\":30}]}").getAds().get(0);
    }

    @Test
    public void admt1IsVastWithoutPreflight() {
        AdEntity ad = parse(1);
        assertEquals(15, ad.getRefresh());
        assertTrue(ad.isSkipPreflight());
        assertEquals(AdType.VAST, ad.getAdtype());
    }

    @Test
    public void admt3IsParameterWithoutPreflight() {
        AdEntity ad = parse(3);
        assertEquals(15, ad.getRefresh());
        assertTrue(ad.isSkipPreflight());
        assertEquals(AdType.PARAMTER, ad.getAdtype());
    }

    @Test
    public void admt4IsHtmlWithPreflight() {
        AdEntity ad = parse(4);
        assertEquals(15, ad.getRefresh());
        assertFalse(ad.isSkipPreflight());
        assertEquals(AdType.HTML, ad.getAdtype());
    }

    @Test
    public void otherAdmtKeepsServerValues() {
        AdEntity ad = parse(9);
        // admt 9 is none of 1, 3 or 4, so the server's refresh of 30 stays and no type is set.
        assertEquals(30, ad.getRefresh());
        assertNull(ad.getAdtype());
    }

    @Test
    public void non200ReturnCodeGivesNull() {
        // returncode is a JSON string here, and "404" gives null even though an ad is present.
        assertNull(AdApi.parseAdResponse("{\"returncode\":\"404\",\"ads\":[{\"admt\":1}]}"));
    }

    @Test
    public void successWithoutAnAdOrNoAnswerGivesNull() {
        assertNull(AdApi.parseAdResponse("{\"returncode\":\"200\",\"ads\":[]}"));
        assertNull(AdApi.parseAdResponse(null));
    }
}
