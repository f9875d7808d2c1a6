package edu.gallavan.cs.enc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

public class RSANoPad {

	public static final String ALGORITHM_KEY = "RSA";
	public static final String ALGORITHM = "RSA/ECB/NOPADDING";
	public static final String PRIVATE_KEY_FILE = "/tmp/rsa.pkey";
	public static final String PUBLIC_KEY_FILE = "/tmp/rsa.pub";

	/**
	 * Generate key which contains a pair of private and public key using 1024 bits. Store the set of keys in the
	 * PRIVATE_KEY_FILE and PUBLIC_KEY_FILE files.
	 * 
	 */
	public static void generateKey() {
		ObjectOutputStream oos1 = null;
		ObjectOutputStream oos2 = null;
		try {
			final KeyPairGenerator keyGen = KeyPairGenerator.getInstance(ALGORITHM_KEY);
			keyGen.initialize(1024);
			final KeyPair key = keyGen.generateKeyPair();

			File privateKeyFile = new File(PRIVATE_KEY_FILE);
			File publicKeyFile = new File(PUBLIC_KEY_FILE);

			// Create files to store public and private key
			if (privateKeyFile.getParentFile() != null) {
				privateKeyFile.getParentFile().mkdirs();
			}
			privateKeyFile.createNewFile();
			// Only the owner may read or write the private key.
			privateKeyFile.setReadable(false, false);
			privateKeyFile.setWritable(false, false);
			privateKeyFile.setReadable(true, true);
			privateKeyFile.setWritable(true, true);

			if (publicKeyFile.getParentFile() != null) {
				publicKeyFile.getParentFile().mkdirs();
			}
			publicKeyFile.createNewFile();

			// Saving the Public key in a file
			oos1 = new ObjectOutputStream(new FileOutputStream(publicKeyFile));
			oos1.writeObject(key.getPublic());

			// Saving the Private key in a file
			oos2 = new ObjectOutputStream(new FileOutputStream(privateKeyFile));
			oos2.writeObject(key.getPrivate());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Close the files
			if (oos1 != null) {
				try {
					oos1.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (oos2 != null) {
				try {
					oos2.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Check to see if the keys are present
	 * 
	 */
	public static boolean areKeysPresent() {

		File privateKey = new File(PRIVATE_KEY_FILE);
		File publicKey = new File(PUBLIC_KEY_FILE);

		if (privateKey.exists() && publicKey.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Encrypt the plain text using public key. Used with clients.
	 * 
	 */
	public static byte[] encrypt(byte[] ptText, PublicKey key) {
		byte[] cipherText = null;

		try {
			// get an RSA cipher object
			final Cipher cipher = Cipher.getInstance(ALGORITHM);

			// encrypt the plain text using the public key
			cipher.init(Cipher.ENCRYPT_MODE, key);
			cipherText = cipher.doFinal(ptText);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cipherText;
	}

	/**
	 * Decrypt text using private key
	 */
	public static byte[] decrypt(byte[] text, PrivateKey key) {
		byte[] decryptedText = null;
		try {
			// get an RSA cipher object
			final Cipher cipher = Cipher.getInstance(ALGORITHM);

			// decrypt the text using the private key
			cipher.init(Cipher.DECRYPT_MODE, key);
			decryptedText = cipher.doFinal(text);

		} catch (Exception ex) {
			ex.printStackTrace(System.out);
		}

		return decryptedText;
	}

	/***
	 * Encrypt the plain text using public key. Used with external.
	 */
	public static byte[] encExternal(byte[] pt) {

		if (!areKeysPresent()) {
			// Method generates a pair of keys using the RSA algorithm and stores it
			// in their respective files
			generateKey();
		}
		ObjectInputStream inputStream = null;
		try {
			// Encrypt the string using the public key
			inputStream = new ObjectInputStream(new FileInputStream(PUBLIC_KEY_FILE));
			final PublicKey publicKey = (PublicKey) inputStream.readObject();
			byte[] cipherText = encrypt(pt, publicKey);
			return cipherText;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/***
	 * decrypt the cipher text using private key. Used for external.
	 */
	public static byte[] decExternal(byte[] ct) {

		if (!areKeysPresent()) {

			System.out.println("Could not find RSA keys when attempting to decrypt.");
			System.exit(1);
		}

		ObjectInputStream inputStream = null;
		try {
			// Decrypt the cipher text using the private key
			inputStream = new ObjectInputStream(new FileInputStream(PRIVATE_KEY_FILE));
			final PrivateKey privateKey = (PrivateKey) inputStream.readObject();
			return decrypt(ct, privateKey);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void main(String[] args) {

		try {
			// Check if the pair of keys are present else generate those.
			if (!areKeysPresent()) {
				// Method generates a pair of keys using the RSA algorithm and stores
				// it
				// in their respective files
				generateKey();
			}

			final String originalText = "Text to be encrypted ";
			ObjectInputStream inputStream = null;

			// Encrypt the string using the public key
			inputStream = new ObjectInputStream(new FileInputStream(PUBLIC_KEY_FILE));
			final PublicKey publicKey = (PublicKey) inputStream.readObject();
			final byte[] cipherText = encrypt(originalText.getBytes("UTF-8"), publicKey);
			inputStream.close();

			// Decrypt the cipher text using the private key
			inputStream = new ObjectInputStream(new FileInputStream(PRIVATE_KEY_FILE));
			final PrivateKey privateKey = (PrivateKey) inputStream.readObject();
			final String plainText = new String(decrypt(cipherText, privateKey));
			inputStream.close();

			// Printing the Original, Encrypted and Decrypted Text
			System.out.println("Original Text: " + originalText);
			System.out.println("Encrypted Text: " + Base64.getEncoder().encodeToString(cipherText));
			System.out.println("Decrypted Text: " + plainText);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static byte[] decrypt(byte[] cipherText) {
		ObjectInputStream inputStream = null;
		try {
			// Decrypt the cipher text using the private key
			inputStream = new ObjectInputStream(new FileInputStream(PRIVATE_KEY_FILE));
			final PrivateKey privateKey = (PrivateKey) inputStream.readObject();
			return decrypt(cipherText, privateKey);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;

	}

}
