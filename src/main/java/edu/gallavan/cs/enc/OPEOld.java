/*
 * Order-preserving encryption of signed 64-bit integers through native encrypt and decrypt calls
 * that exchange decimal strings. Byte arrays are read as two's-complement BigIntegers. Encryption
 * checks the range -2^63 to 2^63-1, adds 2^63 and passes 64 and 96 as the bit lengths. Decryption
 * subtracts the same 2^63. The constructor loads the native library, and the key string comes from
 * privateKey.
 */
package edu.gallavan.cs.enc;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.PheStormException;
import edu.gallavan.cs.util.CommonUtils;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Order preserving encryption scheme backed by a native library, working on
 * signed 64-bit plaintexts and 96-bit ciphertexts.
 */
public class OPEOld extends HomomorphicScheme {

	private static final int PLAINTEXT_BITS = 64;
	private static final int CIPHERTEXT_BITS = 96;
	private static final int KEY_BITLENGTH = Constants.KEY_BITLENGTH.get("OPE");

	public OPEOld(String privateKeyPath) {
		super(privateKeyPath);
		// The library is loaded from a fixed path on every construction, before any native method
		// of the instance can run.
		System.load("/usr/lib/libOPE.so");
	}

	@Override
	protected void generateKeys() {
	    /*
	     * Only a single secret key is generated: a random number written in base 32.
		 */
		SecureRandom random = new SecureRandom();
		String skey = new BigInteger(KEY_BITLENGTH, random).toString(32);
		persistPrivateKey(skey);
	}

	native public String encrypt(String key, String plaintext, int plaintextBits, int ciphertextBits);
	native public String decrypt(String key, String plaintext, int plaintextBits, int ciphertextBits);

	@Override
	public byte[] plaintextToByteArray(Object plaintext) {
	    return CommonUtils.objectToNumericByteArray(plaintext);
	}

	@Override
	public byte[] encrypt(byte[] plaintext) {
	    BigInteger plaintextBI = new BigInteger(plaintext);
	    return encrypt(plaintextBI).toByteArray();
	}

	public BigInteger encrypt(BigInteger plaintextBI) {
	    // limit is 2^63, so -2^63 maps to 0 and 2^63-1 maps to 2^64-1, keeping every shifted value
	    // inside 64 unsigned bits without changing order; for example, -5 becomes 2^63-5.
	    BigInteger limit = (new BigInteger("2")).pow(64).divide(new BigInteger("2"));
	    if(plaintextBI.compareTo(limit.negate()) < 0) {
	    	throw new PheStormException("Plaintext " + plaintextBI.toString() + " is less than the smallest value allowed " + limit.negate().toString());
	    } else if(plaintextBI.compareTo(limit.subtract(BigInteger.ONE)) > 0) {
	    	throw new PheStormException("Plaintext " + plaintextBI.toString() + " is greater than the largest value allowed " + limit.subtract(BigInteger.ONE).toString());
	    }
	    plaintextBI = plaintextBI.add(limit);
	    String plaintextStr = plaintextBI.toString();
	    // The literals 64 and 96 match PLAINTEXT_BITS and CIPHERTEXT_BITS, and decrypt must pass
	    // the same pair.
	    String ciphertextStr = this.encrypt((String)privateKey, plaintextStr, 64, 96);
	    return new BigInteger(ciphertextStr);
	}

	@Override
	public byte[] decrypt(byte[] ciphertext) {
	    BigInteger ciphertextBI = new BigInteger(ciphertext);
	    String ciphertextStr = ciphertextBI.toString();
	    String plaintextStr = this.decrypt((String)privateKey, ciphertextStr, 64, 96);
	    BigInteger plaintextBI = new BigInteger(plaintextStr);
	    // This undoes the shift from encrypt; the plaintext string returned by the native call is
	    // not range-checked.
	    BigInteger limit = (new BigInteger("2")).pow(64).divide(new BigInteger("2"));
	    plaintextBI = plaintextBI.subtract(limit);
	    return plaintextBI.toByteArray();
	}
	
	@Override
	public String byteArrayToString(byte[] plaintextBA) {
		return new BigInteger(plaintextBA).toString();
	}
	
	@Override
	public byte[] evaluate(byte[] ciphertextA, byte[] ciphertextB) {
		throw new PheStormException("OPE scheme does not support this operation");
	}

	public static void main(String[] args) {
		OPEOld ope = new OPEOld("/tmp/OPE.sk");
		BigInteger plaintext = new BigInteger("2");
		byte[] ciphertext;

		// The i-th pass encrypts 2^i, so passes 1 to 62 succeed, and 2^63 exceeds 2^63-1 and
		// throws, ending the loop at i=63.
		for (int i = 1; i <= 64; i++) {
			ciphertext = null;

			try {
				ciphertext = ope.encrypt(plaintext.toByteArray());
			} catch (PheStormException e) {
				System.out.println("\nEXCEPTION: ");
				System.out.println(e.getMessage());
				break;
			}

			System.out.println(String.format("%3s: %3s -> %12s -> %3s", i, plaintext,
			    new BigInteger(ciphertext),
			    new BigInteger(ope.decrypt(ciphertext))));
			plaintext = plaintext.multiply(BigInteger.valueOf(2));
		}
		
		plaintext = new BigInteger("-2");
		// -2^63 equals the lower limit and is accepted, so this loop runs through i=63 and throws
		// only at -2^64.
		for (int i = 1; i <= 64; i++) {
			ciphertext = null;

			try {
				ciphertext = ope.encrypt(plaintext.toByteArray());
			} catch (PheStormException e) {
				System.out.println("\nEXCEPTION: ");
				System.out.println(e.getMessage());
				break;
			}

			System.out.println(String.format("%3s: %3s -> %12s -> %3s", i, plaintext,
			    new BigInteger(ciphertext),
			    new BigInteger(ope.decrypt(ciphertext))));
			plaintext = plaintext.multiply(BigInteger.valueOf(2));
		}

		System.out.println();
		// Equal ciphertexts for the same plaintext show that the native encrypt gives the same
		// output on repeated calls.
		byte[] ciphertext1 = ope.encrypt(new BigInteger("2").toByteArray());
		byte[] ciphertext2 = ope.encrypt(new BigInteger("2").toByteArray());
		if (new BigInteger(ciphertext1).equals(new BigInteger(ciphertext2)))
			System.out.println("This scheme is DETERMINISTIC");
		else
			System.out.println("This scheme is NOT DETERMINISTIC");
	}

}
