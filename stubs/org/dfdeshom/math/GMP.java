package org.dfdeshom.math;

import java.math.BigInteger;

/**
 * Stand-in for the GMP Java binding (org.dfdeshom.math.GMP), which no registry serves. Only the
 * members that enc.Paillier calls, doing the arithmetic with BigInteger. As in the binding, each
 * operation writes its result into the last argument.
 */
public class GMP {
	private BigInteger value;

	public GMP() {
		value = BigInteger.ZERO;
	}

	public GMP(int value) {
		this.value = BigInteger.valueOf(value);
	}

	public GMP(String value) {
		this.value = new BigInteger(value);
	}

	public void modPow(GMP exponent, GMP modulus, GMP result) {
		result.value = value.modPow(exponent.value, modulus.value);
	}

	public void multiply(GMP other, GMP result) {
		result.value = value.multiply(other.value);
	}

	public void subtract(GMP other, GMP result) {
		result.value = value.subtract(other.value);
	}

	public void divide(GMP other, GMP result) {
		result.value = value.divide(other.value);
	}

	public void mod(GMP modulus, GMP result) {
		result.value = value.mod(modulus.value);
	}

	public int bitLength() {
		return value.bitLength();
	}

	public int intValue() {
		return value.intValue();
	}

	/** Writes the magnitude big-endian into the end of out, leaving the leading bytes zero. */
	public void toByteArray(byte[] out) {
		byte[] magnitude = value.abs().toByteArray();
		int skip = magnitude[0] == 0 ? 1 : 0;
		System.arraycopy(magnitude, skip, out, out.length - (magnitude.length - skip), magnitude.length - skip);
	}

	/** Reads a non-negative big-endian number. */
	public void fromByteArray(byte[] in) {
		value = new BigInteger(1, in);
	}
}
