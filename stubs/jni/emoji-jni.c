/*
 * Stand-in for the emoji cipher library emoji-jni, whose key belongs to data the app hides: it
 * gives EmojiManager no key (an empty string).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_android_inputmethod_latin_kkuirearch_utils_EmojiManager_getEmojiCipherKeyFromJNI(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "");
}
