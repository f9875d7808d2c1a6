/*
 * Implements textbook RSA as a multiplicatively homomorphic scheme. Encryption is m^e mod n with
 * no randomness and decryption is c^d mod n. generateKeys stores (n, e) as the public key and d as
 * the private key through persistKeys. evaluate multiplies two ciphertexts and evaluate2 raises
 * one to a power, so the results decrypt to the product or power of the plaintexts modulo n.
 * decrypt reads large residues as negative numbers using DECRYPTION_THRESHOLD.
 */
package edu.gallavan.cs.enc;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.util.CommonUtils;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RSA extends HomomorphicScheme {
	
	private static final int KEY_BITLENGTH = Constants.KEY_BITLENGTH.get("RSA");
	
	private static final boolean ENABLE_DECRYPTION_THRESHOLD = true;
	/**
	 * Decrypted residues at or above 2^(KEY_BITLENGTH/2) are read as negative, so non-negative
	 * results must stay below it; e.g. with a KEY_BITLENGTH of 1024 the bound is 2^512.
	 */
	private static final BigInteger DECRYPTION_THRESHOLD = (new BigInteger("2")).pow(KEY_BITLENGTH/2);

	public RSA(String pkPath, String skPath) {
		super(pkPath, skPath);
	}

	@Override
	protected void generateKeys() {
		SecureRandom rng = new SecureRandom();
		
		// p and q each get the full KEY_BITLENGTH, so n has about 2·KEY_BITLENGTH bits.
		BigInteger p = BigInteger.probablePrime(KEY_BITLENGTH, rng);
		BigInteger q = BigInteger.probablePrime(KEY_BITLENGTH, rng);
		BigInteger n = p.multiply(q);
		BigInteger fn = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
		BigInteger e;
		// draw primes until e is not below fn and coprime to it
		for (e = BigInteger.probablePrime(2 * KEY_BITLENGTH, rng); fn.compareTo(e) > 0 || e.gcd(fn).compareTo(BigInteger.ONE) != 0; e = BigInteger.probablePrime(2 * KEY_BITLENGTH, rng)) {
               }
		// The gcd condition in the loop guarantees that d = e^-1 mod fn exists; modInverse would
		// throw ArithmeticException otherwise.
		BigInteger d = e.modInverse(fn);
		
		RSAPK publicKey = new RSAPK(n, e);
		persistKeys(publicKey, d);
	}
	
	@Override
	public byte[] plaintextToByteArray(Object plaintext) {
		return CommonUtils.objectToNumericByteArray(plaintext);
	}
	
	@Override
	public byte[] encrypt(byte[] plaintext) {
		RSAPK publicKey = (RSAPK) this.publicKey;
		// Negative plaintexts work because modPow reduces the base mod n first, so -3 encrypts
		// like n - 3 and decrypt maps it back to -3.
		BigInteger plaintextBI = new BigInteger(plaintext);
		BigInteger ciphertext = plaintextBI.modPow(publicKey.e, publicKey.n);
		return ciphertext.toByteArray();
	}
	
	public BigInteger encrypt(BigInteger plaintextBI) {
		RSAPK publicKey = (RSAPK) this.publicKey;
		BigInteger ciphertext = plaintextBI.modPow(publicKey.e, publicKey.n);
		return ciphertext;
	}
	
	@Override
	public byte[] decrypt(byte[] ctxt) {
		RSAPK publicKey = (RSAPK) this.publicKey;
		BigInteger privateKey = (BigInteger) this.privateKey;
		BigInteger ciphertext = new BigInteger(ctxt);
		BigInteger plaintext = ciphertext.modPow(privateKey, publicKey.n);
		// A residue at or above the threshold has n subtracted; e.g. n - 3 becomes -3.
		if (ENABLE_DECRYPTION_THRESHOLD) {
			if (plaintext.compareTo(DECRYPTION_THRESHOLD) >= 0) {		// if >= than threshold get -plaintext mod n (negative value)
				plaintext = plaintext.subtract(publicKey.n);
			}
		}
		return plaintext.toByteArray();
	}
	
	@Override
	public String byteArrayToString(byte[] plaintextBA) {
		return new BigInteger(plaintextBA).toString();
	}

	@Override
	public byte[] evaluate(byte[] ciphertextA, byte[] ciphertextB) {
		BigInteger ciphertextAbi = new BigInteger(ciphertextA);
		BigInteger ciphertextBbi = new BigInteger(ciphertextB);
		// The product is not reduced mod n; the modPow in decrypt reduces it, and (m1^e · m2^e)^d
		// ≡ m1·m2 mod n, e.g. 5 and 5 decrypt to 25.
		BigInteger ciphertext = ciphertextAbi.multiply(ciphertextBbi);
		return ciphertext.toByteArray();
	}
	
	public BigInteger evaluate(BigInteger ciphertextAbi, BigInteger ciphertextBbi) {
		BigInteger ciphertext = ciphertextAbi.multiply(ciphertextBbi);
		return ciphertext;
	}

	/**
	 * Raises c to pow without reduction, so the byte length grows roughly pow-fold; c^pow decrypts
	 * to m^pow mod n.
	 */
	public byte[] evaluate2(byte[] ciphertext, int pow) {
		BigInteger ciphertextBI = new BigInteger(ciphertext);
		return ciphertextBI.pow(pow).toByteArray();
	}

	public static void main(String[] args) {
		HomomorphicScheme mhe = HomomorphicScheme.getScheme(Constants.HomomorphicProperty.MHE, 1);
		BigInteger originalText = new BigInteger("5");
		byte[] ciphertext = mhe.encrypt(originalText.toByteArray());
		BigInteger plainText = new BigInteger(mhe.decrypt(ciphertext));
		System.out.println("Original Text: " + originalText);
		System.out.println("Encrypted Text: " + new BigInteger(ciphertext));
		System.out.println("Decrypted Text: " + plainText);
		
		System.out.println();
		
		// check if the scheme is deterministic
		byte[] ciphertext2 = mhe.encrypt(originalText.toByteArray());
		// encrypt has no random factor, so two encryptions of the same bytes are equal and this
		// branch is taken.
		if (new String(ciphertext).equals(new String(ciphertext2))) {
			System.out.println("This scheme is DETERMINISTIC");
		} else {
			System.out.println("This scheme is NOT DETERMINISTIC");
		}
		
		System.out.println();
		
		byte[] mult = mhe.evaluate(ciphertext, ciphertext);
		System.out.println("Encrypted Text: " + new BigInteger(mult));
		System.out.println("Decrypted Text: " + new BigInteger(mhe.decrypt(mult)));

		// Decrypts to 5^7 = 78125 as long as that stays below DECRYPTION_THRESHOLD; otherwise the
		// threshold turns it negative.
		byte[] pow = ((RSA) mhe).evaluate2(ciphertext, 7);
		System.out.println("Encrypted Text: " + new BigInteger(pow));
		System.out.println("Decrypted Text: " + new BigInteger(mhe.decrypt(pow)));
	}	

}
