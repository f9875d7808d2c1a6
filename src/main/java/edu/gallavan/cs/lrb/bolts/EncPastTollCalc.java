/*
 * Keeps a running encrypted toll balance per vehicle and adds each new toll with Additive.add.
 * Apart from the debug output, this bolt never decrypts the sum. It emits the vehicle id and
 * updated balance for every toll.
 */
package edu.gallavan.cs.lrb.bolts;

import edu.gallavan.cs.lrb.EncLRBTopology;
import edu.gallavan.cs.type.Additive;
import edu.gallavan.cs.type.DET;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.storm.topology.BasicOutputCollector;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseBasicBolt;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

/**
 * Sums each vehicle's encrypted tolls homomorphically and sends the balance back to the vehicle
 * tracker.
 */
public class EncPastTollCalc extends BaseBasicBolt {
	private static final long serialVersionUID = 1L;
	public static String boltname = "pasttollcalc";

	private final boolean debug = EncLRBTopology.DEBUG;
	private final Map<DET, Additive> balances = new HashMap<DET, Additive>();

	@Override
	public void execute(Tuple tuple, BasicOutputCollector collector) {
		DET vid = (DET) tuple.getValueByField("vh_id");
		Additive toll = (Additive) tuple.getValueByField("toll");
		// A vehicle's first toll becomes its balance as is. Each later toll is added to the stored
		// balance, and the result replaces it.
		Additive balance = balances.containsKey(vid) ? balances.get(vid).add(toll) : toll;
		balances.put(vid, balance);
		if (debug)
			System.out.println("Toll balance: vehicle " + new BigInteger(vid.decrypt().getData()) + ", balance "
					+ balance.decrypt().getBigInt());
		// It emits once for every incoming toll, so downstream sees every intermediate balance,
		// not just the latest.
		collector.emit(new Values(vid, balance));
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		new PastTollCalc().declareOutputFields(declarer);
	}
}
