/*
 * Stand-in for the native order-preserving encryption library (libope.so for enc.OPE,
 * libOPE.so for enc.OPEOld), which no registry serves. It exports the JNI functions those
 * classes declare. Plaintexts and ciphertexts travel as decimal strings; a plaintext below
 * 2^plaintextBits maps to c = p * 2^e + PRF(key, p) mod 2^e with e = ciphertextBits -
 * plaintextBits, which is deterministic under the key, strictly increasing in p, and undone by
 * dropping the low e bits. Widths up to 127 bits.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

typedef unsigned __int128 u128;

static uint64_t mix(uint64_t x) {
    x += 0x9e3779b97f4a7c15ULL;
    x = (x ^ (x >> 30)) * 0xbf58476d1ce4e5b9ULL;
    x = (x ^ (x >> 27)) * 0x94d049bb133111ebULL;
    return x ^ (x >> 31);
}

static uint64_t hash_key(const char *key) {
    uint64_t h = 0xcbf29ce484222325ULL;
    for (; *key; key++)
        h = (h ^ (unsigned char) *key) * 0x100000001b3ULL;
    return h;
}

static u128 prf(uint64_t k, u128 p) {
    uint64_t lo = mix(k ^ mix((uint64_t) p) ^ mix((uint64_t) (p >> 64) + 1));
    uint64_t hi = mix(lo ^ k);
    return ((u128) hi << 64) | lo;
}

static u128 mask(int bits) {
    return bits >= 128 ? ~(u128) 0 : (((u128) 1 << bits) - 1);
}

static void throw_iae(JNIEnv *env, const char *msg) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), msg);
}

/* Parses a non-negative decimal below 2^bits; returns 0 on failure. */
static int parse(JNIEnv *env, jstring s, int bits, u128 *out) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    int ok = *c != 0;
    u128 v = 0;
    for (const char *p = c; *p && ok; p++) {
        if (*p < '0' || *p > '9' || v > (mask(127) - 9) / 10)
            ok = 0;
        else
            v = v * 10 + (*p - '0');
    }
    (*env)->ReleaseStringUTFChars(env, s, c);
    if (!ok || (v & ~mask(bits)) != 0) {
        throw_iae(env, "value out of range");
        return 0;
    }
    *out = v;
    return 1;
}

static jstring format(JNIEnv *env, u128 v) {
    char buf[48];
    int i = sizeof(buf) - 1;
    buf[i] = 0;
    do {
        buf[--i] = '0' + (int) (v % 10);
        v /= 10;
    } while (v);
    return (*env)->NewStringUTF(env, buf + i);
}

static jstring ope_encrypt(JNIEnv *env, jstring key, jstring pt, jint pbits, jint cbits) {
    u128 p;
    if (pbits < 1 || cbits <= pbits || cbits > 127) {
        throw_iae(env, "bit lengths out of range");
        return NULL;
    }
    if (!parse(env, pt, pbits, &p))
        return NULL;
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    uint64_t h = hash_key(k);
    (*env)->ReleaseStringUTFChars(env, key, k);
    int extra = cbits - pbits;
    return format(env, (p << extra) | (prf(h, p) & mask(extra)));
}

static jstring ope_decrypt(JNIEnv *env, jstring ct, jint pbits, jint cbits) {
    u128 c;
    if (pbits < 1 || cbits <= pbits || cbits > 127) {
        throw_iae(env, "bit lengths out of range");
        return NULL;
    }
    if (!parse(env, ct, cbits, &c))
        return NULL;
    return format(env, c >> (cbits - pbits));
}

JNIEXPORT jstring JNICALL Java_edu_gallavan_cs_enc_OPE_register(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "ope");
}

JNIEXPORT jstring JNICALL Java_edu_gallavan_cs_enc_OPE_encrypt(JNIEnv *env, jobject self,
        jstring key, jstring pt, jint pbits, jint cbits) {
    return ope_encrypt(env, key, pt, pbits, cbits);
}

JNIEXPORT jstring JNICALL Java_edu_gallavan_cs_enc_OPE_decrypt(JNIEnv *env, jobject self,
        jstring key, jstring ct, jint pbits, jint cbits) {
    return ope_decrypt(env, ct, pbits, cbits);
}

JNIEXPORT jstring JNICALL Java_edu_gallavan_cs_enc_OPEOld_encrypt(JNIEnv *env, jobject self,
        jstring key, jstring pt, jint pbits, jint cbits) {
    return ope_encrypt(env, key, pt, pbits, cbits);
}

JNIEXPORT jstring JNICALL Java_edu_gallavan_cs_enc_OPEOld_decrypt(JNIEnv *env, jobject self,
        jstring key, jstring ct, jint pbits, jint cbits) {
    return ope_decrypt(env, ct, pbits, cbits);
}
