package edu.gallavan.cs;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings shared by the encryption schemes.
 */
public class Constants {

	/** The operation a scheme supports on ciphertexts. */
	public enum HomomorphicProperty {
		DET, AHE, MHE, OPE
	}

	/** Key length in bits per scheme name. */
	public static final Map<String, Integer> KEY_BITLENGTH = new HashMap<String, Integer>();

	/**
	 * The scheme that HomomorphicScheme.getScheme hands out for each property. Callers that need
	 * another scheme for a property (ElGamal for MHE, OPE for OPE) change the entry.
	 */
	public static final Map<HomomorphicProperty, String> SCHEME_NAMES = new EnumMap<HomomorphicProperty, String>(
			HomomorphicProperty.class);

	/** Whether Paillier is built with its GMP mirrors. */
	public static boolean USE_GMP = false;

	static {
		KEY_BITLENGTH.put("AES", 128);
		KEY_BITLENGTH.put("Blowfish", 128);
		KEY_BITLENGTH.put("Paillier", 1024);
		KEY_BITLENGTH.put("DamgardJurik", 1024);
		KEY_BITLENGTH.put("FNR", 128);
		KEY_BITLENGTH.put("OPE", 128);
		KEY_BITLENGTH.put("RSA", 512);
		KEY_BITLENGTH.put("ElGamal", 1024);

		SCHEME_NAMES.put(HomomorphicProperty.DET, "AES");
		SCHEME_NAMES.put(HomomorphicProperty.AHE, "Paillier");
		SCHEME_NAMES.put(HomomorphicProperty.MHE, "RSA");
		SCHEME_NAMES.put(HomomorphicProperty.OPE, "OPEOld");
	}
}
