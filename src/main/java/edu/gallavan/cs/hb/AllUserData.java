/*
 * Keeps a running BigInteger total for each user id, plus one grand total over every value passed
 * to updateUserTotal.
 */
package edu.gallavan.cs.hb;

import java.math.BigInteger;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.storm.task.OutputCollector;

public class AllUserData {
    private Map<String, BigInteger> userData = new ConcurrentHashMap<String, BigInteger>();
    private BigInteger summary;
    private OutputCollector collector;

    public BigInteger get(String userId) {
        return userData.get(userId);
    }

    public void updateUserTotal(String userId, Integer hb) {
        BigInteger total = userData.get(userId);
        BigInteger hbBI = BigInteger.valueOf(hb);
        
        // A user's first value starts that user's total, and on the very first update also the
        // summary, so getSummary returns null until then. Example: 3 then 4 for one user leaves
        // both at 7.
        if (total == null) {
            userData.put(userId, hbBI);
            summary = summary == null ? hbBI : summary.add(hbBI);
            return;
        }
        
        summary = summary.add(hbBI);
        userData.put(userId, total.add(hbBI));
    }
    
    public BigInteger getSummary() {
        return summary;
    }
}
