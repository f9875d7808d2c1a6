/*
 * Immutable, serializable holder of a Paillier public key. The caller supplies nsquared instead of
 * having it derived from n, so the two values must agree.
 */
package edu.gallavan.cs.enc;

import java.io.Serializable;
import java.math.BigInteger;

class PaillierPK implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Modulus */
    final BigInteger n;

    /** Modulus squared */
    final BigInteger nsquared;

    /** Generator */
    final BigInteger g;

    PaillierPK(BigInteger n, BigInteger nsquared, BigInteger g) {
        this.n = n;
        this.nsquared = nsquared;
        this.g = g;
    }
}
