package edu.gallavan.cs.enc;

import edu.gallavan.cs.type.DET;

import java.math.BigInteger;

/** Holder class for constant encryptions.
 *
 */
public class EncConstants {

    /** Encryption of "true" using the DET scheme. */
    public static final DET TRUE = (DET)new DET("true".getBytes()).encrypt();

    /** Encryption of "0" using the DET scheme. */
    public static final DET ZERO = (DET)new DET(BigInteger.valueOf(0).toByteArray()).encrypt();

    /** Encryption of "7" using the DET scheme. */
    public static final DET SEVEN = (DET)new DET(BigInteger.valueOf(7).toByteArray()).encrypt();

    /** Unencrypted DET value of "0" used as nil. */
    public static final DET NIL = new DET("0".getBytes());
}
