/*
 * Builds the dialog's content as a vertical list of text rows, one per FilterWord. The click
 * listener is looked up at click time, so it may be set after construction.
 */
package com.seldeno.sdk.channel_csj;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.List;

/**
 * Custom dislike dialog: lists the ad's filter words; choosing one closes the dialog and reports it.
 */
public class DislikeDialog extends Dialog {
    private OnDislikeItemClick onDislikeItemClick;

    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // An empty word list gives an empty dialog.
        for (final FilterWord word : words) {
            TextView item = new TextView(context);
            item.setText(word.getName());
            // Padding is in pixels, not dp, so rows look smaller on denser screens.
            item.setPadding(40, 30, 40, 30);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before reporting, so the listener sees the dialog already closed.
                    // With no listener set, a click only closes it.
                    dismiss();
                    if (onDislikeItemClick != null) {
                        onDislikeItemClick.onItemClick(word);
                    }
                }
            });
            list.addView(item);
        }
        setContentView(list);
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }
}
