/*
 * Captures raw 16-bit mono PCM at 44100 Hz from the microphone into a file on external storage and
 * estimates its dominant frequency. startRecord replaces the file, starts an AudioRecord and hands
 * it to a background thread, which writes every sample until the recorder leaves the recording
 * state. stopRecording only stops the recorder; the writer thread then ends its loop, closes the
 * file and releases that recorder. frequencyAnalyse reads the first second of samples back, passes
 * the last 4096 to FFT, and logs whether the result lies within 10 Hz of 500 Hz.
 */
package com.example.user.wave.Helper;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordHelperWithAudioRecord
{
    private static final String FILE_NAME = "MainMicRecord";
    //采样率
    private static final int SAMPLE_RATE = 44100;
    //采样时间
    private static final long RECORD_TIME = 2000;
    //频率
    private static final double FREQUENCY = 500;
    //误差范围
    private static final double RESOLUTION = 10;

    private AudioRecord mAudioRecord;
    private File mSampleFile;

    private int bufferSize = 0;

    public synchronized void startRecord()
    {
        // Stops any earlier recorder first, so its writer thread leaves its loop and releases it.
        stopRecording();
        try {
            mSampleFile = new File(Environment.getExternalStorageDirectory() + "/wave/" + FILE_NAME);
            mSampleFile.getParentFile().mkdirs();
            // If the file cannot be deleted or created, the call ends early with no recorder
            // started.
            if (mSampleFile.exists()) {
                if (!mSampleFile.delete()) {
                    return;
                }
            }

            if (!mSampleFile.createNewFile()) {
                return;
            }
        } catch (IOException e) {
            return;
        }

        // This is the minimum buffer size in bytes for this format; the writer thread reads half
        // as many shorts, one per 16-bit sample.
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        mAudioRecord.startRecording();
        new Thread(new AudioRecordThread()).start();

    }

    public synchronized void stopRecording()
    {
        if (mAudioRecord != null) {
            mAudioRecord.stop();
        }
    }

    //频率分析
    public void frequencyAnalyse()
    {
        if (mSampleFile != null)
        {
            try (DataInputStream dataInputStream = new DataInputStream(new FileInputStream(mSampleFile))) {
                // 44100 shorts is one second at the sample rate; a shorter file makes readShort
                // throw EOFException, which is caught as an IOException and printed.
                short[] allData = new short[SAMPLE_RATE];
                for (int i = 0; i < allData.length; i++) {
                    allData[i] = dataInputStream.readShort();
                }
                // 计算频率
                short[] frequencyData = new short[4096];
                // Copies samples 40004 to 44099, the last 4096 of that second.
                System.arraycopy(allData, allData.length - frequencyData.length, frequencyData, 0,
                        frequencyData.length);
                double frequency = FFT.GetFrequency(frequencyData);
                // In range means within RESOLUTION of FREQUENCY, so 490 to 510 Hz; 505 Hz is in
                // range and 515 Hz is not.
                Log.d("frequency", frequency + "Hz, " + (Math.abs(frequency - FREQUENCY) <= RESOLUTION ? "in range" : "out of range"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class AudioRecordThread implements Runnable {
        /**
         * Captured when the thread object is built, right after startRecord assigns mAudioRecord,
         * so the thread keeps its own recorder even if a later start replaces the field.
         */
        private final AudioRecord record = mAudioRecord;

        @Override
        public void run() {
            short[] audiodata = new short[bufferSize / 2];
            DataOutputStream dos = null;
            try {
                dos = new DataOutputStream(new FileOutputStream(mSampleFile));

                while (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {

                    int readSize = record.read(audiodata, 0, audiodata.length);
                    // Only the count actually read is written; writeShort stores each sample
                    // big-endian, the order readShort expects in frequencyAnalyse.
                    if (AudioRecord.ERROR_INVALID_OPERATION != readSize) {
                        for (int i = 0; i < readSize; i++) {
                            dos.writeShort(audiodata[i]);
                            dos.flush();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The field is cleared only if it still points at this recorder, so a newer one
                // started meanwhile stays in place. Locking on the outer object keeps this step in
                // order with startRecord and stopRecording.
                synchronized (RecordHelperWithAudioRecord.this) {
                    record.release();
                    if (mAudioRecord == record) {
                        mAudioRecord = null;
                    }
                }
            }
        }
    }
}
