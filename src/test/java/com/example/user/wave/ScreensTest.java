/*
 * Robolectric tests that drive the app's screens with no server: saved decibel records grouped
 * into day tabs, settings kept in shared preferences, the permission request made at start, and
 * the frequency check of the audio test screen. Activities come from App.start and App.open or
 * Robolectric.buildActivity, and results are read back from views, preferences, shadow dialogs and
 * ShadowLog. The audio tests feed a synthetic sine wave through ShadowAudioRecord, installed by
 * analyse before the activity is built, and read the newest log under the tag frequency.
 */
package com.example.user.wave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.user.wave.Helper.DataHelper;

import java.io.File;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Order matters: assertArrayEquals compares element by element, and the result array handed
     * back to onRequestPermissionsResult lines up with this order, so its first entry refuses
     * RECORD_AUDIO.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Test
    public void recordsShowOneTabPerDayNewestFirst() throws Exception {
        DataHelper data = new DataHelper(RuntimeEnvironment.getApplication());
        // GregorianCalendar months start at 0, so 11 is December: two records fall on 2026-12-14
        // and one at 01:00 on the 15th, which should give two tabs; 23:30:05 is saved first so
        // that the list must order by time, not by insertion.
        data.saveData(new GregorianCalendar(2026, 11, 14, 23, 30, 5).getTimeInMillis(), 70.25);
        data.saveData(new GregorianCalendar(2026, 11, 14, 23, 0, 0).getTimeInMillis(), 63.8);
        data.saveData(new GregorianCalendar(2026, 11, 15, 1, 0, 0).getTimeInMillis(), 90);
        RecordWithTABActivity records = App.open(App.start().get(), R.id.nav_record);

        TabLayout tabs = records.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        // Tab 0 holds the newest day, so the 14th is at index 1.
        assertEquals("2026-12-15", tabs.getTabAt(0).getText().toString());
        tabs.getTabAt(1).select();
        ListView list = records.findViewById(R.id.list_record);
        assertEquals(2, list.getCount());
        // Within a day the earlier time comes first, and the level has one decimal, so 70.25 is
        // shown as 70.3.
        assertEquals("23:00:00  63.8dB", list.getItemAtPosition(0));
        assertEquals("23:30:05  70.3dB", list.getItemAtPosition(1));
    }

    @Test
    public void settingsStoreBindAndThreshold() throws Exception {
        SeetingsActivity settings = App.open(App.start().get(), R.id.nav_settings);
        ((Switch) settings.findViewById(R.id.switch_bind)).performClick();
        // The default of true makes this fail if the click stored nothing.
        assertFalse(settings.getSharedPreferences("bind", 0).getBoolean("switch", true));

        TextView threshold = settings.findViewById(R.id.tv_threshold);
        assertEquals("80dB", threshold.getText().toString());
        settings.findViewById(R.id.rl_threshold).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(80, settings.getSharedPreferences("threshold", 0).getInt("value", 80));
        settings.findViewById(R.id.rl_threshold).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Typing 65 must both store the number and rewrite the label, which then has a space
        // before dB.
        dialog.getInputEditText().setText("65");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(65, settings.getSharedPreferences("threshold", 0).getInt("value", 80));
        assertEquals("65 dB", threshold.getText().toString());
        Toolbar toolbar = settings.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked, and the screen is expected to finish.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(settings.isFinishing());
    }

    @Test
    public void permissionsAreRequestedAndARefusalIsExplained() throws Exception {
        Activity main = App.start().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Refusing only the audio permission must bring up a dialog explaining the refusal.
        main.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // With all three granted, a newly started main activity asks for none, so its shadow
        // records no request.
        assertNull(shadowOf(App.start().get()).getLastRequestedPermission());
    }

    @Test
    public void audioTestFindsTheRecordedFrequency() throws Exception {
        // A 500 Hz tone should be read just under 500 (490 to 499.x) and judged in range; a 1000
        // Hz tone is judged out of range.
        assertTrue(analyse(500).matches("49\\d\\.\\d+Hz, in range"));
        assertTrue(analyse(1000).endsWith("out of range"));
    }

    @Test
    public void audioTestWithoutItsFolderStopsWithoutACrash() throws Exception {
        // A plain file named wave sits where the screen's folder would go, and the test passes if
        // starting and stopping throw nothing.
        new File(Environment.getExternalStorageDirectory(), "wave").createNewFile();
        TestAudioRecordActivity activity = Robolectric.buildActivity(TestAudioRecordActivity.class).setup().get();
        activity.findViewById(R.id.btn_turn_on).performClick();
        activity.findViewById(R.id.btn_turn_off).performClick();
    }

    private static String analyse(double hertz) throws Exception {
        // A one-element array is the sample counter because the anonymous class may capture only
        // effectively final locals; it keeps counting across reads, so the wave stays continuous
        // between buffers.
        int[] sample = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++) {
                    // Sample n is 8000·sin(2π·f·n/44100), well inside the short range; at 500 Hz
                    // one period spans 88.2 samples.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * hertz * sample[0]++ / 44100));
                }
                return size;
            }
        });
        TestAudioRecordActivity activity = Robolectric.buildActivity(TestAudioRecordActivity.class).setup().get();
        activity.findViewById(R.id.btn_turn_on).performClick();
        // Recording runs about 1.2 seconds, and the short pause after stopping gives the last
        // frequency log time to appear.
        Thread.sleep(1200);
        activity.findViewById(R.id.btn_turn_off).performClick();
        Thread.sleep(200);
        // ShadowLog keeps entries for the whole test, so after two analyse calls the last
        // frequency entry is this run's; with none logged, get(-1) throws.
        return ShadowLog.getLogsForTag("frequency").get(ShadowLog.getLogsForTag("frequency").size() - 1).msg;
    }
}
