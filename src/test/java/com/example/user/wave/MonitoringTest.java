/*
 * Runs the recording path end to end under Robolectric with a shadow MediaRecorder whose loudness
 * the test sets. The first test starts monitoring from the main screen's button, creates the
 * service from the intent sent, and checks the saved readings, the torch of the only camera with a
 * flash, the vibration and the stop. The second puts a plain file where the wave folder would go
 * and checks that the service starts and stops with nothing saved.
 */
package com.example.user.wave;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Vibrator;
import android.widget.Button;

import com.example.user.wave.Helper.DataHelper;
import com.example.user.wave.Service.RecordService;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Every test here gets Microphone in place of the stock MediaRecorder shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MonitoringTest.Microphone.class)
public class MonitoringTest {
    /** The microphone's loudness, set by the test. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static, so it carries over between tests; each test sets it before the service reads it.
         */
        static int amplitude;

        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }

        /** As on a device, a recorder that was not prepared does not start. */
        @Implementation
        protected void start() {
            if (getState() != STATE_PREPARED) {
                throw new IllegalStateException("start() before prepare()");
            }
            super.start();
        }
    }

    @Test
    public void loudNoiseAboveThresholdFiresTheAlertsAndIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics withoutFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        CameraCharacteristics withFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Only camera 1 reports a flash, so FlashLightHelper must skip camera 0 and pick it.
        shadowOf(withFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", withoutFlash);
        shadowOf(cameras).addCamera("1", withFlash);
        // A threshold of 70 dB, below the 80 dB that amplitude 10000 is expected to be saved as.
        app.getSharedPreferences("threshold", 0).edit().putInt("value", 70).commit();
        Activity main = App.start().get();
        Button button = main.findViewById(R.id.btn_switch);

        button.performClick();
        assertEquals("结束", button.getText().toString());
        // The test creates the service itself from the intent the button sent.
        Intent intent = shadowOf(app).getNextStartedService();
        Microphone.amplitude = 10000;
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, intent).create();
        // After 350 ms three readings are expected, the first at 80.0 dB, with the torch on and a
        // 400 ms vibration.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(350));
        List<String> days = new DataHelper(app).getDays();
        List<String> readings = new DataHelper(app).getRecords(days.get(0));
        assertEquals(3, readings.size());
        assertTrue(readings.get(0).endsWith("  80.0dB"));
        assertTrue(shadowOf(cameras).getTorchMode("1"));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(400, shadowOf(vibrator).getMilliseconds());

        Microphone.amplitude = 1000;
        // Amplitude 1000 for 108 ms more must turn the torch off again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(108));
        assertFalse(shadowOf(cameras).getTorchMode("1"));

        button.performClick();
        assertEquals("开始", button.getText().toString());
        // Stopping uses the same intent that started the service.
        assertEquals(intent, shadowOf(app).getNextStoppedService());
        service.destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // One more reading is expected by the time the service is gone, four in all.
        assertEquals(4, new DataHelper(app).getRecords(days.get(0)).size());
    }

    @Test
    public void anOutputFileThatCannotBeMadeDoesNotCrashTheService() throws Exception {
        // A plain file named wave in external storage means no folder of that name can be made
        // there.
        new File(Environment.getExternalStorageDirectory(), "wave").createNewFile();
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class).create();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(350));
        service.destroy();
        // Creating and destroying the service must not throw, and no reading may be saved.
        assertTrue(new DataHelper(RuntimeEnvironment.getApplication()).getDays().isEmpty());
    }
}
