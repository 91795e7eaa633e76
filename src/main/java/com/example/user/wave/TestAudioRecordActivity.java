/*
 * Test screen that drives one RecordHelperWithAudioRecord from two buttons: one calls startRecord,
 * the other calls stopRecording and then frequencyAnalyse, in that order.
 */
package com.example.user.wave;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.example.user.wave.Helper.RecordHelperWithAudioRecord;

public class TestAudioRecordActivity extends AppCompatActivity {
    private RecordHelperWithAudioRecord helper;
    private Button turn_on;
    private Button turn_off;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_audio_record);
        // A single helper instance is shared by both buttons and by onDestroy.
        helper = new RecordHelperWithAudioRecord();
        turn_on = (Button)findViewById(R.id.btn_turn_on);
        turn_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.startRecord();

            }
        });
        turn_off = (Button)findViewById(R.id.btn_turn_off);
        turn_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.stopRecording();
                helper.frequencyAnalyse();

            }
        });
    }

    @Override
    protected void onDestroy() {
        // stopRecording is called here whenever the screen is destroyed, whether or not the off
        // button was pressed before.
        helper.stopRecording();
        super.onDestroy();
    }
}
