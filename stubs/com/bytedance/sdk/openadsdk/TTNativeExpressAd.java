// Stand-in for the CSJ (Pangle, ByteDance) ad SDK: an express ad; render() makes a placeholder with a
// close mark that opens the dislike choice.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import standin.AdNetworkStandIn;

public class TTNativeExpressAd {
    private final Context context;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private Dialog dislikeDialog;
    private View view;

    TTNativeExpressAd(Context context, float width, float height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        AdNetworkStandIn.post(() -> {
            if (listener == null) {
                return;
            }
            view = AdNetworkStandIn.withClose(AdNetworkStandIn.placeholder(context, "CSJ express", AdNetworkStandIn.CSJ, v -> {
                if (listener != null) listener.onAdClicked(view, TTAdNative.LANDING_PAGE);
            }), v -> dislike());
            listener.onRenderSuccess(view, width, height);
            listener.onAdShow(view, TTAdNative.LANDING_PAGE);
        });
    }

    public int getInteractionType() {
        return TTAdNative.LANDING_PAGE;
    }

    /**
     * The listener is dropped, so no download callbacks ever arrive, whereas the real SDK reports
     * download progress to it for download ads.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /**
     * The same two fixed words are returned on each call, whereas the real SDK gives the words
     * that came with the ad.
     */
    public List<FilterWord> getFilterWords() {
        return Arrays.asList(new FilterWord("Not interested"), new FilterWord("Seen too often"));
    }

    /** A custom dialog shown instead of the built-in dislike choice. */
    public void setDislikeDialog(Dialog dialog) {
        dislikeDialog = dialog;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeActivity = activity;
        dislikeCallback = callback;
    }

    public void destroy() {
        listener = null;
    }

    private void dislike() {
        if (dislikeDialog != null) {
            dislikeDialog.show();
        } else if (dislikeCallback != null) {
            List<FilterWord> words = getFilterWords();
            String[] names = new String[words.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = words.get(i).getName();
            }
            new AlertDialog.Builder(dislikeActivity)
                    .setItems(names, (d, which) -> dislikeCallback.onSelected(which, names[which]))
                    .setOnCancelListener(d -> dislikeCallback.onCancel())
                    .show();
        }
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
