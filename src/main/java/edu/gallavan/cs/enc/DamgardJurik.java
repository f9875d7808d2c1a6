package edu.gallavan.cs.enc;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.PheStormException;
import edu.gallavan.cs.util.CommonUtils;

import java.math.BigInteger;
import java.util.Vector;

/**
 * Java wrapper for Damgård-Jurik Cryptosystem, a generalization of the Paillier
 * cryptosystem wherein s can be arbitrary and the plaintext and ciphertext
 * groups are ZNs and ZNs+1 respectively. It is a probabilistic encryption
 * scheme due to the random number r. Homomorphic Scheme
 * 
 */
public class DamgardJurik extends HomomorphicScheme {

	static final int KEY_BITLENGTH = 
			Constants.KEY_BITLENGTH.get("DamgardJurik");
	private BigInteger pk = (BigInteger) publicKey;
	private BigInteger sk = (BigInteger) privateKey;

	public DamgardJurik(String publicKeyPath, String privateKeyPath) {
		super(publicKeyPath, privateKeyPath);		
	}

	@Override
	protected void generateKeys() {
		// Define some parameters
        int qLength = KEY_BITLENGTH / 2;
        int mindiffbits = KEY_BITLENGTH / 3;
  
        // Generate a probable prime p of the specified length
        BigInteger p = BigInteger.probablePrime((KEY_BITLENGTH - 1) / 2,RNG);
        BigInteger q = null, n = null;
  
        // Generate a prime q with the correct bit length (does not need to be strong prime here)
        while(true) {
        	// find a prime q which is at least mindiff bits apart from p
        	q = BigInteger.probablePrime(qLength, RNG);
        	if (q.subtract(p).abs().bitLength() < mindiffbits)
        		continue;
 
        	// now we have two primes, compute n
        	n = p.multiply(q);
        	if ( n.bitLength() == KEY_BITLENGTH) 
        		break;
        	// fix p to be the bigger one of the primes
        	p = p.max(q);
        }
            
        BigInteger pMinus1 = p.subtract(BigInteger.ONE);
        BigInteger qMinus1 = q.subtract(BigInteger.ONE);
        BigInteger gcdPMinus1QMinus1 = pMinus1.gcd(qMinus1);
        BigInteger t = (pMinus1.multiply(qMinus1)).divide(gcdPMinus1QMinus1);
        persistKeys(n, t);
	}

	protected BigInteger encryptBI(BigInteger plaintext) {
		// Compute ciphertext, c=(g^m mod N^(s+1))(r^N mod N^(s+1))
		// Message plaintext's bitlength should be less than n's bitlength
		int s = plaintext.bitLength() / (pk.bitLength()-1) + 1 ;
		s = 1;
		BigInteger N = pk.pow(s);
		if (plaintext.compareTo(BigInteger.ZERO) < 0 || plaintext.compareTo(N) >= 0) // make sure 
					// m is in Zn
			throw new PheStormException("Message too big for encryption");
		
		BigInteger Ntag = pk.pow(s+1);		
		BigInteger NtagMinus1 = Ntag.subtract(BigInteger.ONE);
		// Generate a random prime r with the bit length of N'-1
		BigInteger r = BigInteger.probablePrime(NtagMinus1.bitLength(), RNG);  
		if (r.compareTo(BigInteger.ZERO) < 0 && r.compareTo(NtagMinus1) <= 0)
			throw new PheStormException("r must be in Zq");
		BigInteger mult1 = pk.add(BigInteger.ONE).modPow(plaintext, Ntag);
		BigInteger mult2 = r.modPow(N, Ntag);
		BigInteger c = mult1.multiply(mult2).mod(Ntag); 
		return c;
	}
	
	public static BigInteger chineseRemainderTheorem( Vector<BigInteger> congruences, Vector<BigInteger> moduli) {
		BigInteger retval = BigInteger.ZERO;
		BigInteger all = BigInteger.ONE;	        

		for( int i = 0; i < moduli.size(); i++) all = all.multiply( moduli.elementAt( i));
		for( int i = 0; i < moduli.size(); i++) {
			BigInteger a = moduli.elementAt( i);
			BigInteger b = all.divide( a);
			BigInteger b_ = b.modInverse( a);
			BigInteger tmp = b.multiply( b_);
			tmp = tmp.multiply( congruences.elementAt( i));
			retval = retval.add( tmp);
		}
		return retval.mod( all);
	}
		
	private BigInteger generateD( BigInteger N, BigInteger t){                
	    Vector<BigInteger> congruences = new Vector<BigInteger>(); 
	    congruences.add( BigInteger.ONE);
	    congruences.add( BigInteger.ZERO);
	    Vector<BigInteger> moduli = new Vector<BigInteger>();
	    moduli.add( N);
	    moduli.add( t);
	    BigInteger d = chineseRemainderTheorem(congruences, moduli);
	    return d;
	} 

	public static BigInteger factorialBI(int n) {		
		BigInteger fact = BigInteger.ONE;
		for (int i = 1; i <= n; i++) 
			fact = fact.multiply(BigInteger.valueOf(i));
		return fact;
	}

	protected BigInteger decryptBI(BigInteger ciphertext) {

		int s = ciphertext.bitLength() / pk.bitLength();	
		s=1;
		BigInteger n = pk;				 
		BigInteger N = n.pow(s);
		BigInteger Ntag = n.pow(s+1);		 
		if (ciphertext.compareTo(BigInteger.ZERO) < 0 || ciphertext.compareTo(Ntag) >= 0) // make sure ciphertext
					// is in ZN'
			throw new PheStormException("The cipher is not in ZN'");
//		Extracting the content of C:
//		Calculate c^d (mod N^{s+1}) to obtain (1+N)^{m} (mod N^{s+1})
		
		BigInteger d = null;
		// generate d according to CRT: d = 1 mod N, d = 0 mod t
		d = generateD(N, sk);		
		BigInteger a = ciphertext.modPow(d, Ntag);  // c^d mod n^(s+1)

//		Recover m from the (s+1)MSBs of a
		BigInteger x = BigInteger.ZERO;
		
		for (int j = 1; j <= s; j++) {
			BigInteger t1 = a.mod(n.pow(j+1)).subtract(BigInteger.ONE).divide(n);
			BigInteger t2 = x;
			BigInteger nPowJ = n.pow(j);
			for (int k = 2; k <= j; k++) {
				x = x.subtract(BigInteger.ONE);
				t2 = t2.multiply(x).mod(nPowJ);
				BigInteger factorialK = factorialBI(k);
				BigInteger temp = t2.multiply(n.pow(k-1)).divide(factorialK);
				t1 = t1.subtract(temp).mod(nPowJ);
			}
			x = t1;
		}
		
		BigInteger message = x; 
		return message;

	}	
		
	protected BigInteger evaluateBI(BigInteger cipher1, BigInteger cipher2) {
		// Homomorphic addition of C1 and C2 is done by just multiplying C1 and C2.
		int s1 = 1;
		BigInteger n = pk;				 
		BigInteger Ntag = n.pow(s1+1);				

		return cipher1.multiply(cipher2).mod(Ntag);			
	}
	
	protected BigInteger evaluatePlaintext(BigInteger cipher, int plaintext){
		int s = 1;
		BigInteger n = pk;				 
		BigInteger Ntag = n.pow(s+1);	

		return cipher.modPow(new BigInteger(plaintext+""), Ntag);

	}

	public static void main(String[] args) {	
		DamgardJurik scheme = (DamgardJurik) HomomorphicScheme.getScheme(
				"DamgardJurik");
		BigInteger c1 = new BigInteger(scheme.encrypt(new BigInteger("53").toByteArray()));
		BigInteger c2 = new BigInteger(scheme.encrypt(new BigInteger("20").toByteArray()));
		System.out.println(c1);
		System.out.println(c2);
		System.out.println(new BigInteger(scheme.decrypt(c1.toByteArray())));
		System.out.println(new BigInteger(scheme.decrypt(c2.toByteArray())));
		System.out.println(new BigInteger(scheme.decrypt(scheme.evaluate(c1.toByteArray(), c2.toByteArray()))));
		System.out.println(new BigInteger(scheme.decrypt(scheme.evaluatePlaintext(c1, 3).toByteArray())));
		
	}

	@Override
	public byte[] plaintextToByteArray(Object plaintext) {
		return CommonUtils.objectToNumericByteArray(plaintext);
	}

	@Override
	public byte[] encrypt(byte[] plaintext) {
		return encryptBI(new BigInteger(plaintext)).toByteArray();
	}

	@Override
	public byte[] decrypt(byte[] ciphertext) {
		return decryptBI(new BigInteger(ciphertext)).toByteArray();
	}

	@Override
	public String byteArrayToString(byte[] plaintextBA) {
		return new BigInteger(plaintextBA).toString();
	}

	@Override
	public byte[] evaluate(byte[] ciphertextA, byte[] ciphertextB) {
		return evaluateBI(new BigInteger(ciphertextA), new BigInteger(ciphertextB)).toByteArray();
	}

}
