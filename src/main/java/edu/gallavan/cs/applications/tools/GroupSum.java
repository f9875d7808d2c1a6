/*
 * Contract for per-group BigInteger totals: add, copy totals or whole sum, print, list groups.
 */
package edu.gallavan.cs.applications.tools;

import java.math.BigInteger;
import java.util.Map;
import java.util.Set;

public interface GroupSum<T> {
	public void addToSum(T group, BigInteger value);
	public Map<T, BigInteger> copyGrpSum();
	public GroupSum<T> copy();
	public String debugSum();
	public Set<T> getKeys();
}
