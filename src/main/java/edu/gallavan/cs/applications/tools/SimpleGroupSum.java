/*
 * Plaintext counterpart of EncGroupSum: a HashMap from group to BigInteger total. addToSum adds
 * the value to the group's total, which starts at zero. Copies rebuild every total from its string
 * form.
 */
package edu.gallavan.cs.applications.tools;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class 
SimpleGroupSum<T> implements Serializable, GroupSum<T>
{
	private static final long 
	serialVersionUID = -1549827195410578903L;
	private Map<T, BigInteger> groupSum=null;
	public 
	SimpleGroupSum() 
	{
		groupSum = new HashMap
				<T, BigInteger>();
	}
	
	public
	SimpleGroupSum(SimpleGroupSum<T> st) 
	{
		// Deep copy of the totals; the keys are shared with the source.
		groupSum=st.copyGrpSum();
	}
	
	@Override
	public 
	void addToSum(T group, BigInteger value) 
	{
		BigInteger curValue = groupSum.get(group);
		if(curValue==null)
		{
			curValue = new BigInteger("0");
		}

		BigInteger sum = curValue.add(value);
		groupSum.put(group, sum);
	}
	
	public Map<T, BigInteger> 
	copyGrpSum()
	{
		Map<T, BigInteger> grpMap = new
				HashMap<T, BigInteger>();
		for(Map.Entry<T, BigInteger> e : groupSum.entrySet()) 
		{
			T key = e.getKey();
			BigInteger value = new BigInteger
					(e.getValue().toString());
			grpMap.put(key, value);
		}
		return grpMap;
	}
	
	public SimpleGroupSum<T> 
	copy() 
	{
		return new SimpleGroupSum<T>(this);
	}
	
	public String debugSum() 
	{
		StringBuffer sb = new StringBuffer();
		for(Map.Entry<T, BigInteger> e : 
			groupSum.entrySet()) 
		{
			// Keys must be Strings here; entries print as key:total, with each total cut to a long
			// by longValue.
			sb.append((String)e.getKey());
			sb.append(":");
			sb.append(e.getValue().longValue());
			sb.append(",");
		}
		return sb.toString();
	}

	@Override
	public Set<T> getKeys() 
	{
		// A live view of the map's keys, not a copy.
		return groupSum.keySet();
	}
	
}
