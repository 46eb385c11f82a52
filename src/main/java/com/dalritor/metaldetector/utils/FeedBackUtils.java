package com.dalritor.metaldetector.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalritor.metaldetector.R;

/**
 * Feedback goes by mail to the app's host; the chooser also copes with a phone that has no mail app.
 */
public class FeedBackUtils {
    private static final String FEEDBACK_MAIL = "feedback@docs.example";

    public static void sendFeedback(Context context) {
        // SENDTO with a mailto URI offers only apps that handle mail. The subject is the app name,
        // a space, then the feedback title.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + context.getString(R.string.feedback_title));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.feedback_title)));
    }
}
