/*
 * Checks the three permissions on every resume and requests only those not yet granted, all in one
 * request. The isChecking flag links the steps: it is set when a request goes out and stays set
 * while the refusal dialog is up. It is cleared when every answer is a grant or the user picks 设置,
 * so the next resume checks again. Choosing 退出 finishes the activity.
 */
package com.example.user.wave;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions that recording, the records folder and the flash need, once per answer,
 * and tells the user when one is refused.
 */
public class CheckPermissionsActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /*
    请求或拒绝提示未结束时不再请求
     */
    private boolean isChecking = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (isChecking) {
            return;
        }
        // Example: audio granted, storage and camera not, gives one request for those two only;
        // with all granted there is no request and the flag stays false.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            isChecking = true;
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One refusal among the answers is enough for the dialog, and the flag then stays true
        // until the user answers it; an empty grantResults array passes the loop and clears the
        // flag.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                showMissingPermissionDialog();
                return;
            }
        }
        isChecking = false;
    }

    private void showMissingPermissionDialog() {
        // Not cancelable, so the user must pick 设置 or 退出 to leave it.
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("当前应用缺少录音、存储或相机权限，请点击\"设置\"-\"权限\"打开所需权限。")
                .cancelable(false)
                .positiveText("设置")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cleared before leaving for the app's system settings page so that the
                        // resume on return checks the permissions again.
                        isChecking = false;
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName())));
                    }
                })
                .negativeText("退出")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                })
                .show();
    }
}
