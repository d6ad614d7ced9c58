/*
 * Stand-in for the native libraries that com.prinodex.share.Nms loads (unp55, jnms: Windows DLLs that
 * are not here). Build it as a shared library and place it in the work directory under both names,
 * unp55.dll and jnms.dll; Nms loads them there by full path.
 *
 * Only two native methods are implemented:
 *   acrobat     - Acrobat is a host program that is not installed here: every call answers 1 (not
 *                 installed / not opened) and opens nothing.
 *   magicVortex - the protection check: it always refuses with status 1; no pass is ever accepted.
 * Every other native method of Nms stays unimplemented (calling one throws UnsatisfiedLinkError).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_prinodex_share_Nms_acrobat(JNIEnv *env, jclass cls, jstring fspec, jint show)
{
   (void)env; (void)cls; (void)fspec; (void)show;
   return 1;
}

JNIEXPORT jint JNICALL Java_com_prinodex_share_Nms_magicVortex(JNIEnv *env, jclass cls, jstring pass1, jint error)
{
   (void)env; (void)cls; (void)pass1; (void)error;
   return 1;
}
