/*
 * Wraps the Blowfish block cipher in ECB mode with PKCS5 padding as a deterministic scheme.
 * encrypt and decrypt each build and initialise a new Cipher from the superclass's privateKey and
 * run one doFinal. With no IV, the same plaintext under one key always gives the same ciphertext,
 * which main checks by comparing two encryptions byte by byte. Keys are generated at the bit
 * length set in Constants, and evaluate always throws.
 */
package edu.gallavan.cs.enc;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.PheStormException;
import edu.gallavan.cs.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.commons.lang.ArrayUtils;

/**
 * Java Wrapper for the Blowfish block cipher. Deterministic scheme
 * 
 * @see BlowfishRND, for randomized scheme
 * 
 */
public class Blowfish extends HomomorphicScheme {
	
	/**
	 * Blowfish has an 8-byte block, so PKCS5 padding turns the 7-byte "abc1234" into 8 bytes and
	 * an 8-byte input into 16.
	 */
	private static final String ALGORITHM = "Blowfish/ECB/PKCS5Padding";
	private static final int KEY_BITLENGTH = Constants.KEY_BITLENGTH.get("Blowfish");
	public Blowfish(String skPath) {
		super(skPath);	
	}

	@Override
	protected void generateKeys() { 
		try {
            KeyGenerator kgen = KeyGenerator.getInstance("Blowfish"); 
            kgen.init(KEY_BITLENGTH);   // keylength in bits
            SecretKey skeySpec = kgen.generateKey();            
            persistPrivateKey(skeySpec);
		} catch (NoSuchAlgorithmException e) {			
			e.printStackTrace();
		}
	}

	@Override
	public byte[] plaintextToByteArray(Object plaintext) {
		return CommonUtils.objectToStringByteArray(plaintext);
	}

	@Override
	public byte[] encrypt(byte[] plaintext) {
		byte[] ciphertext = null;
		try {
			// No provider is named here, so the platform's default provider for this
			// transformation is used.
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, (SecretKey)privateKey);
			// Any exception, such as a wrong key type or bad padding, is printed and null is
			// returned.
			ciphertext = cipher.doFinal(plaintext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ciphertext;
	}
	

	@Override
	public byte[] decrypt(byte[] ciphertext) {
		byte[] plaintext = null;
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, (SecretKey)privateKey);
			plaintext = cipher.doFinal(ciphertext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return plaintext;
	}

	@Override
	public String byteArrayToString(byte[] plaintextBA) {
		String plaintextStr=null;
		try {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run.
			plaintextStr = new String(plaintextBA, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return plaintextStr;

	}

	@Override
	public byte[] evaluate(byte[] ciphertextA, byte[] ciphertextB) {
		throw new PheStormException(
				"Blowfish is a deterministic scheme and there is nothing to evaluate.");
	}

	public static void main(String[] args) {
		String plaintext = "abc1234";
		System.out.println("Plaintext: " + plaintext);
		Blowfish bf = new Blowfish("/tmp/Blowfish.sk");	
		byte[] ciphertext = bf.encrypt(plaintext.getBytes());
		System.out.println("Encrypted: " + new String(ciphertext));
		System.out.println("Decrypted: " + new String(bf.decrypt(ciphertext)));
		System.out.println();
		byte[] ciphertext2 = bf.encrypt(plaintext.getBytes());
		// Compares the two arrays element by element rather than by reference.
		if (ArrayUtils.isEquals(ciphertext, ciphertext2))
			System.out.println("This scheme is DETERMINISTIC");
		else System.out.println("This scheme is NOT DETERMINISTIC");
	}
}
