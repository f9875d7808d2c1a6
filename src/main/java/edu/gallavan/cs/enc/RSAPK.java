/*
 * Holds an RSA public key as a serializable pair of modulus and public exponent.
 */
package edu.gallavan.cs.enc;

import java.io.Serializable;
import java.math.BigInteger;

class RSAPK implements Serializable {

    private static final long serialVersionUID = 2L;

    /** Modulus */
    final BigInteger n;

    /** Public exponent */
    final BigInteger e;

    RSAPK(BigInteger n, BigInteger e) {
        this.n = n;
        this.e = e;
    }
}
