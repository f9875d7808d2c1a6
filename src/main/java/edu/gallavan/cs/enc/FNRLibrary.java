/*
 * Declares the Java side of the native fnr calls through JNA. The Structure subclasses mirror the
 * native key and tweak records, and size_t matches the platform width. The signatures fix the call
 * order: FNR_expand_key builds an expanded key from an AES key and a bit width, FNR_expand_tweak
 * fills a tweak under that key, and both then go to FNR_encrypt or FNR_decrypt. FNR_release_key
 * takes the expanded key back.
 */
package edu.gallavan.cs.enc;

import com.sun.jna.IntegerType;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * JNA binding of the native format-preserving encryption library "fnr".
 */
public interface FNRLibrary extends Library {

    /** A key expanded for one block size in bits. */
    class fnr_expanded_key extends Structure {
        public long num_bits;
        public long k0;
        public long k1;

        @Override
        protected List<String> getFieldOrder() {
            // JNA lays out the native struct in this order, so it must match the native
            // declaration. Reordering or renaming the fields breaks the mapping.
            return Arrays.asList("num_bits", "k0", "k1");
        }

        public static class ByReference extends fnr_expanded_key implements Structure.ByReference {
        }
    }

    /** A tweak expanded under a key. */
    class fnr_expanded_tweak extends Structure {
        public long t0;
        public long t1;

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("t0", "t1");
        }

        public static class ByReference extends fnr_expanded_tweak implements Structure.ByReference {
        }
    }

    /** The native size_t. */
    class size_t extends IntegerType {
        private static final long serialVersionUID = 1L;

        public size_t() {
            this(0);
        }

        public size_t(long value) {
            // Native.SIZE_T_SIZE gives the platform's size_t width, and true marks the value as
            // unsigned.
            super(Native.SIZE_T_SIZE, value, true);
        }
    }

    void FNR_init();

    fnr_expanded_key.ByReference FNR_expand_key(byte[] aes_key, int aes_key_size, size_t num_bits);

    void FNR_release_key(fnr_expanded_key.ByReference key);

    void FNR_expand_tweak(fnr_expanded_tweak.ByReference expanded_tweak, fnr_expanded_key.ByReference key,
            byte[] tweak, size_t len_tweak);

    void FNR_encrypt(fnr_expanded_key.ByReference key, fnr_expanded_tweak.ByReference tweak, byte[] plaintext,
            byte[] ciphertext);

    void FNR_decrypt(fnr_expanded_key.ByReference key, fnr_expanded_tweak.ByReference tweak, byte[] ciphertext,
            byte[] plaintext);
}
