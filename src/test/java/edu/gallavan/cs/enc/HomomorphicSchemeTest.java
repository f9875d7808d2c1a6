package edu.gallavan.cs.enc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.type.Additive;
import edu.gallavan.cs.type.DET;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Key reuse, deterministic equality and the homomorphic rules the topologies rest on. */
public class HomomorphicSchemeTest {

	@Test
	public void keysAreSharedAcrossCallsAndProcesses() {
		HomomorphicScheme det = HomomorphicScheme.getScheme(Constants.HomomorphicProperty.DET);
		assertSame(det, HomomorphicScheme.getScheme("AES", 1));
		// A new instance reads the key files, as another process does.
		AES fromFiles = new AES("/tmp/AES1.sk");
		assertArrayEquals(det.encrypt("x".getBytes()), fromFiles.encrypt("x".getBytes()));
		assertFalse(java.util.Arrays.equals(det.encrypt("x".getBytes()),
				HomomorphicScheme.getScheme("AES", 2).encrypt("x".getBytes())));
	}

	@Test
	public void detValuesAreEqualMapKeys() {
		DET a = new DET("nathan".getBytes()).encrypt();
		DET b = new DET("nathan".getBytes()).encrypt();
		assertEquals(a, b);
		assertNotEquals(a, new DET("mike".getBytes()).encrypt());
		Map<DET, Integer> sums = new HashMap<DET, Integer>();
		sums.put(a, 1);
		assertEquals(Integer.valueOf(1), sums.get(b));
		assertArrayEquals("nathan".getBytes(), b.decrypt().getData());
	}

	@Test
	public void paillierAddsUnderEncryption() {
		Additive sum = new Additive(BigInteger.valueOf(20)).encrypt()
				.add(new Additive(BigInteger.valueOf(22)).encrypt());
		assertEquals(42, sum.getPTValue());
	}

	@Test
	public void elGamalMultipliesUnderEncryption() {
		ElGamal elGamal = (ElGamal) HomomorphicScheme.getScheme("ElGamal", 1);
		byte[][] product = elGamal.evaluate(elGamal.encrypt(BigInteger.valueOf(6)),
				elGamal.encrypt(BigInteger.valueOf(7)));
		assertEquals(BigInteger.valueOf(42), elGamal.decrypt(product));
	}
}
