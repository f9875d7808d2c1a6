/*
 * Holds a byte array that a shared DET scheme encrypts or decrypts into a new instance, leaving
 * the original unchanged. Equality and hashing go by byte contents, which is what lets the
 * trackers and toll bolts use ciphertexts as HashMap keys.
 */
package edu.gallavan.cs.type;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.enc.HomomorphicScheme;
import edu.gallavan.cs.enc.SecureField;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * A deterministically encrypted value: equal plaintexts give equal ciphertexts, so it can be
 * compared, used as a map key and grouped on.
 */
public class DET implements SecureField {
	private static final long serialVersionUID = 1L;

	byte[] data = null;

	/**
	 * One static scheme serves every instance. Static fields are not serialized, so each JVM
	 * builds its own scheme when the class loads.
	 */
	private static transient HomomorphicScheme encScheme = HomomorphicScheme
			.getScheme(Constants.HomomorphicProperty.DET, 1);

	public DET() {

	}

	public DET(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public DET encrypt() {
		return new DET(encScheme.encrypt(data));
	}

	public DET decrypt() {
		return new DET(encScheme.decrypt(data));
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(data);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		// Two instances with null data are equal, and a subclass instance never equals a DET.
		return Arrays.equals(data, ((DET) obj).data);
	}

	@Override
	public String toString() {
		return "DET [data=" + Arrays.toString(data) + "]";
	}

	@Override
	public void debug() {
		// Reads the plaintext as a signed big-endian number, matching how BigInteger.toByteArray
		// encodes numbers elsewhere.
		System.out.println(new BigInteger(decrypt().getData()));
	}
}
