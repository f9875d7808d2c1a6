/*
 * Encrypts, decrypts and multiplies plaintexts as two-part ElGamal ciphertexts. The
 * HomomorphicScheme constructor loads the keys, or calls generateKeys only when the key files are
 * missing. The pair methods then read the BigInteger array public key and the BigInteger secret by
 * position. The single-array methods inherited from the base class all throw, so callers must use
 * the byte[][] forms.
 */
package edu.gallavan.cs.enc;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.PheStormException;
import edu.gallavan.cs.util.CommonUtils;

import java.math.BigInteger;

/**
 * ElGamal multiplicative scheme. A ciphertext is the pair (g^r, m*h^r) mod p, and the
 * component-wise product of two ciphertexts decrypts to the product of their plaintexts mod p.
 * The public key is {p, g, h = g^x}, the private key x.
 */
public class ElGamal extends HomomorphicScheme {

	private static final int KEY_BITLENGTH = Constants.KEY_BITLENGTH.get("ElGamal");

	public ElGamal(String publicKeyPath, String privateKeyPath) {
		super(publicKeyPath, privateKeyPath);
	}

	@Override
	protected void generateKeys() {
		BigInteger p = BigInteger.probablePrime(KEY_BITLENGTH, RNG);
		// Reducing mod p-2 and adding two puts g in [2, p-1], so g is never 0 or 1.
		BigInteger g = new BigInteger(KEY_BITLENGTH - 1, RNG).mod(p.subtract(BigInteger.TWO)).add(BigInteger.TWO);
		BigInteger x = new BigInteger(KEY_BITLENGTH - 1, RNG);
		// Position matters: index 0 is p, 1 is g and 2 is h. Encrypt, decrypt and evaluate read
		// them by index.
		persistKeys(new BigInteger[] { p, g, g.modPow(x, p) }, x);
	}

	public byte[][] encrypt(BigInteger plaintext) {
		BigInteger[] pk = (BigInteger[]) publicKey;
		// A fresh r on each call makes equal plaintexts encrypt differently. A plaintext of p or
		// more comes back from decrypt reduced mod p.
		BigInteger r = new BigInteger(KEY_BITLENGTH - 1, RNG);
		return new byte[][] { pk[1].modPow(r, pk[0]).toByteArray(),
				plaintext.multiply(pk[2].modPow(r, pk[0])).mod(pk[0]).toByteArray() };
	}

	public BigInteger decrypt(byte[][] ciphertext) {
		BigInteger p = ((BigInteger[]) publicKey)[0];
		// s = (g^r)^x = h^r, the mask applied at encryption. Multiplying by its inverse mod p
		// strips it off and leaves m.
		BigInteger s = new BigInteger(ciphertext[0]).modPow((BigInteger) privateKey, p);
		return new BigInteger(ciphertext[1]).multiply(s.modInverse(p)).mod(p);
	}

	/**
	 * The component-wise product is (g^(r1+r2), m1*m2*h^(r1+r2)), so it decrypts to m1*m2 mod p.
	 * For example, ciphertexts of 3 and 5 give 15.
	 */
	public byte[][] evaluate(byte[][] ciphertextA, byte[][] ciphertextB) {
		BigInteger p = ((BigInteger[]) publicKey)[0];
		return new byte[][] {
				new BigInteger(ciphertextA[0]).multiply(new BigInteger(ciphertextB[0])).mod(p).toByteArray(),
				new BigInteger(ciphertextA[1]).multiply(new BigInteger(ciphertextB[1])).mod(p).toByteArray() };
	}

	@Override
	public byte[] plaintextToByteArray(Object plaintext) {
		return CommonUtils.objectToNumericByteArray(plaintext);
	}

	@Override
	public byte[] encrypt(byte[] plaintext) {
		throw new PheStormException("ElGamal ciphertexts are pairs: use encrypt(BigInteger)");
	}

	@Override
	public byte[] decrypt(byte[] ciphertext) {
		throw new PheStormException("ElGamal ciphertexts are pairs: use decrypt(byte[][])");
	}

	@Override
	public String byteArrayToString(byte[] plaintextBA) {
		return new BigInteger(plaintextBA).toString();
	}

	@Override
	public byte[] evaluate(byte[] ciphertextA, byte[] ciphertextB) {
		throw new PheStormException("ElGamal ciphertexts are pairs: use evaluate(byte[][], byte[][])");
	}
}
