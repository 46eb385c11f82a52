/*
 * Control runs from run to ReqManager.pullConfig, then Gson into SlotConfig, then to one of three
 * ends: setConfig plus rotateAd, a new task scheduled on BaseAdView.scheduler, or noAd posted to
 * the view's handler. The scheduled copy is built with retry false, so one chain makes at most two
 * fetches.
 */
package com.seldeno.sdk.comm.thread;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.AdConfigManager;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.BaseAdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Fetches the view's slot config, GET http://sdk.ads.example/sdk/config?key=KEY answering
 * {"adWidth":640,"extra":{"refreshInterval":15},"rations":[{"adtype":6003,"serverAdType":3,...}]},
 * fills the view's AdConfigManager and starts the rotation. A failed fetch (or no rations) is
 * fetched once more after a delay when retry is set; otherwise the view reports no-ad.
 */
public class ConfigReloadTask implements Runnable {
    public static final String CONFIG_URL = "http://sdk.ads.example/sdk/config?key=";
    private static final int RETRY_DELAY_SECONDS = 3;
    private final BaseAdView adView;
    private final boolean retry;

    public ConfigReloadTask(BaseAdView adView, boolean retry) {
        this.adView = adView;
        this.retry = retry;
    }

    @Override
    public void run() {
        SlotConfig config = null;
        try {
            // The key is URL-encoded, so a key such as a b&c is sent as a+b%26c.
            String body = ReqManager.getInstance(adView.getContext()).pullConfig(CONFIG_URL + URLEncoder.encode(adView.key, "utf-8"));
            // A null body skips parsing; an empty body or the JSON literal null also parses to a
            // null config.
            config = body == null ? null : new Gson().fromJson(body, SlotConfig.class);
        } catch (UnsupportedEncodingException | JsonParseException e) {
            LogUtil.e("slot config unreadable: " + e);
        }
        if (config == null || config.rations == null || config.rations.isEmpty()) {
            LogUtil.d("no config for slot " + adView.key + (retry ? ", retrying" : ""));
            if (retry) {
                BaseAdView.scheduler.schedule(new ConfigReloadTask(adView, false), RETRY_DELAY_SECONDS, TimeUnit.SECONDS);
            } else {
                // Posting makes noAd run on the handler's thread rather than the scheduler's.
                adView.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adView.noAd(adView.getType(), new AdMessage(10000, "no config for slot " + adView.key));
                    }
                });
            }
            return;
        }
        // setConfig comes first so that rotateAd, called right here on this task's thread, sees
        // the new rations.
        adView.adsConfigManager.setConfig(config.rations, config.extra, config.adWidth);
        adView.rotateAd();
    }

    /**
     * Gson fills these fields by name; a missing key leaves adWidth 0 and extra or rations null,
     * and null rations are caught by the check in run.
     */
    private static class SlotConfig {
        int adWidth;
        AdConfigManager.ExtraConfig extra;
        List<Ration> rations;
    }
}
