/*
 * Keeps, for each DET user id, a running Additive sum and a count of updates, plus a running sum
 * and count over all updates.
 */
package edu.gallavan.cs.hb;

import edu.gallavan.cs.type.Additive;
import edu.gallavan.cs.type.DET;

import java.math.BigInteger;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.storm.task.OutputCollector;

public class EncAllUserData {
	class UserEntry {
		Additive sum;
		Integer count;

		public UserEntry(Additive sum, int i) {
			this.sum = sum;
			this.count = i;
		}

	}

	/**
	 * Lookups depend on how DET defines equals and hashCode.
	 */
	private Map<DET, UserEntry> userData = new ConcurrentHashMap<>();
	private Additive summary;
	private OutputCollector collector;
	private int overallCount;

	public void put(String userId, BigInteger average) {

	}

	public UserEntry get(DET userId) {
		return userData.get(userId);
	}

	public void updateUserTotal(DET userId, Additive hb) {
		UserEntry total = userData.get(userId);

		if (total == null) {
			userData.put(userId, new UserEntry(hb, 1));
			summary = summary == null ? hb : summary.add(hb);
			overallCount++;
			return;
		}

		summary = summary.add(hb);
		overallCount++;

		// The sum is replaced by the result of add and the count rises by one, so count equals the
		// number of updates for this user.
		total.sum = total.sum.add(hb);
		total.count++;
		userData.put(userId, total);
	}

	public Additive getSummary() {
		return summary;
	}

}
