/*
 * Keeps a running total per group as Paillier ciphertexts under one key id. addToSum looks up the
 * group's ciphertext, starting from an encryption of zero when the group is new. It then stores
 * the result of the scheme's evaluate on that ciphertext and the incoming value. The scheme is
 * fetched from HomomorphicScheme by key id, so copies and deserialized instances rebuild it from
 * keyId alone.
 */
package edu.gallavan.cs.applications.tools;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.enc.HomomorphicScheme;
import edu.gallavan.cs.enc.Paillier;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class 
EncGroupSum<T> implements Serializable, GroupSum<T>
{
	private static final long 
	serialVersionUID = -1549827195410578903L;
	private static final int DEFAULT_SUM = 0;

	/**
	 * Transient, so it is null after deserialization; addToSum then fetches the scheme for keyId
	 * again.
	 */
	private transient Paillier scheme=null;
	private Map<T, BigInteger> groupSum=null;
	/**
	 * The only link to the key, and it survives serialization, so the transient scheme can be
	 * fetched again.
	 */
	private final int keyId;
	
	public 
	EncGroupSum(int id) 
	{
		keyId = id;
		scheme=(Paillier)HomomorphicScheme.getScheme
				(Constants.HomomorphicProperty
				.AHE, id);
		groupSum = new HashMap
				<T, BigInteger>();
	}
	
	public
	EncGroupSum(EncGroupSum<T> st) 
	{
		this(st.getKeyId());
		// Replaces the empty map made by this(...) with a copy of the source's totals.
		groupSum=st.copyGrpSum();
	}
	
	@Override
	public 
	void addToSum(T group, BigInteger value) 
	{
		BigInteger curValue = groupSum.get(group);
		if(scheme==null)
		{
			//The scheme of this sum's key id
			scheme = (Paillier)HomomorphicScheme.getScheme
					(Constants.HomomorphicProperty
							.AHE, keyId);
		}
		if(curValue==null)
		{
			//Default intially is 0. Encrypt
			curValue = scheme.encrypt(new BigInteger("0"));
		}
		BigInteger sum = scheme.evaluate(curValue, value);
		groupSum.put(group, sum);
	}
	
	public int 
	getKeyId() 
	{
		return keyId;
	}
	
	public Map<T, BigInteger> 
	copyGrpSum()
	{
		Map<T, BigInteger> grpMap = new
				HashMap<T, BigInteger>();
		for(Map.Entry<T, BigInteger> e : groupSum.entrySet()) 
		{
			T key = e.getKey();
			// Rebuilt from its decimal string, so the copy holds its own BigInteger objects while
			// the keys are shared.
			BigInteger value = new BigInteger
					(e.getValue().toString());
			grpMap.put(key, value);
		}
		return grpMap;
	}
	
	public EncGroupSum<T> 
	copy() 
	{
		return new EncGroupSum<T>(this);
	}
	
	public String debugSum() 
	{
		StringBuffer sb = new StringBuffer();
		for(Map.Entry<T, BigInteger> e : 
			groupSum.entrySet()) 
		{
			sb.append(scheme.decrypt
					(e.getValue())+",");
		}
		return sb.toString();
	}

	@Override
	public Set<T> getKeys() 
	{
		return groupSum.keySet();
	}
	
}
