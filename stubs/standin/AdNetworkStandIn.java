// Helper shared by the ad-network stand-ins (GDT com.qq.e, CSJ/Pangle com.bytedance.sdk.openadsdk,
// KS com.kwad.sdk.api): callbacks posted to the main thread, and the plain placeholder they fill with.
package standin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdNetworkStandIn {
    public static final int GDT = 0xFF1565C0, CSJ = 0xFFE65100, KS = 0xFF2E7D32;
    /** How long a stand-in splash or reward video shows before it reports its end. */
    public static final long SHOW_MS = 3000;

    private AdNetworkStandIn() {
    }

    public static boolean hasId(String id) {
        return id != null && !id.isEmpty();
    }

    public static void post(Runnable r) {
        postDelayed(r, 0);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    /** A coloured box saying which network's ad it is. */
    public static TextView placeholder(Context context, String network, int color, View.OnClickListener onClick) {
        TextView v = new TextView(context);
        v.setText(network + " ad (stand-in)");
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(color);
        v.setGravity(Gravity.CENTER);
        v.setMinHeight(150);
        v.setOnClickListener(onClick);
        return v;
    }

    /** The ad with a close mark (tag "close") beside it. */
    public static LinearLayout withClose(View ad, View.OnClickListener onClose) {
        LinearLayout row = new LinearLayout(ad.getContext());
        row.addView(ad, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(ad.getContext());
        close.setText("×");
        close.setTag("close");
        close.setPadding(24, 8, 24, 8);
        close.setOnClickListener(onClose);
        row.addView(close);
        return row;
    }
}
