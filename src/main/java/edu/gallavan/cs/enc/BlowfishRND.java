/*
 * Wraps Blowfish in CBC mode with PKCS5 padding as a randomized scheme. encrypt creates a new
 * Cipher, takes the random IV it generates, and returns the IV and the ciphertext in one array.
 * decrypt reads the IV back from the front and decrypts the rest with the same key. Since every
 * call draws a new IV, repeated encryptions of one plaintext differ, which main reports as NOT
 * DETERMINISTIC. Errors are printed and become a null result, and evaluate always throws.
 */
package edu.gallavan.cs.enc;

import edu.gallavan.cs.PheStormException;
import edu.gallavan.cs.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Java Wrapper for the Blowfish block cipher in CBC mode. Randomized scheme
 * 
 * @see Blowfish, for deterministic scheme
 * 
 */
public class BlowfishRND extends HomomorphicScheme {
	private static final String ALGORITHM = "Blowfish/CBC/PKCS5Padding";	
	public BlowfishRND(String skPath) {
		super(skPath);		
	}

	@Override
	protected void generateKeys() {
        try {
            // Without an init call, the provider's default Blowfish key size applies.
            KeyGenerator kgen = KeyGenerator.getInstance("Blowfish");             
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
			Cipher cipher = Cipher.getInstance(ALGORITHM, "SunJCE");
			cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) privateKey);			
			// The random initialization vector (iv) of this encryption goes before its ciphertext
			byte[] iv = cipher.getIV();
			// For the 7-byte "abc1234" the array holds 8 IV bytes plus 8 padded ciphertext bytes,
			// 16 in all.
			ciphertext = Arrays.copyOf(iv, iv.length + cipher.getOutputSize(plaintext.length));
			// The output is written directly after the copied IV, so no second array copy is
			// needed.
			cipher.doFinal(plaintext, 0, plaintext.length, ciphertext, iv.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return ciphertext;
	}

	@Override
	public byte[] decrypt(byte[] ciphertext) {
		byte[] plaintext = null;
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM, "SunJCE");
			// Read the initialization vector from the start of the ciphertext
			IvParameterSpec iv = new IvParameterSpec(ciphertext, 0, cipher.getBlockSize());
			cipher.init(Cipher.DECRYPT_MODE, (SecretKey) privateKey, iv);
			// The offset and length skip the IV, so only the ciphertext that follows it is
			// decrypted.
			plaintext = cipher.doFinal(ciphertext, cipher.getBlockSize(), ciphertext.length - cipher.getBlockSize());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return plaintext;
	}

	@Override
	public String byteArrayToString(byte[] plaintextBA) {
		String plaintextStr=null;
		try {
			plaintextStr = new String(plaintextBA, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return plaintextStr;

	}

	@Override
	public byte[] evaluate(byte[] ciphertextA, byte[] ciphertextB) {
		throw new PheStormException(
				"BlowfishRND is a random scheme and there is nothing to evaluate.");		
	}
	
	public static void main(String[] args) {
		String plaintext = "abc1234";
		System.out.println("Plaintext: " + plaintext);
		BlowfishRND bfrnd = new BlowfishRND("/tmp/BlowfishRND.sk");	
		byte[] ciphertext = bfrnd.encrypt(plaintext.getBytes());
		System.out.println("Encrypted: " + new String(ciphertext));
		System.out.println("Decrypted: " + new String(bfrnd.decrypt(ciphertext)));
		System.out.println();
		byte[] ciphertext2 = bfrnd.encrypt(plaintext.getBytes());
		// The two ciphertexts are compared as strings built from their bytes.
		if (new String(ciphertext).equals(new String(ciphertext2)))
			System.out.println("This scheme is DETERMINISTIC");
		else System.out.println("This scheme is NOT DETERMINISTIC");
	}

}
