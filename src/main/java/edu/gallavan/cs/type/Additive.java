/*
 * Wraps one BigInteger, either plaintext or Paillier ciphertext, as a SecureField supporting
 * encryption, decryption and homomorphic addition. All instances share one static Paillier scheme
 * chosen when the class loads. With Constants.USE_GMP set it is built from key files, otherwise it
 * is fetched from HomomorphicScheme. Each crypto method branches on the same flag to call the
 * matching GMP or plain operation.
 */
package edu.gallavan.cs.type;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.enc.HomomorphicScheme;
import edu.gallavan.cs.enc.Paillier;
import edu.gallavan.cs.enc.SecureField;

import java.math.BigInteger;

public class Additive implements SecureField {
	BigInteger data = null;

	/**
	 * These constants hold plaintext values and need encrypt before they are combined with
	 * ciphertexts.
	 */
	public static transient Additive PT_MINUSONE = new Additive(BigInteger
			.valueOf(-1));
	public static transient Additive PT_ZERO = new Additive(BigInteger
			.valueOf(0));
	public static transient Additive PT_ONE = new Additive(BigInteger
			.valueOf(1));

	private static transient Paillier encScheme = null;

	@Override
	public String toString() {
		return "Additive [data=" + data + "]";
	}

	public Additive() {

	}

	public Additive(BigInteger data) {
		this.data = data;
	}

	static {

		if (Constants.USE_GMP) {
			encScheme = new Paillier("/tmp/Paillier1.pk", "/tmp/Paillier1.sk");

		} else {
			encScheme = (Paillier) HomomorphicScheme
					.getScheme(Constants.HomomorphicProperty.AHE, 1);

		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		return result;
	}

	/**
	 * Equality and hashCode both depend only on data, so two wrappers of equal BigIntegers compare
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Additive other = (Additive) obj;
		if (data == null) {
			if (other.data != null)
				return false;
		} else if (!data.equals(other.data))
			return false;
		return true;
	}

	/*
	 * Homomorphic addition of two encrypted values
	 */
	public Additive add(Additive speed) {
		// Both operands must be ciphertexts under encScheme; the result stays encrypted and
		// decrypts to the sum of the two plaintexts.
		BigInteger sum = encScheme.evaluate(data, speed.getBigInt());
		return new Additive(sum);
	}

	public BigInteger getBigInt() {
		return data;
	}

	public Additive encrypt() {

		if (Constants.USE_GMP) {
			return new Additive(encScheme.encryptUsingGMP(data));
		} else {
			return new Additive(encScheme.encrypt(data));
		}
	}

	public Additive packAndEncrypt(long vals[]) {
		byte ret[] = encScheme.pack(vals);

		if (Constants.USE_GMP) {
			// In the GMP path the packed bytes are read as a signed big-endian integer before
			// encryption.
			BigInteger retMe = new BigInteger(ret);
			return new Additive(encScheme.encryptUsingGMP(retMe));
		} else {
			return new Additive(new BigInteger(encScheme.encrypt(ret)));
		}

	}

	public BigInteger[] decryptAndUnpack(){
		BigInteger temp;
		if (Constants.USE_GMP) {	
			temp =  encScheme.decryptUsingGMP(data);
		} else {
			 temp = encScheme.decrypt(data);
		}
		// The decrypted integer is turned back into bytes in minimal two's-complement form before
		// unpacking.
		BigInteger[] out = encScheme.unpack(temp.toByteArray());
		
		return out;
	}
	
	public Additive decrypt() {

		if (Constants.USE_GMP) {
			return new Additive(encScheme.decryptUsingGMP(data));
		} else {
			return new Additive(encScheme.decrypt(data));
		}

	}

	public long getPTValue() {
		Additive temp = this.decrypt();
		// longValue keeps only the low 64 bits, so plaintexts outside the long range wrap.
		return temp.getBigInt().longValue();
	}

	@Override
	public void debug() {
		System.out.println(this.getPTValue());
	}
}
