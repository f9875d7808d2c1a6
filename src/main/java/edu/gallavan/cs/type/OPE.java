/*
 * Wraps one BigInteger as a SecureField whose encrypt and decrypt each return a new instance,
 * using a static order-preserving scheme fetched when the class loads.
 */
package edu.gallavan.cs.type;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.enc.HomomorphicScheme;
import edu.gallavan.cs.enc.SecureField;

import java.math.BigInteger;

public class OPE implements SecureField{
	BigInteger data=null;
	private static edu.gallavan.cs.enc.OPE encScheme=
			(edu.gallavan.cs.enc.OPE) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.OPE, 1);

	public OPE() {
		
	}
	
	public OPE(BigInteger data) {
		this.data=data;
	}
	
	public SecureField encrypt() {
		return new OPE(encScheme.encryptBI(data));
	}
	
	public SecureField decrypt() {
		return new OPE(encScheme.decryptBI(data));
	}
	
	@Override
	public void debug() {
		// Assumes data holds a ciphertext; intValue keeps only the low 32 bits of the decrypted
		// value.
		System.out.println(encScheme.decryptBI(data).intValue());		
	}
}
