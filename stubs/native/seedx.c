/*
 * Stand-in JNI shim for the "Seedx" library (Native/libSeedx): hands the SEED-128 block cipher on
 * to Debian's libcrypto (SEED_set_key, SEED_encrypt, SEED_decrypt).
 *
 * A context is a jlong pointer to a key schedule. Data is ciphered in place, block by block, on
 * the whole 16-byte blocks of the range; a shorter tail is left as it is (callers pad themselves).
 * Every caller (SeedxCrypt) passes (buf, offset, len), although libSeedx names its parameters
 * (buf, len, offset): the third argument is taken as the offset and the fourth as the length.
 * The ciphers return the number of bytes processed, or -1 for a bad context or range.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/seed.h>

#define FN(name) Java_com_BriteTor_tommsframework_Native_libSeedx_##name

JNIEXPORT jlong JNICALL FN(createContext)(JNIEnv *env, jobject self, jbyteArray key)
{
	unsigned char raw[SEED_KEY_LENGTH] = {0};
	SEED_KEY_SCHEDULE *ks;
	jsize n;

	if (key == NULL)
		return 0;
	n = (*env)->GetArrayLength(env, key);
	(*env)->GetByteArrayRegion(env, key, 0, n < SEED_KEY_LENGTH ? n : SEED_KEY_LENGTH, (jbyte *)raw);
	ks = malloc(sizeof(*ks));
	if (ks == NULL)
		return 0;
	SEED_set_key(raw, ks);
	return (jlong)(intptr_t)ks;
}

JNIEXPORT void JNICALL FN(releaseContext)(JNIEnv *env, jobject self, jlong context)
{
	free((void *)(intptr_t)context);
}

static jint seed_crypt(JNIEnv *env, jlong context, jbyteArray buf, jint offset, jint len, int enc)
{
	SEED_KEY_SCHEDULE *ks = (SEED_KEY_SCHEDULE *)(intptr_t)context;
	unsigned char *data;
	jint done;

	if (ks == NULL || buf == NULL || offset < 0 || len < 0
			|| len > (*env)->GetArrayLength(env, buf) - offset)
		return -1;
	done = len - len % SEED_BLOCK_SIZE;
	data = (*env)->GetPrimitiveArrayCritical(env, buf, NULL);
	if (data == NULL)
		return -1;
	for (jint i = offset; i < offset + done; i += SEED_BLOCK_SIZE) {
		if (enc)
			SEED_encrypt(data + i, data + i, ks);
		else
			SEED_decrypt(data + i, data + i, ks);
	}
	(*env)->ReleasePrimitiveArrayCritical(env, buf, data, 0);
	return done;
}

/* The Java names are (len, offset); the callers' values arrive as (offset, len). */
JNIEXPORT jint JNICALL FN(encrypt)(JNIEnv *env, jobject self, jlong context, jbyteArray buf, jint offset, jint len)
{
	return seed_crypt(env, context, buf, offset, len, 1);
}

JNIEXPORT jint JNICALL FN(decrypt)(JNIEnv *env, jobject self, jlong context, jbyteArray buf, jint offset, jint len)
{
	return seed_crypt(env, context, buf, offset, len, 0);
}

JNIEXPORT jint JNICALL FN(encryptMediaData)(JNIEnv *env, jobject self, jlong context, jbyteArray buf, jint offset, jint len)
{
	return seed_crypt(env, context, buf, offset, len, 1);
}

JNIEXPORT jint JNICALL FN(decryptMediaData)(JNIEnv *env, jobject self, jlong context, jbyteArray buf, jint offset, jint len)
{
	return seed_crypt(env, context, buf, offset, len, 0);
}
