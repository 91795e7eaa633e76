/*
 * Records from the microphone with MediaRecorder and samples the peak amplitude every 108 ms while
 * recording. Each sample is turned into a decibel value, sent to the view Handler as message 1,
 * saved with its timestamp through DataHelper, and compared with a stored threshold. Above the
 * threshold, each alert enabled in its own preferences file fires: flash, ringtone, vibration and
 * server notification. At or below it, the flash is turned off if flash is enabled. startRecord
 * begins the sampling loop, and stopRecord cancels it before releasing the recorder.
 */
package com.example.user.wave.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

public class RecordHelper
{
    private int RECORDETIME = 0;
    private float RATIO = 0;
    private MediaRecorder mediaRecorder;
    /**
     * The sampling loop's Handler, bound to the Looper of the thread that builds this object.
     */
    private Handler handler = new Handler();
    private Handler handler_view;
    private Context context;
    private File file;
    private FlashLightHelper flashLightHelper;
    private RingToneHelper ringToneHelper;
    private VibratorHelper vibratorHelper;
    private DataHelper dataHelper;
    private NotifyHelper notifyHelper;

    public RecordHelper(Context context,Handler handler)
    {
        this.context = context;
        handler_view =handler;
        flashLightHelper = new FlashLightHelper(context);
        ringToneHelper = new RingToneHelper(context);
        vibratorHelper = new VibratorHelper(context);
        dataHelper = new DataHelper(context);
        // The user id is read once here, so an id stored later does not reach notifyHelper.
        notifyHelper = new NotifyHelper(getUserInfo());
        String filename = Environment.getExternalStorageDirectory()+"/wave/YY"+System.currentTimeMillis()+".amr";
        file = new File(filename);
        File destDir = new File(Environment.getExternalStorageDirectory()+"/wave");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

    }
    public void startRecord()
    {
        // Reuses a recorder kept from an earlier start; stopRecord and a failed prepare both set
        // it back to null.
        if(mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        try {
            file.createNewFile();
            mediaRecorder.prepare();
        } catch (IOException e)
        {
            e.printStackTrace();
            // When prepare fails, the recorder is released and cleared, and no sampling is
            // scheduled.
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }

        mediaRecorder.start();
        handler.postDelayed(runnable,108);
        file.delete();
    }
    public void stopRecord()
    {
        handler.removeCallbacks(runnable);
        if(mediaRecorder!=null)
        {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() soon after start() throws when no audio has arrived yet
                e.printStackTrace();
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            file.delete();
        }
    }
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // The next run is posted first, so the loop keeps going until stopRecord removes it.
            handler.postDelayed(this,108);
            RATIO = mediaRecorder.getMaxAmplitude();
            double db;
            // getMaxAmplitude returns the peak since the previous call; zero maps to 0 dB because
            // log10(0) is negative infinity. For example, a peak of 10000 gives 20 * 4 = 80 dB,
            // which does not exceed the default threshold of 80.
            if(RATIO == 0)
                db = 0;
            else
                db = 20 * Math.log10(RATIO);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = db;
            handler_view.sendMessage(msg);
            dataHelper.saveData(System.currentTimeMillis(),db);
            if(mediaRecorder!=null&&db>getThreshold())
            {


                if(getSettings("flash"))
                {

                    flashLightHelper.turnOnLight();
                }

                if(getSettings("ringtone"))
                {

                    ringToneHelper.play();
                }

                if(getSettings("vibrator"))
                {

                    vibratorHelper.vibrate(400);
                }

                if(getSettings("bind"))
                {

                    notifyHelper.notifyIt();
                }

            }else
                {

                    if (getSettings("flash"))
                    {

                        flashLightHelper.turnOffLight();
                    }
                }



        }
    };

    /**
     * Each setting lives in a preferences file named after it, as a boolean under "switch"; a
     * switch that was never written counts as on.
     */
    private boolean getSettings(String item)
    {
        SharedPreferences sp =  context.getSharedPreferences(item,Context.MODE_PRIVATE);
        return sp.getBoolean("switch",true);
    }

    private String getUserInfo()
    {
        SharedPreferences sp =  context.getSharedPreferences("CurrentUser",Context.MODE_PRIVATE);
        return sp.getString("user_id","unset");
    }
    /**
     * The threshold uses the same dB scale as the samples; the largest 16-bit peak, 32767, gives
     * about 90.3 dB.
     */
    private int getThreshold()
    {
        SharedPreferences sp =  context.getSharedPreferences("threshold",Context.MODE_PRIVATE);
        return sp.getInt("value",80);
    }
}
