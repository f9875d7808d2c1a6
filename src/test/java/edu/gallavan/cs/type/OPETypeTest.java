package edu.gallavan.cs.type;

import static org.junit.Assert.assertEquals;

import edu.gallavan.cs.Constants;

import java.math.BigInteger;

import org.junit.Test;

/** type.OPE runs through enc.OPE when Constants names it for the OPE property. */
public class OPETypeTest {

	@Test
	public void roundTripsThroughEncOPE() {
		String before = Constants.SCHEME_NAMES.put(Constants.HomomorphicProperty.OPE, "OPE");
		try {
			OPE encrypted = (OPE) new OPE(BigInteger.valueOf(-42)).encrypt();
			assertEquals(BigInteger.valueOf(-42), ((OPE) encrypted.decrypt()).data);
		} finally {
			Constants.SCHEME_NAMES.put(Constants.HomomorphicProperty.OPE, before);
		}
	}
}
