/*
 * Wraps AES in ECB mode with PKCS5 padding as a deterministic scheme. One encrypt Cipher and one
 * decrypt Cipher are built in the constructor from the key held by the superclass, then reused by
 * every byte and string call. The byte calls take and return raw bytes. encryptStr and decryptStr
 * exchange UTF-8 plaintext for Base64 ciphertext, so a string from encryptStr must be decrypted
 * with decryptStr. Because ECB uses no IV, equal plaintexts under one key give equal ciphertexts.
 * Key generation persists a new key of the configured bit length, and evaluate always throws.
 */
package edu.gallavan.cs.enc;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.PheStormException;
import edu.gallavan.cs.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64;

/**
 * Java Wrapper for AES in ECB mode Deterministic scheme
 */

public class AES extends HomomorphicScheme {
	/**
	 * ECB with PKCS5 padding fills out to a whole 16-byte block and always adds at least one byte,
	 * so 15 input bytes give 16 output bytes and 16 give 32.
	 */
	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
	private static final int KEY_BITLENGTH = Constants.KEY_BITLENGTH.get("AES");
	Cipher cipherEncrypt = null;
	Cipher cipherDecrypt = null;

	public AES(String privateKeyPath) {
		super(privateKeyPath);
		try {
			// Both ciphers need privateKey to be set already by the superclass constructor. Each
			// is initialised once here and reused, since doFinal returns a Cipher to its
			// initialised state.
			cipherEncrypt = Cipher.getInstance(ALGORITHM,"SunJCE");
			cipherEncrypt.init(Cipher.ENCRYPT_MODE,(SecretKey) privateKey);
			cipherDecrypt = Cipher.getInstance(ALGORITHM,"SunJCE");
			cipherDecrypt.init(Cipher.DECRYPT_MODE, (SecretKey) privateKey);
		} catch (NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException
				| InvalidKeyException e) {
			throw new PheStormException("Unable to initialize AES cipher");
		}
	}

	@Override
	protected void generateKeys() {
       		// Get the key instance
        	KeyGenerator kgen = null;
		try {
			kgen = KeyGenerator.getInstance("AES");
		} catch (NoSuchAlgorithmException e) {			
			e.printStackTrace();
		}
        // Generate the secret key specs.
        kgen.init(KEY_BITLENGTH);
        SecretKey skeySpec = kgen.generateKey();
        persistPrivateKey(skeySpec);
	}

	@Override
	public byte[] plaintextToByteArray(Object plaintext) {
		return CommonUtils.objectToStringByteArray(plaintext);
	}

	@Override
	public byte[] encrypt(byte[] plaintext) {		
		if (plaintext == null)
			throw new PheStormException("Empty plaintext in AES encryption");		
		byte[] ciphertext = null;
		try {						
			// On a block-size or padding failure the stack trace is printed and null is returned
			// instead of an exception.
			ciphertext = cipherEncrypt.doFinal(plaintext);
		} catch (IllegalBlockSizeException | BadPaddingException e) {	
			e.printStackTrace(); 
		}
		return ciphertext;
	}
	
	/**
	 * Unlike encrypt, this returns Base64 text, and the null check throws before any cipher work.
	 */
	public String encryptStr(String plaintext) {		
		if (plaintext == null)
			throw new PheStormException("Empty plaintext in AES encryption");		
		byte[] ciphertext = null;
		try {						
			ciphertext = cipherEncrypt.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
		} catch (IllegalBlockSizeException | BadPaddingException e) {	
			e.printStackTrace(); 
		}
		// Base64 lets the binary ciphertext be stored as text; decryptStr undoes this step before
		// decrypting.
		String ctxtStr = Base64.encodeBase64String(ciphertext);
		return ctxtStr;
	}

	@Override
	public byte[] decrypt(byte[] ciphertext) {
		byte[] plaintext = null;
		if (ciphertext == null)
			throw new PheStormException("Empty cipher text for AES decryption");
		try {
			plaintext = cipherDecrypt.doFinal(ciphertext);
		} catch (IllegalBlockSizeException | BadPaddingException e) {			
			e.printStackTrace();
		}
		return plaintext;
	}
	
	public String decryptStr(String ciphertext) {
		//assuming ciphertext is base64 encoded
		if (ciphertext == null)
			throw new PheStormException("Empty cipher text for AES decryption");
		// The input is taken as Base64 and decoded before it goes through the reused decrypt
		// cipher.
		byte[] ctxtBA = Base64.decodeBase64(ciphertext);
		byte[] plaintext = null;
		try {
			plaintext = cipherDecrypt.doFinal(ctxtBA);
		} catch (IllegalBlockSizeException | BadPaddingException e) {			
			e.printStackTrace();
		}
		String plaintextStr=null;
		try {
			// Decodes with UTF-8 to match the encoding used in encryptStr.
			plaintextStr = new String(plaintext, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return plaintextStr;		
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
		throw new PheStormException("AES scheme is a deterministic "
				+ "scheme and there is nothing to evaluate.");
	}

	public static void main (String [] args) {
		String plaintext = "203.0.113.150";
		System.out.println("Plaintext: " + plaintext);
		AES hs = (AES) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.DET, 1);
		String ciphertext = hs.encryptStr(plaintext);
		System.out.println("Encrypted: " + ciphertext);
		System.out.println("Decrypted: " + hs.decryptStr(ciphertext));
		byte[] out;
		// Prints padded lengths: the 15-byte, 16-byte and 3-byte inputs give 16, 32 and 16 bytes.
		out = hs.encrypt("String you want".getBytes());
		System.out.println(out.length);
		out = hs.encrypt("String you want2".getBytes());
		System.out.println(out.length);
		out = hs.encrypt("nt2".getBytes());
		System.out.println(out.length);
		out = hs.encrypt("aalkjlkjlkjljljksdfsdfsdfsdfsdfoiuoiuoidfasdfkjljijlasldfjalsdfijalkjlsdkjfasdfoiajdsfalskdfjsnt2".getBytes());
		System.out.println(out.length);
		
	}

}
