package edu.gallavan.cs.enc;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.PheStormException;
import edu.gallavan.cs.util.CommonUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Order Preserving Encryption (OPE). The plaintext space and ciphertext spaces
 * are integers. The smallest plaintext number must be greater than (or equal) the
 * negation of the largest plaintext number.
 * 
 * The user must pre-specify the size of the plaintext space. Negative plaintexts
 * are supported by shifting them into the non-negative range before encryption.
 */
public class OPE extends HomomorphicScheme {
    /*
     * The scheme is implemented natively, so we use JNI to interface with it.
     */
    static {
        // The native library is loaded once per class, before any instance can call encrypt or
        // decrypt. The system path is tried first; otherwise libope.so must be in the user's home
        // directory, or class initialization fails.
        File f = new File("/usr/lib/libope.so");
        if (f.exists())
            System.load("/usr/lib/libope.so");
        else
            System.load(System.getProperty("user.home") + "/libope.so");
    }

    private static final int KEY_BITLENGTH = Constants.KEY_BITLENGTH.get("OPE"); // secret key bit
    private static final int DEFAULT_PLAINTEXT_BITLENGTH = 64; // plaintext bit
    private static final int DEFAULT_CIPHERTEXT_EXTRABITS = 32; // ciphertext has 32 more bits
                                    // than plaintext

    private final int plaintextBits;
    private final int ciphertextBits;

    private BigInteger shift;
    private BigInteger lowerLimit;
    private BigInteger upperLimit;
    private final boolean positiveOnly;
    private final String sk;

    public OPE(String privateKeyPath) {
        this(privateKeyPath, false, DEFAULT_PLAINTEXT_BITLENGTH);
    }

    /**
     * Set positiveOnly=true if you are encrypting only non-negative values.
     * Note the scheme works with negative values by shifting the plaintexts.
     */
    public OPE(String privateKeyPath, boolean positiveOnly, int bitLength) {
        super(privateKeyPath);

        // initialize plaintext space
        if (bitLength == 0)
            bitLength = DEFAULT_PLAINTEXT_BITLENGTH;
        plaintextBits = bitLength;
        // With the default of 64 plaintext bits, ciphertexts are 96 bits.
        ciphertextBits = plaintextBits + DEFAULT_CIPHERTEXT_EXTRABITS;
        this.positiveOnly = positiveOnly;
        if (this.positiveOnly) {
            shift = BigInteger.ZERO;
            lowerLimit = BigInteger.ZERO;
            // Unsigned range with no shift: 0 to 2^bits - 1. For 8 bits this is 0 to 255.
            upperLimit = (new BigInteger("2")).pow(plaintextBits).subtract(
                    BigInteger.ONE);
        } else {
            // The shift is 2^(bits-1). For 8 bits the range is -128 to 127, which is shifted to 0
            // to 255. For 64 bits it is the range of a Java long. A negative bitLength makes pow
            // throw ArithmeticException.
            shift = (new BigInteger("2")).pow(plaintextBits).divide(
                    new BigInteger("2"));
            lowerLimit = shift.negate();
            upperLimit = shift.subtract(BigInteger.ONE);
        }

        // The key is used as a String from here on, so a privateKey of any other type fails with
        // ClassCastException.
        this.sk = ((String) privateKey);
    }

    @Override
    protected void generateKeys() {
        /*
         * Only a secret key is generated: a random number written in base 32.
         */
        SecureRandom random = new SecureRandom();
        // A non-negative random integer of at most KEY_BITLENGTH bits in base 32. Leading zero
        // digits are dropped, so the string can be shorter.
        String skey = new BigInteger(KEY_BITLENGTH, random).toString(32);
        persistPrivateKey(skey);
    }

    /*
     * Native functions (implemented with help from JNI).
     */
    public native String register();
    /*
     * These native methods take a) the key as a String object, b) the plaintext
     * or ciphertext as a String object, c) the plaintext and ciphertext length
     * in bits. Note the return values are Strings.
     */
    public native String encrypt(String key, String plaintext, int plaintextBits, int ciphertextBits);
    
    public native String decrypt(String key, String ciphertext, int plaintextBits, int ciphertextBits);

    public BigInteger encryptBI(BigInteger plaintextBI, boolean limitcheck) {
        // The bounds are checked before shifting, so the shifted value always lies in 0 to
        // 2^plaintextBits - 1.
        if (plaintextBI.compareTo(lowerLimit) < 0) {
            throw new PheStormException("Plaintext "
                    + plaintextBI.toString()
                    + " is less than the smallest value allowed "
                    + lowerLimit.toString());
        } else if (plaintextBI.compareTo(upperLimit) > 0) {
            throw new PheStormException("Plaintext "
                    + plaintextBI.toString()
                    + " is greater than the largest value allowed "
                    + upperLimit.toString());
        }
        // Adding one constant to every plaintext keeps their order, and the native side only sees
        // non-negative values.
        plaintextBI = plaintextBI.add(shift);
        String plaintextStr = plaintextBI.toString();
        String ciphertextStr = this.encrypt(sk, plaintextStr, plaintextBits, ciphertextBits);
        BigInteger ciphertext = new BigInteger(ciphertextStr);
        return ciphertext;
    }
    
    public BigInteger encryptBI(BigInteger plaintextBI) {
        return encryptBI(plaintextBI, true);
    }

    public BigInteger decryptBI(BigInteger ciphertext) {
        String plaintextStr = this.decrypt(sk, ciphertext.toString(), plaintextBits, ciphertextBits);
        BigInteger plaintextBI = new BigInteger(plaintextStr);
        // This undoes the shift from encryptBI. Both must use the same shift and bit lengths, or
        // decryption returns wrong values.
        plaintextBI = plaintextBI.subtract(shift);
        return plaintextBI;
    }
    
    /**
     * Round-trips the values -9999 to 9999 and prints every hundredth result.
     */
    private static void test1() {
        // Every value must decrypt back to itself, or the loop stops with an exception.
        OPE scheme = (OPE) HomomorphicScheme.getScheme("OPE");
        System.out.println("Supported range: " + scheme.lowerLimit + " to "
                + scheme.upperLimit + "\n");
        for(int i = -9999; i<= 9999; i++) {
            BigInteger p = BigInteger.valueOf(i);
            BigInteger e = scheme.encryptBI(p);
            BigInteger d = scheme.decryptBI(e);
            if (d.compareTo(p) != 0)
                throw new RuntimeException("failed: " + p + " " + d);
            if (i % 100 == 0)
                System.out.println(e + " " + d);
        }
        System.out.println("done");
    }
    
    public static void main(String[] args) {
        OPE o = (OPE) HomomorphicScheme.getScheme("OPE", 1);
        String p1 = "20", p2 = "60";
        BigInteger e1 = o.encryptBI(new BigInteger(p1));
        BigInteger e2 = o.encryptBI(new BigInteger(p2));
        BigInteger d1 = o.decryptBI(e1);
        BigInteger d2 = o.decryptBI(e2);
        System.out.println(e1);
        System.out.println(e2);
        System.out.println(d1);
        System.out.println(d2);
    }

    /*
     * Required methods of HomomorphicScheme. Note the `homomorphic evaluation`
     * method throws a PheStormException since the scheme does not support it.
     */
    @Override
    public byte[] plaintextToByteArray(Object plaintext) {
        return CommonUtils.objectToNumericByteArray(plaintext);
    }

    @Override
    public byte[] encrypt(byte[] plaintext) {
        // The bytes are read as a big-endian two's-complement integer. An empty array throws
        // NumberFormatException.
        BigInteger bi = new BigInteger(plaintext);
        return encryptBI(bi).toByteArray();
    }

    @Override
    public byte[] decrypt(byte[] ciphertext) {
        BigInteger bi = new BigInteger(ciphertext);
        return decryptBI(bi).toByteArray();
    }

    @Override
    public String byteArrayToString(byte[] plaintextBA) {
        return new BigInteger(plaintextBA).toString();
    }

    @Override
    public byte[] evaluate(byte[] ciphertextA, byte[] ciphertextB) {
        // OPE has no homomorphic operation, so this always throws.
        throw new PheStormException("OPE evaluate attempted");
    }
}
