package edu.gallavan.cs.enc;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.PheStormException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

/**
 * Base of every encryption scheme. Keys are read from their files, or generated and written
 * there, so that every process on the machine uses the same keys.
 */
public abstract class HomomorphicScheme {

	/** Randomness shared by the schemes. */
	protected static final SecureRandom RNG = new SecureRandom();

	/** One instance per scheme name and key id. */
	private static final Map<String, HomomorphicScheme> SCHEMES = new HashMap<String, HomomorphicScheme>();

	protected Object publicKey;
	protected Object privateKey;

	private final String publicKeyPath;
	private final String privateKeyPath;

	public HomomorphicScheme(String privateKeyPath) {
		this(null, privateKeyPath);
	}

	public HomomorphicScheme(String publicKeyPath, String privateKeyPath) {
		this.publicKeyPath = publicKeyPath;
		this.privateKeyPath = privateKeyPath;
		// The lock file keeps two processes from generating different keys at once.
		synchronized (HomomorphicScheme.class) {
			try (RandomAccessFile lockFile = new RandomAccessFile(privateKeyPath + ".lock", "rw");
					FileLock lock = lockFile.getChannel().lock()) {
				if (new File(privateKeyPath).exists()
						&& (publicKeyPath == null || new File(publicKeyPath).exists())) {
					privateKey = readObject(privateKeyPath);
					if (publicKeyPath != null)
						publicKey = readObject(publicKeyPath);
				} else {
					generateKeys();
				}
			} catch (IOException e) {
				throw new PheStormException("Unable to read the keys at " + privateKeyPath + ": " + e);
			}
		}
	}

	/**
	 * The scheme that Constants.SCHEME_NAMES names for the property, with key id 1.
	 */
	public static HomomorphicScheme getScheme(Constants.HomomorphicProperty property) {
		return getScheme(property, 1);
	}

	public static HomomorphicScheme getScheme(Constants.HomomorphicProperty property, int keyId) {
		return getScheme(Constants.SCHEME_NAMES.get(property), keyId);
	}

	public static HomomorphicScheme getScheme(String name) {
		return getScheme(name, 1);
	}

	/**
	 * The instance of the scheme class of that name with keys in /tmp/[name][keyId].sk and .pk.
	 * A Paillier built while Constants.USE_GMP is set is kept apart, as it has its GMP fields.
	 */
	public static synchronized HomomorphicScheme getScheme(String name, int keyId) {
		String id = name + keyId + (Constants.USE_GMP ? "GMP" : "");
		HomomorphicScheme scheme = SCHEMES.get(id);
		if (scheme == null) {
			String path = "/tmp/" + name + keyId;
			try {
				Class<?> c = Class.forName(HomomorphicScheme.class.getPackage().getName() + "." + name);
				try {
					scheme = (HomomorphicScheme) c.getConstructor(String.class, String.class)
							.newInstance(path + ".pk", path + ".sk");
				} catch (NoSuchMethodException e) {
					scheme = (HomomorphicScheme) c.getConstructor(String.class).newInstance(path + ".sk");
				}
			} catch (ReflectiveOperationException e) {
				Throwable cause = e.getCause() == null ? e : e.getCause();
				if (cause instanceof RuntimeException)
					throw (RuntimeException) cause;
				throw new PheStormException("No scheme " + name + ": " + cause);
			}
			SCHEMES.put(id, scheme);
		}
		return scheme;
	}

	protected abstract void generateKeys();

	public abstract byte[] plaintextToByteArray(Object plaintext);

	public abstract byte[] encrypt(byte[] plaintext);

	public abstract byte[] decrypt(byte[] ciphertext);

	public abstract String byteArrayToString(byte[] plaintextBA);

	public abstract byte[] evaluate(byte[] ciphertextA, byte[] ciphertextB);

	/** Keeps the secret key and writes it to the private key file. */
	protected void persistPrivateKey(Object privateKey) {
		this.privateKey = privateKey;
		writeObject(privateKeyPath, privateKey);
	}

	/** Keeps both keys and writes them to their files. */
	protected void persistKeys(Object publicKey, Object privateKey) {
		this.publicKey = publicKey;
		writeObject(publicKeyPath, publicKey);
		persistPrivateKey(privateKey);
	}

	protected String base64Encode(byte[] data) {
		return Base64.encodeBase64String(data);
	}

	protected byte[] base64Decode(String data) {
		return Base64.decodeBase64(data);
	}

	private static Object readObject(String path) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new PheStormException("Unable to read " + path + ": " + e);
		}
	}

	private static void writeObject(String path, Object o) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
			out.writeObject(o);
		} catch (IOException e) {
			throw new PheStormException("Unable to write " + path + ": " + e);
		}
	}
}
