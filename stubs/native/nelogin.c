/*
 * Stand-in for the sign-in SDK's native library "nelogin" (libnelogin.so), which gives
 * com.netease.loginapi.util.NELoginJni.getAESEncryptKey(): the AES key (128 bit, 32 hex chars)
 * that AccountStore encrypts its stored values with. The same key on every run, so stored values
 * stay readable. The build compiles it with gcc into target/native (see pom.xml).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_netease_loginapi_util_NELoginJni_getAESEncryptKey(JNIEnv *env, jclass clazz)
{
	return (*env)->NewStringUTF(env, "882C186C8877B13DB54140A316CFAD88");
}
