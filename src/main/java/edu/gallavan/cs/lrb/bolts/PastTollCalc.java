/*
 * Keeps a running toll total per plain vehicle id, prints it, and emits it. VehLocTracker matches
 * these tuples by boltname and stores the total.
 */
package edu.gallavan.cs.lrb.bolts;

import java.util.HashMap;
import java.util.Map;

import org.apache.storm.topology.BasicOutputCollector;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseBasicBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

/**
 * Sums each vehicle's tolls, prints the balance and sends it back to the vehicle tracker.
 */
public class PastTollCalc extends BaseBasicBolt {
	private static final long serialVersionUID = 1L;
	/**
	 * VehLocTracker and EncVehLocTracker compare a tuple's source component with this name.
	 */
	public static String boltname = "pasttollcalc";

	private final Map<Integer, Integer> balances = new HashMap<Integer, Integer>();

	@Override
	public void execute(Tuple tuple, BasicOutputCollector collector) {
		Integer vid = tuple.getIntegerByField("vh_id");
		// A vehicle starts at 0. Tolls of 8 then 18 emit 8, then 26.
		int balance = balances.getOrDefault(vid, 0) + tuple.getIntegerByField("toll");
		balances.put(vid, balance);
		System.out.println("Toll balance: vehicle " + vid + ", balance " + balance);
		collector.emit(new Values(vid, balance));
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		// The field named toll carries the running balance, not the latest toll.
		declarer.declare(new Fields("vh_id", "toll"));
	}
}
