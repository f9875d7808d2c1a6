/*
 * Stand-in for the native format-preserving encryption library libfnr.so that enc.FNR loads
 * through JNA (enc.FNRLibrary); no registry serves it. Under a key and a tweak, FNR_encrypt is
 * a permutation of blocks of 1 to 128 bits (the block size given to FNR_expand_key): a Feistel
 * network whose round function mixes the key, the tweak, the round and the other half.
 * FNR_decrypt runs the rounds backwards. Bits past the block in its last byte are kept.
 */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef unsigned __int128 u128;

typedef struct { uint64_t num_bits, k0, k1; } fnr_expanded_key;
typedef struct { uint64_t t0, t1; } fnr_expanded_tweak;

#define ROUNDS 8

static uint64_t mix(uint64_t x) {
    x += 0x9e3779b97f4a7c15ULL;
    x = (x ^ (x >> 30)) * 0xbf58476d1ce4e5b9ULL;
    x = (x ^ (x >> 27)) * 0x94d049bb133111ebULL;
    return x ^ (x >> 31);
}

static uint64_t absorb(uint64_t h, const unsigned char *data, size_t len) {
    for (size_t i = 0; i < len; i++)
        h = mix(h ^ data[i]);
    return h;
}

static u128 mask(unsigned bits) {
    return bits >= 128 ? ~(u128) 0 : (((u128) 1 << bits) - 1);
}

void FNR_init(void) {
}

fnr_expanded_key *FNR_expand_key(const void *aes_key, unsigned int aes_key_size, size_t num_bits) {
    if (num_bits < 1 || num_bits > 128)
        return NULL;
    fnr_expanded_key *key = malloc(sizeof *key);
    key->num_bits = num_bits;
    key->k0 = absorb(0x6b657930, aes_key, aes_key_size / 8);
    key->k1 = absorb(key->k0 ^ num_bits, aes_key, aes_key_size / 8);
    return key;
}

void FNR_release_key(fnr_expanded_key *key) {
    free(key);
}

void FNR_expand_tweak(fnr_expanded_tweak *tweak, const fnr_expanded_key *key, const void *data,
        size_t len) {
    tweak->t0 = absorb(key->k0 ^ 0x74776b, data, len);
    tweak->t1 = absorb(key->k1 ^ tweak->t0, data, len);
}

static u128 round_fn(const fnr_expanded_key *key, const fnr_expanded_tweak *tweak, int round, u128 x) {
    uint64_t lo = mix(key->k0 ^ tweak->t0 ^ mix((uint64_t) x ^ mix((uint64_t) (x >> 64) + round)));
    uint64_t hi = mix(key->k1 ^ tweak->t1 ^ lo);
    return ((u128) hi << 64) | lo;
}

static u128 load(const unsigned char *in, unsigned bits) {
    u128 v = 0;
    for (unsigned i = 0; i < (bits + 7) / 8; i++)
        v |= (u128) in[i] << (8 * i);
    return v & mask(bits);
}

static void store(u128 v, const unsigned char *in, unsigned char *out, unsigned bits) {
    unsigned bytes = (bits + 7) / 8;
    for (unsigned i = 0; i < bytes; i++)
        out[i] = (unsigned char) (v >> (8 * i));
    if (bits % 8)
        out[bytes - 1] = (out[bytes - 1] & (1 << (bits % 8)) - 1) | (in[bytes - 1] & ~((1 << (bits % 8)) - 1));
}

static void feistel(const fnr_expanded_key *key, const fnr_expanded_tweak *tweak, const void *in,
        void *out, int decrypt) {
    unsigned n = key->num_bits, h = n / 2;
    u128 v = load(in, n);
    u128 left = v & mask(h), right = v >> h;
    for (int i = 0; i < ROUNDS; i++) {
        int r = decrypt ? ROUNDS - 1 - i : i;
        if (r % 2 == 0)
            left ^= round_fn(key, tweak, r, right) & mask(h);
        else
            right ^= round_fn(key, tweak, r, left) & mask(n - h);
    }
    store(left | (right << h), in, out, n);
}

void FNR_encrypt(const fnr_expanded_key *key, const fnr_expanded_tweak *tweak, const void *plaintext,
        void *ciphertext) {
    feistel(key, tweak, plaintext, ciphertext, 0);
}

void FNR_decrypt(const fnr_expanded_key *key, const fnr_expanded_tweak *tweak, const void *ciphertext,
        void *plaintext) {
    feistel(key, tweak, ciphertext, plaintext, 1);
}
