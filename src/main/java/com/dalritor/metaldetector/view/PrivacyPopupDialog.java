/*
 * Builds a QMUI dialog from a layout, wires both buttons to one caller-supplied listener, and
 * fills the content view with a text whose two fixed character ranges become red, underlined links
 * that open web pages through the given activity. All setup happens in the constructor. show and
 * dismiss only forward to the held dialog, so the caller decides when it appears and closes.
 */
package com.dalritor.metaldetector.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.dalritor.metaldetector.R;

public class PrivacyPopupDialog {
    /**
     * Created once in the constructor; show and dismiss both act on this same instance.
     */
    private final QMUIDialog dialog;

    public PrivacyPopupDialog(Context context, final View.OnClickListener listener, final Activity activity) {
        dialog = new QMUIDialog.CustomDialogBuilder(context)
                .setLayout(R.layout.layout_main_pop_up_dialog_privacy)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // Together with the previous line, this stops both an outside tap and the back key from
        // closing the dialog.
        dialog.setCancelable(false);
        TextView disagree = dialog.findViewById(R.id.privacy_popup_dialog_disagree);
        // The same listener serves both buttons, so it must tell them apart by the clicked view's
        // tag.
        disagree.setOnClickListener(listener);
        TextView agree = dialog.findViewById(R.id.privacy_popup_dialog_agree);
        agree.setOnClickListener(listener);
        TextView content = dialog.findViewById(R.id.privacy_popup_dialog_content);
        // The span offsets below are character indexes into this exact string, so changing its
        // wording ahead of them moves the links onto other characters.
        final SpannableString text = new SpannableString("\u6211\u4eec\u4f9d\u636e\u6700\u65b0\u7684\u6cd5\u5f8b\uff0c\u4e3a\u4e86\u66f4\u597d\u7684\u4e3a\u60a8\u63d0\u4f9b\u670d\u52a1\uff0c\u8bf7\u4ed4\u7ec6\u9605\u8bfb\u6211\u4eec\u7684\u300a\u9690\u79c1\u653f\u7b56\u300b\u548c\u300a\u7528\u6237\u534f\u8bae\u300b\uff0c\u672a\u7ecf\u60a8\u540c\u610f\uff0c\u6211\u4eec\u4e0d\u4f1a\u4ece\u7b2c\u4e09\u65b9\u5904\u83b7\u53d6\u3001\u5171\u4eab\u6216\u5411\u5176\u63d0\u4f9b\u60a8\u7684\u4fe1\u606f\u3002\n\n\u70b9\u51fb\u540c\u610f\u5373\u8868\u793a\u60a8\u5df2\u9605\u8bfb\u5b8c\u6bd5\u5e76\u63a5\u53d7\u6211\u4eec\u7684\u670d\u52a1\u3002");
        // The two spans cover the titles of the privacy policy and the user agreement in the text
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    // ACTION_VIEW with a web URI hands the page to any app that handles it; if
                    // none exists, startActivity throws, which the catch logs instead of crashing.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://docs.example/game/ysxy/hjlryyszc.html")));
                    // Applies the fade animations to this transition; it must follow startActivity
                    // to take effect.
                    activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Forces red over the link color that super has just set.
                ds.setColor(Color.RED);
                ds.setUnderlineText(true);
            }
        }, 31, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://docs.example/game/ysxy/hjlryhxy.html")));
                    activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.RED);
                ds.setUnderlineText(true);
            }
        }, 38, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(text);
        // Without LinkMovementMethod the TextView would draw the spans but never deliver taps to
        // their onClick.
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void show(){
        dialog.show();
    }
    public void dismiss(){
        dialog.dismiss();
    }

}
