/*
 * Settings screen with two switches and a noise threshold entry. Each switch writes to a
 * SharedPreferences file named after it ("control" or "bind") under the boolean key "switch",
 * defaulting to true, as the main screen does for its switches. The threshold is an int under
 * "value" in the "threshold" file, shown with a dB suffix and defaulting to 80. InitComponent must
 * run after setContentView because it looks up views in that layout.
 */
package com.example.user.wave;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

public class SeetingsActivity extends BackActivity{
    private Switch switch_control;
    private RelativeLayout rl_threshold;
    private TextView tv_threshold;
    private Switch switch_bind;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seetings);
        InitComponent();
    }
    private void InitComponent(){
        initToolbar(getText(R.string.settings));
        switch_control = (Switch)findViewById(R.id.switch_control);
        switch_control.setChecked(getSettings("control"));
        // The new state is committed on every toggle, so leaving the screen needs no separate save
        // step.
        switch_control.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings("control", isChecked);
            }
        });
        switch_bind = (Switch)findViewById(R.id.switch_bind);
        switch_bind.setChecked(getSettings("bind"));
        switch_bind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings("bind", isChecked);
            }
        });
        rl_threshold = (RelativeLayout)findViewById(R.id.rl_threshold);
        tv_threshold = (TextView)findViewById(R.id.tv_threshold);
        // Shows the stored value, or 80 if none was saved, as "80dB"; after an edit the label
        // reads "75 dB" with a space.
        tv_threshold.setText(getThreshold()+"dB");
        rl_threshold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog accepts digits only and at most two of them, so any threshold from 0
                // to 99 can be entered.
                new MaterialDialog.Builder(SeetingsActivity.this)
                        .title(R.string.threshold)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(0, 2)
                        .input("", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // 空输入不修改阈值
                                if (input.length() == 0) {
                                    return;
                                }
                                // The value is stored before the label changes; setThreshold
                                // parses the text, so typing "07" stores 7 while the label shows
                                // "07 dB".
                                setThreshold(input);
                                tv_threshold.setText(input+" dB");
                            }
                        }).show();
            }
        });
    }
    /*
    功能：更改Settings
    参数：
        item: 要修改的设置名称
        isChecked： 提供是否打开的依据
     */
    private void setSettings(String item , boolean isChecked){
        SharedPreferences mSharedPreferences = getSharedPreferences(item, MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("switch", isChecked);
        editor.commit();
    }
    /*
    参数：
        项目名称
    功能：获取Settings
     */
    private boolean getSettings(String item){
        SharedPreferences mSharedPreferences = getSharedPreferences(item, MODE_PRIVATE);
        // A setting that was never written reads as true, so both switches start checked on a
        // fresh install.
        return mSharedPreferences.getBoolean("switch", true);
    }
    /*
    设置阙值
     */
    private void setThreshold(CharSequence input) {
        SharedPreferences mSharedPreferences = getSharedPreferences("threshold", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("value", Integer.parseInt(input.toString()));
        // commit writes synchronously, so a getThreshold call right after this sees the new value.
        editor.commit();
        Log.d("number test",input.toString());
    }
    /*
    获取阙值
     */
    private String getThreshold() {
        SharedPreferences mSharedPreferences = getSharedPreferences("threshold", MODE_PRIVATE);
        // Returned as text so callers can append a unit directly; 80 when nothing has been stored.
        return String.valueOf(mSharedPreferences.getInt("value", 80));
    }
}
