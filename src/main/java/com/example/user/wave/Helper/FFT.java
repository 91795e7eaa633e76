/*
 * Runs an in-place iterative transform on copies of the samples and returns the frequency of the
 * strongest bin.
 */
package com.example.user.wave.Helper;

/**
 * Radix-2 FFT of 16 bit samples taken at 44100 Hz.
 */
public class FFT
{
    private static final int SAMPLE_RATE = 44100;

    /*
    最强频率（Hz），不计直流分量；data的长度须为2的幂
     */
    public static double GetFrequency(short[] data)
    {
        int n = data.length;
        double[] re = new double[n];
        double[] im = new double[n];
        // Fills the arrays in bit-reversed order; for n = 8, data[0..7] land at 0, 4, 2, 6, 1, 5,
        // 3, 7.
        for (int i = 0, j = 0; i < n; i++) {
            re[j] = data[i];
            // j是i的位反转
            int bit = n >> 1;
            for (; bit > 0 && (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j |= bit;
        }
        // Butterfly stages of size 2, 4, and so on up to n, each combining two halves with the
        // twiddle exp(-2πik/len).
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int start = 0; start < n; start += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(angle * k), wi = Math.sin(angle * k);
                    int a = start + k, b = a + len / 2;
                    double tr = re[b] * wr - im[b] * wi, ti = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - tr;
                    im[b] = im[a] - ti;
                    re[a] += tr;
                    im[a] += ti;
                }
            }
        }
        int strongest = 1;
        // Only bins 1 to n/2 are searched; the strict > keeps the lower bin on a tie.
        for (int i = 2; i <= n / 2; i++) {
            if (re[i] * re[i] + im[i] * im[i] > re[strongest] * re[strongest] + im[strongest] * im[strongest]) {
                strongest = i;
            }
        }
        // Bin width is 44100/n Hz; for example n = 1024 and bin 10 give about 430.7 Hz.
        return (double) strongest * SAMPLE_RATE / n;
    }
}
