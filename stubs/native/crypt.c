/*
 * Stand-in of the native "crypt" library used by com.miraria.encryptutils.aes.AES, for running the
 * app under Robolectric on the JVM. It is a plain stand-in that decodes nothing: crypt and cryptdecode
 * hand back a copy of their input (so a value the app encodes and then decodes round-trips), and read
 * hands back an empty byte array.
 */
#include <jni.h>

static jbyteArray copy_bytes(JNIEnv *env, jbyteArray msg)
{
    jsize len;
    jbyteArray out;
    jbyte *buf;

    if (msg == NULL)
        return NULL;
    len = (*env)->GetArrayLength(env, msg);
    out = (*env)->NewByteArray(env, len);
    if (out == NULL)
        return NULL; /* OutOfMemoryError pending */
    if (len > 0) {
        buf = (*env)->GetByteArrayElements(env, msg, NULL);
        if (buf == NULL)
            return NULL;
        (*env)->SetByteArrayRegion(env, out, 0, len, buf);
        (*env)->ReleaseByteArrayElements(env, msg, buf, JNI_ABORT);
    }
    return out;
}

/* public static native byte[] read(String dumpModule, long delta); */
JNIEXPORT jbyteArray JNICALL
Java_com_miraria_encryptutils_aes_AES_read(JNIEnv *env, jclass clazz, jstring dumpModule, jlong delta)
{
    (void) clazz;
    (void) dumpModule;
    (void) delta;
    return (*env)->NewByteArray(env, 0);
}

/* public static native byte[] crypt(byte[] msg, long delta, int mode); */
JNIEXPORT jbyteArray JNICALL
Java_com_miraria_encryptutils_aes_AES_crypt(JNIEnv *env, jclass clazz, jbyteArray msg, jlong delta, jint mode)
{
    (void) clazz;
    (void) delta;
    (void) mode;
    return copy_bytes(env, msg);
}

/* public static native byte[] cryptdecode(byte[] msg, long delta); */
JNIEXPORT jbyteArray JNICALL
Java_com_miraria_encryptutils_aes_AES_cryptdecode(JNIEnv *env, jclass clazz, jbyteArray msg, jlong delta)
{
    (void) clazz;
    (void) delta;
    return copy_bytes(env, msg);
}
