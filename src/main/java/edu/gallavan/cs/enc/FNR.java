package edu.gallavan.cs.enc;

import com.sun.jna.Native;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.PheStormException;

import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

//@formatter:off

public class FNR extends HomomorphicScheme {

    private final static int MAX_PTXT_SIZE = 15;
    private final static int MAX_BLOCK_SIZE = 128;
    private final static int KEY_BITLENGTH    = Constants.KEY_BITLENGTH.get("FNR");

    /** The expanded tweak used by the encryption library. */
    private final FNRLibrary.fnr_expanded_tweak.ByReference expanded_tweak =
                              new FNRLibrary.fnr_expanded_tweak.ByReference();

    private FNRLibrary fnrInstance;

    /**
     * The key and tweak are fixed, so equal plaintexts always encrypt to equal ciphertexts.
     */
    String tweak = "tweak";
    
    public FNR(String privateKeyPath) {
        super(privateKeyPath);

        // These properties must be set before loadLibrary so that the "fnr" native library is
        // searched for in the user's home directory.
        System.setProperty("jna.library.path", System.getProperty("user.home"));
        System.setProperty("java.library.path", System.getProperty("java.library.path") + ";" +
                System.getProperty("user.home"));

        fnrInstance = Native.loadLibrary("fnr", FNRLibrary.class);
        // The library is initialised once per instance, before any key expansion.
        fnrInstance.FNR_init();
    }

    @Override
    protected void generateKeys() {
        KeyGenerator kgen = null;
        try {
            kgen = KeyGenerator.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        kgen.init(KEY_BITLENGTH);
        SecretKey skeySpec =  kgen.generateKey();
        // The encoded key bytes are what encrypt and decrypt later cast privateKey to.
        persistPrivateKey(skeySpec.getEncoded());
    }

    /**
     * Encrypts the string in parts of at most MAX_PTXT_SIZE characters
     * and returns the Base64 encoded ciphertext.
     */
    public String encryptStr(String plaintext) {
        // Null is rejected, but an empty string yields an empty ciphertext.
        if(plaintext == null) {
            throw new PheStormException("Empty plaintext in AES encryption");
        }
        byte[] plaintextBA = plaintext.getBytes(StandardCharsets.UTF_8);
        byte[] ciphertext = new byte[plaintextBA.length];
        for (int index=0; index < plaintextBA.length; ) {
            // The UTF-8 bytes of a 32-character ASCII string are split into parts of 15, 15 and 2,
            // and each ciphertext part has the same length as its plaintext part.
            int partLength = Math.min(plaintextBA.length - index, MAX_PTXT_SIZE);
            byte[] ptxtBA = Arrays.copyOfRange(plaintextBA, index, index + partLength);
            byte[] ciphertextPart = encrypt(ptxtBA);
            System.arraycopy(ciphertextPart, 0, ciphertext, index, partLength);
            index += partLength;
        }
        String ctxtStr = base64Encode(ciphertext);
        return ctxtStr;
    }
    @Override
    public byte[] encrypt(byte[] plainBytes) {
        if (plainBytes == null) {
            throw new InvalidParameterException("Invalid Input Length");
        }
        // Block size is given in bits, so a 15-byte part gives 120 bits, within MAX_BLOCK_SIZE of
        // 128. The key is expanded again on every call because the block size follows the input
        // length, and released after use.
        int blockSize = plainBytes.length * 8;
        FNRLibrary.fnr_expanded_key.ByReference expanded_key =
                fnrInstance.FNR_expand_key((byte[])privateKey, MAX_BLOCK_SIZE, new FNRLibrary.size_t(blockSize));
        // The shared expanded_tweak field is overwritten here on each call, against the key just
        // expanded.
        fnrInstance.FNR_expand_tweak(expanded_tweak, expanded_key, tweak.getBytes(), new FNRLibrary.size_t(tweak.length()));
        byte[] cipherBytes = new byte[plainBytes.length];
        fnrInstance.FNR_encrypt(expanded_key, expanded_tweak, plainBytes, cipherBytes);
        fnrInstance.FNR_release_key(expanded_key);
        return cipherBytes;
    }

    /**
     * Decodes the Base64 ciphertext and decrypts it in parts of at most
     * MAX_PTXT_SIZE bytes.
     */
    public String decryptStr(String ciphertext) {
       if(ciphertext == null) {
           throw new PheStormException("Empty cipher text for AES decryption");
       }
       byte[] ctxtBA = base64Decode(ciphertext);

       int index=0;
       byte[] plaintext = new byte[ctxtBA.length];
       while(index < ctxtBA.length) {
           // Parts of 15 bytes line up with the 15-byte parts written by encryptStr, so each
           // part is decrypted with the block size it was encrypted with.
           int partLength = Math.min(ctxtBA.length - index, MAX_PTXT_SIZE);
           byte[]ctxtPart = new byte[partLength];
           System.arraycopy(ctxtBA, index, ctxtPart, 0, partLength);
           System.arraycopy(decrypt(ctxtPart), 0, plaintext, index, partLength);
           index += partLength;
       }
       // A character split between two parts is whole again once all parts are joined.
       return new String(plaintext, StandardCharsets.UTF_8);
    }

    @Override
    public byte[] decrypt(byte[] cipherBytes) {
        if (cipherBytes == null) {
            throw new InvalidParameterException("Invalid Input Length");
        }
        int blockSize = cipherBytes.length * 8;
        FNRLibrary.fnr_expanded_key.ByReference expanded_key =
                fnrInstance.FNR_expand_key((byte[])privateKey, MAX_BLOCK_SIZE, new FNRLibrary.size_t(blockSize));
        fnrInstance.FNR_expand_tweak(expanded_tweak, expanded_key, tweak.getBytes(), new FNRLibrary.size_t(tweak.length()));
        byte[] decryptedBytes = new byte[cipherBytes.length];
        fnrInstance.FNR_decrypt(expanded_key, expanded_tweak, cipherBytes, decryptedBytes);
        fnrInstance.FNR_release_key(expanded_key);
        return decryptedBytes;
    }

    @Override
    public byte[] evaluate(byte[] ciphertextA, byte[] ciphertextB) {
        return null;
    }
    @Override
    public byte[] plaintextToByteArray(Object plaintext){
        return null;
    }

    @Override
    public String byteArrayToString(byte[] plaintextBA) {
        return null;
    }

    private static void test1() {
        HomomorphicScheme fnr = HomomorphicScheme.getScheme("FNR");
        // Round-trips every integer from -99999 to 99999, printing every 1000th one.
        for(int i=-99999; i <= 99999; i++) {
            String ptxt = String.valueOf(i);
            String ctxt = ((FNR)fnr).encryptStr(ptxt);
            String decrypted = ((FNR)fnr).decryptStr(ctxt);
            if(i % 1000 == 0) {
                System.out.println(ptxt);
                System.out.println(ctxt);
                System.out.println(decrypted);
                System.out.println();
            }
            if(!ptxt.equals(decrypted)) {
                throw new RuntimeException("No match: " + ptxt + " --> " + decrypted);
            }
        }
    }

    public static void main(String[] args) {
        HomomorphicScheme fnr = HomomorphicScheme.getScheme("FNR");
        String ptxt = "12";
        String ctxt = ((FNR)fnr).encryptStr(ptxt);
        String decrypted = ((FNR)fnr).decryptStr(ctxt);
        System.out.println(ptxt.getBytes().length);
        System.out.println(ptxt);
        System.out.println(ctxt);
        System.out.println(decrypted);
    }
}
//@formatter:on
