/*
 * Ties RecordHelper's lifetime to the service's: the helper is built with
 * NavigationDrawerActivity's static handler and started on create, then stopped on destroy.
 * Binding returns null, so the service is used only through start and stop.
 */
package com.example.user.wave.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.user.wave.Helper.RecordHelper;
import com.example.user.wave.NavigationDrawerActivity;

/**
 * Measures the noise in the background with RecordHelper, from start until the service stops.
 */
public class RecordService extends Service
{
    private RecordHelper recordHelper;

    @Override
    public void onCreate()
    {
        super.onCreate();
        recordHelper = new RecordHelper(this, NavigationDrawerActivity.handler);
        recordHelper.startRecord();
    }

    @Override
    public void onDestroy()
    {
        recordHelper.stopRecord();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
