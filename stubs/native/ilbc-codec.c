/*
 * Stand-in for the native iLBC codec library "ilbc-codec" (ILBCCodec: init, encode, decode); no
 * registry serves one. It is a plain frame codec, not iLBC: it keeps iLBC's 30 ms frame sizes,
 * one frame of 240 16-bit little-endian PCM samples (480 bytes) to 50 coded bytes and back.
 * A coded frame holds the frame's peak (2 bytes, big-endian) and 48 signed bytes, each the mean of
 * 5 samples scaled to that peak; decoding interpolates them back to 240 samples.
 * init(30) returns 0, any other mode -1. encode and decode take whole frames only and return the
 * bytes written (0 for less than one frame), or -1 before init(30) or when a range is out of bounds.
 */
#include <jni.h>

#define PCM_BYTES 480
#define CODED_BYTES 50
#define STEPS 48
#define STEP 5

static int mode30 = 0;

JNIEXPORT jint JNICALL Java_com_lorrirex_common_audio_ilbc_ILBCCodec_init(JNIEnv *env, jclass c, jint mode)
{
    mode30 = (mode == 30);
    return mode30 ? 0 : -1;
}

/* Frames in input[inOff, inOff + size) whose output fits in output from outOff, or -1. */
static int frames(JNIEnv *env, jbyteArray in, jint inOff, jint size, jbyteArray out, jint outOff,
        int inFrame, int outFrame)
{
    if (!mode30 || in == NULL || out == NULL || inOff < 0 || size < 0 || outOff < 0
            || inOff + size > (*env)->GetArrayLength(env, in)) {
        return -1;
    }
    int n = size / inFrame;
    return outOff + n * outFrame > (*env)->GetArrayLength(env, out) ? -1 : n;
}

JNIEXPORT jint JNICALL Java_com_lorrirex_common_audio_ilbc_ILBCCodec_encode(JNIEnv *env, jclass c,
        jbyteArray input, jint inOff, jint size, jbyteArray output, jint outOff)
{
    int n = frames(env, input, inOff, size, output, outOff, PCM_BYTES, CODED_BYTES);
    for (int f = 0; f < n; f++) {
        unsigned char pcm[PCM_BYTES];
        jbyte coded[CODED_BYTES];
        int mean[STEPS], peak = 0;
        (*env)->GetByteArrayRegion(env, input, inOff + f * PCM_BYTES, PCM_BYTES, (jbyte *) pcm);
        for (int k = 0; k < STEPS; k++) {
            int sum = 0;
            for (int j = 0; j < STEP; j++) {
                int i = 2 * (k * STEP + j);
                sum += (short) (pcm[i] | pcm[i + 1] << 8);
            }
            mean[k] = sum / STEP;
            int a = mean[k] < 0 ? -mean[k] : mean[k];
            if (a > peak) peak = a;
        }
        coded[0] = (jbyte) (peak >> 8);
        coded[1] = (jbyte) (peak & 0xFF);
        for (int k = 0; k < STEPS; k++) {
            coded[2 + k] = (jbyte) (peak == 0 ? 0 : mean[k] * 127 / peak);
        }
        (*env)->SetByteArrayRegion(env, output, outOff + f * CODED_BYTES, CODED_BYTES, coded);
    }
    return n < 0 ? -1 : n * CODED_BYTES;
}

JNIEXPORT jint JNICALL Java_com_lorrirex_common_audio_ilbc_ILBCCodec_decode(JNIEnv *env, jclass c,
        jbyteArray input, jint inOff, jint size, jbyteArray output, jint outOff)
{
    int n = frames(env, input, inOff, size, output, outOff, CODED_BYTES, PCM_BYTES);
    for (int f = 0; f < n; f++) {
        unsigned char coded[CODED_BYTES];
        jbyte pcm[PCM_BYTES];
        (*env)->GetByteArrayRegion(env, input, inOff + f * CODED_BYTES, CODED_BYTES, (jbyte *) coded);
        int peak = coded[0] << 8 | coded[1];
        for (int k = 0; k < STEPS; k++) {
            int from = (signed char) coded[2 + k] * peak / 127;
            int to = k + 1 < STEPS ? (signed char) coded[3 + k] * peak / 127 : from;
            for (int j = 0; j < STEP; j++) {
                int s = from + (to - from) * j / STEP, i = 2 * (k * STEP + j);
                pcm[i] = (jbyte) (s & 0xFF);
                pcm[i + 1] = (jbyte) (s >> 8);
            }
        }
        (*env)->SetByteArrayRegion(env, output, outOff + f * PCM_BYTES, PCM_BYTES, pcm);
    }
    return n < 0 ? -1 : n * PCM_BYTES;
}
