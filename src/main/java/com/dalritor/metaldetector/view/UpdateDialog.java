/*
 * Builds a dialog from the version-update layout that cannot be closed by the user, and connects
 * the caller's listener to its allow button.
 */
package com.dalritor.metaldetector.view;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;

import b.e.a.j.g.AppDialog;

import com.dalritor.metaldetector.R;

@Keep
public class UpdateDialog {

    private final AppDialog dialog;

    public UpdateDialog(Context context, View.OnClickListener okListener, Activity activity) {
        AppDialog.Builder builder = new AppDialog.Builder(context);

        builder.setLayoutResId(R.layout.version_update_item);
        dialog = builder.create(R.style.QMUI_Dialog);
        // With both flags off, neither outside taps nor the back key close the dialog, so only
        // okListener or dismiss() can end it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The layout must contain tv_allow and tv_content, or these lookups return null and the
        // next call fails.
        TextView allowButton = dialog.findViewById(R.id.tv_allow);
        allowButton.setOnClickListener(okListener);
        TextView content = dialog.findViewById(R.id.tv_content);
        content.setText(new SpannableString("当前应用发布了新版本,建议更新版本以获得更好的体验。"));
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }
}
