/*
 * Settings screen whose two switches store the sound and vibration choices through UserUtils,
 * which MainActivity reads for each strong reading and on resume. Other rows send feedback, open
 * two web pages, or copy a contact number to the clipboard. Each switch can be changed by tapping
 * it or its surrounding row, and both paths end in the same UserUtils setter.
 */
package com.dalritor.metaldetector.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.dalritor.metaldetector.R;
import com.dalritor.metaldetector.utils.FeedBackUtils;
import com.dalritor.metaldetector.utils.UserUtils;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Switch switch_sound, switch_shake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        QMUIStatusBarHelper.translucent(this); // 沉浸式状态栏
        initView();

    }

    private void initView() {
        switch_sound = findViewById(R.id.switch_sound);
        switch_shake = findViewById(R.id.switch_shake);
        RelativeLayout rl_shake = findViewById(R.id.rl_shake);
        RelativeLayout rl_sound = findViewById(R.id.rl_sound);
        RelativeLayout rl_feedback = findViewById(R.id.rl_feedback);
        RelativeLayout rl_privacy = findViewById(R.id.rl_privacy);
        RelativeLayout rl_agreement = findViewById(R.id.rl_agreement);
        RelativeLayout rl_number = findViewById(R.id.rl_qq);

        switch_shake.setOnCheckedChangeListener(this);
        switch_sound.setOnCheckedChangeListener(this);

        rl_shake.setOnClickListener(this);
        rl_sound.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
        rl_privacy.setOnClickListener(this);
        rl_agreement.setOnClickListener(this);
        rl_number.setOnClickListener(this);

        // Runs after the listeners are set, so if a stored value differs from the layout default,
        // setChecked fires onCheckedChanged, which writes the same value back.
        setViewInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sound:
                // Both lines read the switch before it flips, so they agree: from off,
                // setSound(true) runs, then setChecked(true) triggers onCheckedChanged, which
                // stores true again.
                setSound(!switch_sound.isChecked());
                switch_sound.setChecked(!switch_sound.isChecked());
                break;

            case R.id.rl_shake:
                setShake(!switch_shake.isChecked());
                switch_shake.setChecked(!switch_shake.isChecked());
                break;

            case R.id.rl_feedback:
                FeedBackUtils.sendFeedback(this);
                break;

            case R.id.rl_privacy:
                // Opens the page in whichever app handles ACTION_VIEW for the link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.example/game/ysxy/hjlryyszc.html")));
                break;

            case R.id.rl_agreement:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.example/game/ysxy/hjlryhxy.html")));

                break;

            case R.id.rl_qq:
                // Copies a fixed contact number and confirms with a toast.
                String qq = "123456789";
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Label", qq));
                Toast.makeText(SettingActivity.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_sound:
                setSound(isChecked);
                break;
            case R.id.switch_shake:
                setShake(isChecked);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, so the reverse of MainActivity's slide plays as this screen closes.
        overridePendingTransition(R.anim.activity_in_left, R.anim.activity_out_right);
    }

    private void setShake(boolean on) {
        UserUtils.setSwitchShake(on);
    }

    private void setSound(boolean on) {
        UserUtils.setSwitchSound(on);
    }

    private void setViewInfo() {
        switch_shake.setChecked(UserUtils.getSwitchShake());
        switch_sound.setChecked(UserUtils.getSwitchSound());
    }
}
