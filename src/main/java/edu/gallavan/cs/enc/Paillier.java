/*
 * Implements Paillier additively homomorphic encryption over java.math.BigInteger, with an
 * optional path through the GMP wrapper. generateKeys builds n, n^2, g = 2 and lambda and hands
 * them to persistKeys. The constructor casts the keys held by the superclass and precomputes u =
 * L(g^lambda mod n^2)^-1 mod n, where L(x) = (x - 1) / n. When Constants.USE_GMP is set, it also
 * copies the keys and u into GMP fields and scratch values. Encryption multiplies g^m by a fresh
 * r^n mod n^2 and decryption computes L(c^lambda mod n^2)·u mod n, while the evaluate methods
 * combine ciphertexts so plaintexts add, scale or negate modulo n; pack and unpack put several
 * longs into one plaintext so one ciphertext addition sums them slot by slot.
 */
package edu.gallavan.cs.enc;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.util.CommonUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.dfdeshom.math.GMP;

public class Paillier extends HomomorphicScheme {

	/**
	 * Looked up by scheme name; p and q each get half of it, so n has about KEY_BITLENGTH bits,
	 * and each randomizer draw uses this many bits.
	 */
	private static final int KEY_BITLENGTH = Constants.KEY_BITLENGTH.get("Paillier");

	private static final boolean ENABLE_DECRYPTION_THRESHOLD = false;
	private static final BigInteger DECRYPTION_THRESHOLD = (new BigInteger("2")).pow(KEY_BITLENGTH / 2);

	// Randomized points for efficient encryption
	private final int pregenmax = 1000; // number of pre-generated points
	/**
	 * Each entry is r^n mod n^2 for an independent random r of KEY_BITLENGTH bits, filled once in
	 * the constructor.
	 */
	private BigInteger[] multValR = new BigInteger[pregenmax];					// multValR is the pool of Precomputed values
	/**
	 * Inverse modulo n of L(g^lambda mod n^2); multiplying by it in decryption cancels the factor
	 * that g contributes, so no inversion is needed per call.
	 */
	private BigInteger u;									// u value, for fast decryption

	// The gmp section
	private GMP[] multValGMPR = new GMP[pregenmax];						// multValGMPR is the pool of Precomputed values,
	// converted to GMP type
	GMP pubKeyG = null;									// public key g, converted to GMP type
	/**
	 * All GMP fields stay null unless Constants.USE_GMP is true when the constructor runs, so
	 * encryptGMP and decryptGMP need an instance built with the flag set.
	 */
	GMP pubKeyNsquared = null;							// product of public key n times itself, converted to GMP type
	GMP pubKeyN = null;								// public key n,
	// converted to GMP type
	GMP encryptP = null;								// encryption internal value
	GMP encryptM = null;									// encryption internal value
	GMP privateKeyGMP = null;							// private key, converted to GMP type
	GMP gmpOne = null;									// constant 1 in GMP type
	GMP decryptU = null;									// precomputed u value
	/**
	 * decryptP, decryptS, decryptD and decryptMult hold the successive results of decryptGMP, and
	 * encryptP and encryptM do the same for encryptGMP; every call reuses them, so two calls on
	 * one instance at the same time would overwrite each other's intermediates.
	 */
	GMP decryptP = null;								// decryption internal value
	GMP decryptS = null;									// decryption internal value
	GMP decryptD = null;									// decryption internal value
	GMP decryptMult = null;
	private GMP evalMult = null;

	// Counter into the pool of precomputed random values
	private AtomicInteger rndcount = new AtomicInteger(0);

	// Source of the per-encryption random values
	private final SecureRandom random = new SecureRandom();

	/**
	 * The casts below require the superclass constructor to have set publicKey to a PaillierPK and
	 * privateKey to the BigInteger lambda; otherwise they throw ClassCastException.
	 */
	public Paillier(String publicKeyPath, String privateKeyPath) {
		super(publicKeyPath, privateKeyPath);

		PaillierPK publicKey = (PaillierPK) this.publicKey;

		if (Constants.USE_GMP)
		{
			String property = System.getProperty("java.library.path");
			System.out.println("current java lib path " + property );
		}

		// Generate random points for faster computation
		SecureRandom rnd = new SecureRandom();
		// Fills every one of the pregenmax slots with r^n mod n^2, where r is uniform over [0,
		// 2^KEY_BITLENGTH).
		for (int i = 0; i < multValR.length; i++){
			BigInteger r = new BigInteger(KEY_BITLENGTH, rnd);
			multValR[i] = r.modPow(publicKey.n, publicKey.nsquared);
			if (Constants.USE_GMP)
			{
				multValGMPR[i] = new GMP(multValR[i].toString());
			}
		}

		// Compute u value for fast decryption
		BigInteger privateKey = (BigInteger) this.privateKey;
		// u = (((g^lambda mod n^2) - 1) / n)^-1 mod n; modInverse throws ArithmeticException if
		// that value shares a factor with n, which the gcd check in generateKeys rules out.
		u = (publicKey.g.modPow(privateKey, publicKey.nsquared)).subtract(BigInteger.ONE).divide(publicKey.n).modInverse(publicKey.n);

		if (Constants.USE_GMP)
		{
			//Compute fast multiples of pubKey
			pubKeyG = new GMP(publicKey.g.toString());
			pubKeyNsquared = new GMP(publicKey.nsquared.toString());
			pubKeyN = new GMP(publicKey.n.toString());

			//Multiples and temporary variables for Encryption
			encryptP = new GMP();
			encryptM = new GMP();

			// Multiples of private key
			privateKeyGMP = new GMP(privateKey.toString());
			gmpOne = new GMP(1);

			// u value for decryption
			decryptU = new GMP(u.toString());

			// Multiples and temporary variables for Decryption
			decryptP = new GMP();
			decryptS = new GMP();
			decryptD = new GMP();
			decryptMult = new GMP();

			// Multiples and temporary variables for evalMult
			evalMult = new GMP();
		}
	}

	/**
	 * Draws two probable primes of KEY_BITLENGTH/2 bits each (e.g. 512-bit primes for a 1024-bit
	 * setting) and persists lambda as the private key.
	 */
	@Override
	protected void generateKeys() {
		SecureRandom rng = new SecureRandom();

		BigInteger p = BigInteger.probablePrime(KEY_BITLENGTH / 2, rng);
		BigInteger q = BigInteger.probablePrime(KEY_BITLENGTH / 2, rng);
		BigInteger n = p.multiply(q);
		BigInteger nsquared = n.multiply(n);

		BigInteger fn = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));

		// choose g in a careful manner ensuring that gcd( L( g^lambda, n^2 ), n) is 1.
		BigInteger g = new BigInteger("2");
		// lambda = phi(n) / gcd(p-1, q-1), which equals lcm(p-1, q-1); e.g. p=5, q=7 gives fn=24,
		// gcd(4,6)=2, lambda=12.
		BigInteger lambda = fn.divide(p.subtract(BigInteger.ONE).gcd(q.subtract(BigInteger.ONE)));

		// L(2^lambda mod n^2) must be coprime to n for the constructor's modInverse to succeed; on
		// failure the process exits rather than trying another g.
		if ((g.modPow(lambda, nsquared).subtract(BigInteger.ONE).divide(n).gcd(n)).intValue() != 1) {
			System.out.println("g is not good. Choose g again.");
			System.exit(1);
		}

		PaillierPK publicKey = new PaillierPK(n, nsquared, g);
		persistKeys(publicKey, lambda);
	}

	@Override
	public byte[] plaintextToByteArray(Object plaintext) {
		return CommonUtils.objectToNumericByteArray(plaintext);
	}

	/**
	 * The bytes are read as a big-endian two's-complement integer, so a leading byte with its high
	 * bit set gives a negative plaintext, which modPow turns into an inverse power of g mod n^2.
	 */
	@Override
	public byte[] encrypt(byte[] plaintext) {
		return encrypt(new BigInteger(plaintext)).toByteArray();
	}

	public BigInteger encrypt(BigInteger plaintext) {
		// casting is a must
		PaillierPK publicKey = (PaillierPK) this.publicKey;

		// ***** Fast encryption algorithm (BigInteger) *****
		// Lets replace r by r^n mod n^2
		BigInteger ciphertext;
		// c = g^m · r^n mod n^2; the random factor makes each call give a different ciphertext for
		// the same m, and r^n vanishes when decryption raises c to lambda.
		ciphertext = publicKey.g.modPow(plaintext, publicKey.nsquared).multiply(randomizer(publicKey)).mod(publicKey.nsquared);
		return ciphertext;
	}

	/**
	 * Redraws until r is nonzero and coprime to n, so that r^n is invertible mod n^2 and the
	 * ciphertext stays decryptable.
	 */
	private BigInteger randomizer(PaillierPK publicKey) {
		BigInteger r;
		do {
			r = new BigInteger(KEY_BITLENGTH, random);
		} while (r.signum() == 0 || !r.gcd(publicKey.n).equals(BigInteger.ONE));
		return r.modPow(publicKey.n, publicKey.nsquared);
	}

	/**
	 * Computes the same g^m · r^n mod n^2 as encrypt(BigInteger), but through the shared scratch
	 * fields encryptP and encryptM, writing the result into the caller's cipher object.
	 */
	public void encryptGMP(GMP plaintext, GMP cipher){
		// Fast encryption using GMP
		// ciphertext = g^plaintext * r^n mod n^2.

		// pick a new random value for this encryption
		// Since mult val is already r^n mod n^2 , so here we only need to add
		// value g^plaintext * r mod n2 instead of normal g^plaintext * r^n mod n2
		pubKeyG.modPow(plaintext, pubKeyNsquared, encryptP);
		// A fresh r^n mod n^2 from randomizer, passed into GMP as its decimal string.
		GMP rnd = new GMP(randomizer((PaillierPK) this.publicKey).toString());
		encryptP.multiply(rnd, encryptM);
		encryptM.mod(pubKeyNsquared, cipher);
	}

	/**
	 * Returns m in the range [0, n), so a negative plaintext comes back as n + m (e.g. -12 as n -
	 * 12), and results outside the range wrap modulo n.
	 */
	@Override
	public byte[] decrypt(byte[] ctxt) {
		// casting is a must
		PaillierPK publicKey = (PaillierPK) this.publicKey;
		BigInteger privateKey = (BigInteger) this.privateKey;
		BigInteger ciphertext = new BigInteger(ctxt);

		// Dividing (c^lambda mod n^2 - 1) by n is exact because c^lambda ≡ 1 + k·n mod n^2;
		// multiplying by u and reducing mod n leaves m.
		BigInteger plaintext = ((ciphertext.modPow(privateKey, publicKey.nsquared)).subtract(BigInteger.ONE).divide(publicKey.n).multiply(u)).mod(publicKey.n);

		return plaintext.toByteArray();
	}

	/**
	 * Same computation as decrypt(BigInteger), returning the BigInteger directly.
	 */
	public BigInteger fastDecrypt(BigInteger ciphertext){
		// Fast decryption using the precomputed u:
		// plaintext = L(ciphertext^lambda mod n^2) * u mod n
		PaillierPK publicKey = (PaillierPK) this.publicKey;
		BigInteger privateKey = (BigInteger) this.privateKey;
		BigInteger plaintext = (((ciphertext.modPow(privateKey, publicKey.nsquared)).subtract(BigInteger.ONE).divide(publicKey.n).multiply(u)).mod(publicKey.n));
		return plaintext;
	}



	/**
	 * Only pt.intValue() reaches the GMP encryption, so the plaintext is taken as its low 32 bits;
	 * e.g. 99999999 passes through unchanged.
	 */
	public BigInteger encryptUsingGMP(BigInteger pt) {
		GMP p = new GMP(pt.intValue());
		GMP e = new GMP();
		encryptGMP(p, e);

		// Sized to bitLength/8 + 1 bytes, e.g. 257 bytes for a 2048-bit ciphertext, and then read
		// as a big-endian BigInteger.
		byte output[] = new byte[e.bitLength()/8 + 1];
		e.toByteArray(output);
		BigInteger en = new BigInteger(output);

		return en;
	}

	/**
	 * Only pt.intValue() is returned, so a plaintext outside the int range comes back as its low
	 * 32 bits.
	 */
	public BigInteger decryptUsingGMP(BigInteger en) {
		GMP pt = new GMP();
		GMP e = new GMP();
		e.fromByteArray(en.toByteArray());
		decryptGMP(e, pt);
		return BigInteger.valueOf(pt.intValue());
	}

	public BigInteger decrypt(BigInteger ciphertext) {
		// casting is a must
		PaillierPK publicKey = (PaillierPK) this.publicKey;
		BigInteger privateKey = (BigInteger) this.privateKey;

		BigInteger plaintext = ((ciphertext.modPow(privateKey, publicKey.nsquared)).subtract(BigInteger.ONE).divide(publicKey.n).multiply(u)).mod(publicKey.n);

		return plaintext;
	}

	/**
	 * Runs the steps of decrypt one GMP call at a time: c^lambda mod n^2, minus 1, divided by n,
	 * times u, mod n. Each intermediate lands in a shared field and only the last one lands in pt.
	 */
	public void decryptGMP(GMP ctxt, GMP pt){
		ctxt.modPow(privateKeyGMP, pubKeyNsquared, decryptP);
		decryptP.subtract(gmpOne, decryptS);
		decryptS.divide(pubKeyN, decryptD);
		decryptD.multiply(decryptU, decryptMult);
		decryptMult.mod(pubKeyN, pt);
	}

	@Override
	public String byteArrayToString(byte[] plaintextBA) {
		return new BigInteger(plaintextBA).toString();
	}

	/**
	 * Multiplying ciphertexts mod n^2 adds their plaintexts mod n; e.g. encryptions of 25 and 25
	 * decrypt to 50.
	 */
	@Override
	public byte[] evaluate(byte[] ciphertextA, byte[] ciphertextB) {
		BigInteger ciphertextAbi = new BigInteger(ciphertextA);
		BigInteger ciphertextBbi = new BigInteger(ciphertextB);
		PaillierPK publicKey = (PaillierPK) this.publicKey;
		byte[] sum = ciphertextAbi.multiply(ciphertextBbi).mod(publicKey.nsquared).toByteArray();
		return sum;
	}

	/**
	 * c^k mod n^2 decrypts to k·m mod n; e.g. an encryption of 25 raised to 10 decrypts to 250. A
	 * negative power makes modPow invert c mod n^2 first.
	 */
	public byte[] evaluateMult(byte[] ciphertext, int power) {
		BigInteger ciphertextBI = new BigInteger(ciphertext);
		PaillierPK publicKey = (PaillierPK) this.publicKey;
		byte[] product = ciphertextBI.modPow(new BigInteger(""+power), publicKey.nsquared).toByteArray();
		return product;
	}

	public BigInteger evaluate(BigInteger ciphertextAbi, BigInteger ciphertextBbi) {
		PaillierPK publicKey = (PaillierPK) this.publicKey;
		BigInteger sum = ciphertextAbi.multiply(ciphertextBbi).mod(publicKey.nsquared);
		return sum;
	}

	/**
	 * Power -1 gives the inverse of c, which decrypts to n - m, the residue of -m.
	 */
	public byte[] evaluateNegate(byte[] ciphertext) {
		return evaluateMult(ciphertext, -1);
	}

	/**
	 * Adds the negated second ciphertext, so the result decrypts to (m1 - m2) mod n; e.g. 50 - 25
	 * gives 25 and 50 - 75 gives n - 25.
	 */
	public byte[] evaluateSubtract(byte[] ciphertext1, byte[] ciphertext2) {
		return evaluate(ciphertext1, evaluateNegate(ciphertext2));
	}

	// SIMD

	private static final int NUMBER_BITS = Long.bitCount(Long.MAX_VALUE) + 1;
	/**
	 * NUMBER_BITS is 64 (63 one bits in Long.MAX_VALUE plus the sign bit), and each packed slot
	 * adds 24 padding bits, for 88 bits or 11 bytes per slot.
	 */
	private static final int PADDING_BITS = 24;
	/**
	 * Integer division happens before Math.floor; e.g. a 1024-bit key gives 1024 / 88 = 11 slots.
	 */
	public static final int NUMBERS_PER_CTXT = (int) Math.floor(KEY_BITLENGTH / (NUMBER_BITS+PADDING_BITS));

	private byte[] concat(byte[] arr1, byte[] arr2) {
		byte[] r = new byte[arr1.length+arr2.length];
		System.arraycopy(arr1, 0, r, 0, arr1.length);
		System.arraycopy(arr2, 0, r, arr1.length, arr2.length);
		return r;
	}

	/**
	 * Produces exactly 8 big-endian bytes by sign-extending BigInteger's minimal encoding; e.g.
	 * 300 encodes as 01 2C and gains six 00 bytes in front, and -1 encodes as FF and gains seven
	 * FF bytes.
	 */
	private byte[] toByteArray(long number) {
		byte[] r = new byte[NUMBER_BITS/8];
		byte[] numberByteArray = new BigInteger(""+number).toByteArray();
		if (numberByteArray.length > r.length)
			throw new RuntimeException("number too big");
		byte neutral = 0;
		if (numberByteArray[0] < 0) neutral = -1;
		for (int i=0; i<r.length-numberByteArray.length; i++)
			r[i] = neutral;
		for (int i=0; i<numberByteArray.length; i++)
			r[i+(r.length-numberByteArray.length)] = numberByteArray[i];
		return r;
	}

	public byte[] pack(long[] numbers) {
		// The zero padding leaves room for carries when packed plaintexts are added, and the
		// leading zero byte keeps the packed value non-negative when encrypt reads it as a
		// BigInteger. An empty numbers array yields an empty array.
		byte[] padding = new byte[PADDING_BITS/8];
		if (numbers.length > NUMBERS_PER_CTXT)
			throw new RuntimeException("Too many numbers when packing.");
		byte[] packedByteArray = new byte[0];
		// Walks backwards and prepends each 11-byte slot, so numbers[0] ends up leftmost in the
		// most significant slot; e.g. two numbers give 22 bytes.
		for (int i=numbers.length-1; i>=0; i--) {
			// convert long to byte array, sign-extended to the full width
			byte[] numberByteArray = toByteArray(numbers[i]);
			// add padding
			byte[] numberWithPadding = concat(padding, numberByteArray);
			// concatenate with the previous ones
			packedByteArray = concat(numberWithPadding, packedByteArray);
		}
		return packedByteArray;
	}

	/**
	 * Cuts 11-byte chunks from the right end, because toByteArray after decryption drops leading
	 * zero bytes and only the leftmost chunk can come up short; e.g. 19 bytes split into [8,19)
	 * and [0,8).
	 */
	public BigInteger[] unpack(byte[] packedByteArray) {
		int totalBytes = (NUMBER_BITS + PADDING_BITS)/8;    // bytes per packed number, including padding
		List<BigInteger> numbersArrayList = new ArrayList<BigInteger>();
		for (int i=packedByteArray.length; i>0; i=(i-totalBytes>=0)?i-totalBytes:0) {   // loop interrupted when byte array is empty
			int fromIndex = (i-totalBytes >= 0) ? i-totalBytes : 0;                    // start index
			byte[] numberByteArray = Arrays.copyOfRange(packedByteArray, fromIndex, i);  // number with its padding
			// Each chunk keeps its padding and is read as two's complement, so a slot sum that
			// spilled into the padding shows up in this value.
			numbersArrayList.add(new BigInteger(numberByteArray));
		}
		// Reverse to convert from list to array
		BigInteger[] numbers = new BigInteger[numbersArrayList.size()];
		// Chunks were collected right to left, so this reversal restores the order given to pack.
		for (int i=numbersArrayList.size()-1; i>=0; i--) {
			numbers[i]=numbersArrayList.get(numbersArrayList.size()-i-1);
		}
		return numbers;
	}

	/**
	 * Times 10000 BigInteger encryptions of one KEY_BITLENGTH-bit prime under keys at fixed
	 * temporary-file paths, then prints elapsed milliseconds and the ciphertext lengths summed in
	 * bytes.
	 */
	public static void timeEncryptDecrypt() {
				SecureRandom rng = new SecureRandom();
		BigInteger plaintext = BigInteger.probablePrime(KEY_BITLENGTH, rng);
		Paillier paillier = new Paillier("/tmp/Paillier.pk", "/tmp/Paillier.sk");
		long sum=0;

		// BigInteger
		long time = System.nanoTime();
		int limit = 10000;
		for (int i=0; i<limit; i++) {
			byte[] ciphertext = paillier.encrypt(plaintext.toByteArray());
			sum += ciphertext.length;
		}
		long etime = System.nanoTime();
		double computationTime = (etime-time)/Math.pow(10,6);
		System.out.println("BigInteger Time " + computationTime + " bits " +  sum);

	}

	/**
	 * Casts the AHE scheme to Paillier for the extra operations, so it needs getScheme to return a
	 * Paillier.
	 */
	public static void main(String[] args) {
		HomomorphicScheme hs = HomomorphicScheme.getScheme(Constants.HomomorphicProperty.AHE);

		BigInteger plaintextPositive = new BigInteger("25");
		System.out.println("Positive Plaintext: " + plaintextPositive);
		System.out.println("Plaintext number of bytes: " + plaintextPositive.toByteArray().length);
		long start = System.nanoTime();

		// This fixed ciphertext, rather than an output of encrypt, is the first operand in the
		// later evaluate, evaluateMult and evaluateNegate checks.
		byte[] ciphertext = new BigInteger("2776374581357397931758304380914144550603772067980508799421276885952889242142425685065003579703586929815580072452173354994557272029025422598619998412771850192328417693604899452339642475836919244863294981811750548461033575059884512069521278538654149716343103268345386636968027655092498582049107498842936352196967605011028960937749475624627741717896198830624700307024157343377599129220116493994668452274462359381380554464505041318863799576677396760931558613435036575659155565766086683058561143859317273387017344522067523643006698581726075989775033236181555321834503909362574397098653946550527004344513604684047124656686").toByteArray();

		System.out.println("Encryption Time: " + (System.nanoTime() - start) + " nanoseconds");
		System.out.println("Ciphertext: " + hs.byteArrayToString(ciphertext));
		System.out.println("Ciphertext number of bytes: " + new BigInteger(ciphertext).toByteArray().length);

		start = System.nanoTime();
		System.out.println("Decrypted: " + hs.byteArrayToString(hs.decrypt(ciphertext)));
		System.out.println("Decryption Time: " + (System.nanoTime() - start) + " nanoseconds");

		System.out.println();
		System.out.println("*************************************************");
		System.out.println();

		BigInteger plaintextNegative = new BigInteger("-12");
		System.out.println("Negative Plaintext: " + plaintextNegative);
		start = System.nanoTime();
		byte[] ciphertextNegative = hs.encrypt(hs.plaintextToByteArray(plaintextNegative));
		System.out.println("Ciphertext: " + hs.byteArrayToString(ciphertextNegative));
		System.out.println("Decrypted: " + hs.byteArrayToString(hs.decrypt(ciphertextNegative)));

		System.out.println();
		System.out.println("*************************************************");
		System.out.println();

		// check if the scheme is deterministic
		byte[] ciphertext2 = hs.encrypt(hs.plaintextToByteArray(plaintextPositive));
		// A fresh randomizer per encryption means two fresh ciphertexts of 25 should differ.
		if (new BigInteger(hs.encrypt(hs.plaintextToByteArray(plaintextPositive))).equals(new BigInteger(ciphertext2))) {
			System.out.println("This scheme is DETERMINISTIC");
		} else {
			System.out.println("This scheme is NOT DETERMINISTIC");
		}

		System.out.println();
		System.out.println("*************************************************");
		System.out.println();

		start = System.nanoTime();
		byte[] evaluated = hs.evaluate(ciphertext, ciphertext2);
		System.out.println("Additive Evaluation Time: " + (System.nanoTime() - start) + " nanoseconds");
		System.out.println("plaintext1 + plaintext2: " + plaintextPositive.add(plaintextPositive));
		System.out.println("ciphertext1 + ciphertext2: " + hs.byteArrayToString(evaluated));
		System.out.println("Decrypted: " + hs.byteArrayToString(hs.decrypt(evaluated)));

		System.out.println();
		System.out.println("*************************************************");
		System.out.println();

		start = System.nanoTime();
		evaluated = ((Paillier) hs).evaluateMult(ciphertext, 10);
		System.out.println("Multiplicative Evaluation Time: " + (System.nanoTime() - start) + " nanoseconds");
		System.out.println("plaintext1 * 10: " + plaintextPositive.multiply(new BigInteger("10")));
		System.out.println("ciphertext1 * 10: " + hs.byteArrayToString(evaluated));
		System.out.println("Decrypted: " + hs.byteArrayToString(hs.decrypt(evaluated)));

		System.out.println();
		System.out.println("*************************************************");
		System.out.println();

		start = System.nanoTime();
		evaluated = ((Paillier) hs).evaluateNegate(ciphertext);
		System.out.println("Negation Evaluation Time: " + (System.nanoTime() - start) + " nanoseconds");
		System.out.println("plaintext1 * -1: " + plaintextPositive.multiply(new BigInteger("-1")));
		System.out.println("ciphertext1 * -1: " + hs.byteArrayToString(evaluated));
		System.out.println("Decrypted: " + hs.byteArrayToString(hs.decrypt(evaluated)));


		System.out.println();
		System.out.println("*************************************************");
		System.out.println();

		// test subtraction
		int p1 = 50;
		int p2 = 25;
		int p3 = 75;
		byte[] c1 = hs.encrypt((new BigInteger(""+p1)).toByteArray());
		byte[] c2 = hs.encrypt((new BigInteger(""+p2)).toByteArray());
		byte[] c3 = hs.encrypt((new BigInteger(""+p3)).toByteArray());
		start = System.nanoTime();
		evaluated = ((Paillier) hs).evaluateSubtract(c1, c2);
		System.out.println("Subtraction Evaluation Time: " + (System.nanoTime() - start) + " nanoseconds");
		System.out.println("plaintext: " + p1 + " - " + p2 + " = " + (p1-p2));
		System.out.println("ciphertext: " + hs.byteArrayToString(evaluated));
		System.out.println("Decrypted: " + hs.byteArrayToString(hs.decrypt(evaluated)));

		System.out.println("\nTest 2:");
		evaluated = ((Paillier) hs).evaluateSubtract(c1, c3);
		System.out.println("plaintext: " + p1 + " - " + p3 + " = " + (p1-p3));
		System.out.println("ciphertext: " + hs.byteArrayToString(evaluated));
		System.out.println("Decrypted: " + hs.byteArrayToString(hs.decrypt(evaluated)));



		// Check encryption and decryption with GMP

		System.out.println("BigIntegerGMPTests");
		// The GMP fields are set only in the constructor while USE_GMP is true, so the flag is
		// raised before getScheme and lowered again after the GMP checks.
		Constants.USE_GMP = true;
		HomomorphicScheme hsgmp = HomomorphicScheme.getScheme(Constants.HomomorphicProperty.AHE);

		BigInteger pp = new BigInteger("99999999");
		BigInteger enc = ((Paillier) hsgmp).encryptUsingGMP(pp);
		// The GMP ciphertext is decrypted here by the BigInteger path; both paths compute the same
		// formula.
		BigInteger ppdecrypted = ((Paillier) hsgmp).decrypt(enc);
		System.out.println("std decrypt" + ppdecrypted.intValue());

		BigInteger enc3 = ((Paillier) hsgmp).decryptUsingGMP(enc);

		System.out.println("enc decrypt" + enc3.intValue());

		Constants.USE_GMP = false;

		// test packing
		Paillier plr = (Paillier) hs;
		// Eleven numbers, which pack accepts only when NUMBERS_PER_CTXT is at least 11. Adding the
		// two encryptions sums slot by slot, so each unpacked value is double its input (e.g. 100
		// becomes 200), provided the packed sum stays below n.
		byte[] packed = plr.pack(new long[]{100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100});
		byte[] encpacked = plr.encrypt(packed);
		byte[] packed2 = plr.pack(new long[]{100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100});
		byte[] encpacked2 = plr.encrypt(packed2);
		byte[] result = plr.evaluate(encpacked, encpacked2);
		byte[] plain = plr.decrypt(result);
		BigInteger[] resultplain = plr.unpack(plain);
		System.out.println(Arrays.toString(resultplain));

	}

}
