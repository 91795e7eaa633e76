package com.example.user.wave.Helper;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * Sounds the default alarm ringtone, and does not start it again while it plays.
 */
public class RingToneHelper
{
    private Ringtone ringtone;

    public RingToneHelper(Context context)
    {
        ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
    }

    public void play()
    {
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
    }
}
