package com.seldeno.sdk.comm.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TransFormUtil {

    /**
     * Server ad type (Ration.serverAdType) to the client type BaseAdView.noAd switches on. Both number
     * the kinds alike (1 banner, 2 splash, 3 native, 4 interstitial, 5 reward video, as the 600x
     * network types do); an unknown server type gives 0, which reaches no listener.
     */
    public static int STYPE2CTYPE(int serverAdType) {
        // The identity on 1..5, so the server and client numberings must stay aligned.
        return serverAdType >= 1 && serverAdType <= 5 ? serverAdType : 0;
    }

    /** The top-level fields of a JSON object, in order, each as its plain string value. */
    public static Map<String, String> json2map(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        // Throws JsonSyntaxException on malformed text and IllegalStateException when the top
        // level is not an object.
        for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            // A JSON null is not primitive, so it becomes the text "null". Strings lose their
            // quotes, and nested values stay JSON text: {"a":[1,2]} gives a → [1,2].
            map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }

    /** "k1=v1&k2=v2"; values are taken as they are (the request builder URL-encodes the ones that need it). */
    public static String getUrlParamsByMap(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
