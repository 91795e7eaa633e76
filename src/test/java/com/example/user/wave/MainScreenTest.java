/*
 * Drives the launcher activity under Robolectric at 360×640 dp, xhdpi, with native graphics so
 * drawing gives real pixels. The test checks the switches, start button and drawer header on a
 * first start, that the flash switch is saved at once, and that Back closes an open drawer without
 * leaving the app.
 */
package com.example.user.wave;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app as a launcher does, checks the main screen and saves it, with the
 * drawer closed and open, to target/screenshots/main.png and drawer.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {
    @Test
    public void mainScreenShowsSettingsAndUser() throws Exception {
        // Saved before launch so the vibrate switch is the one shown off; voice and flash have no
        // stored value and are expected on.
        RuntimeEnvironment.getApplication().getSharedPreferences("vibrator", 0).edit().putBoolean("switch", false).commit();
        Activity main = App.start().get();

        assertTrue(((Switch) main.findViewById(R.id.switch_voice)).isChecked());
        assertFalse(((Switch) main.findViewById(R.id.switch_vibrate)).isChecked());
        assertTrue(((Switch) main.findViewById(R.id.switch_flash)).isChecked());
        assertEquals("开始", ((Button) main.findViewById(R.id.btn_switch)).getText().toString());
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // No CurrentUser is stored, so both header fields show 未设置.
        assertEquals("未设置", ((TextView) header.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("未设置", ((TextView) header.findViewById(R.id.tv_userid)).getText().toString());
        screenshot(main, "main");
        ((Switch) main.findViewById(R.id.switch_flash)).setChecked(false);
        // Toggling writes flash/switch at once; the true default in the read shows that a false
        // was actually stored.
        assertFalse(main.getSharedPreferences("flash", 0).getBoolean("switch", true));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        screenshot(main, "drawer");
        // Back with the drawer open must only close it, so the activity is not finishing.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
    }

    /** Runs the drawer's slide, which a real screen drives frame by frame. */
    private static void settle(DrawerLayout drawer) {
        // Twenty steps of 50 ms give the slide a second of looper time, with computeScroll moving
        // it each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The bitmap matches the decor view; at xhdpi a 360×640 dp screen is 720×1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Relative to the working directory; the folder is made if absent.
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
