/*
 * Checks SettingActivity. Its two switches write through to UserUtils and carry over to the next
 * instance and to the main screen. Its rows open a mail intent and two web pages, and copy a
 * number to the clipboard.
 */
package com.dalritor.metaldetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Switch;

import com.dalritor.metaldetector.activity.MainActivity;
import com.dalritor.metaldetector.activity.SettingActivity;
import com.dalritor.metaldetector.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTestBase {

    @Test
    public void switchesPersistAndTheMainScreenFollows() {
        ActivityController<MainActivity> main = startMain("0");
        main.get().findViewById(R.id.iv_setting).performClick();
        ShadowActivity shadowMain = shadowOf(main.get());
        assertEquals(SettingActivity.class.getName(), shadowMain.getNextStartedActivity().getComponent().getClassName());
        // The main screen opens settings with activity_in_right as the enter animation.
        assertEquals(R.anim.activity_in_right, shadowMain.getPendingTransitionEnterAnimationResourceId());
        // Paused now, so the later resume makes the main screen read the sound setting again.
        main.pause();

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch sound = settings.findViewById(R.id.switch_sound);
        Switch shake = settings.findViewById(R.id.switch_shake);
        assertTrue(sound.isChecked() && shake.isChecked());
        // Clicking the row flips its switch, just as clicking the switch itself does. Both end
        // unchecked and stored as false.
        settings.findViewById(R.id.rl_sound).performClick();
        shake.performClick();
        assertFalse(sound.isChecked() || shake.isChecked());
        assertFalse(UserUtils.getSwitchSound() || UserUtils.getSwitchShake());
        // A click on the shake row turns shake back on.
        settings.findViewById(R.id.rl_shake).performClick();
        assertTrue(UserUtils.getSwitchShake());

        // A fresh instance shows the stored values: sound off and shake on.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.switch_sound)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switch_shake)).isChecked());
        main.resume();
        ImageView icon = main.get().findViewById(R.id.iv_sound);
        // After resume, the main screen's icon follows the stored sound setting.
        assertEquals(R.mipmap.mute_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rowsOpenFeedbackPagesAndCopyTheNumber() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(settings);
        settings.findViewById(R.id.rl_feedback).performClick();
        // The started intent carries the SENDTO mailto intent under EXTRA_INTENT.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        settings.findViewById(R.id.rl_privacy).performClick();
        assertEquals("http://docs.example/game/ysxy/hjlryyszc.html", shadow.getNextStartedActivity().getDataString());
        settings.findViewById(R.id.rl_agreement).performClick();
        assertEquals("http://docs.example/game/ysxy/hjlryhxy.html", shadow.getNextStartedActivity().getDataString());
        settings.findViewById(R.id.rl_qq).performClick();
        // The rl_qq row puts the number into the first item of the primary clip and shows a toast.
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());

        // Back finishes the screen with activity_in_left as the enter animation.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(R.anim.activity_in_left, shadow.getPendingTransitionEnterAnimationResourceId());
    }
}
