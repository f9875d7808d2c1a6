package edu.gallavan.cs.lrb.bolts;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.storm.topology.BasicOutputCollector;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseBasicBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

/**
 * An accident is two or more distinct stopped vehicles at one segment and position. Each is
 * reported once, on "notify_accident" and on "new_accident" with the minute it was detected.
 */
public class AccidentDetector extends BaseBasicBolt {
	private static final long serialVersionUID = 1L;

	/** Stopped vehicles per "segment:position". */
	private final Map<String, Set<Integer>> stopped = new HashMap<String, Set<Integer>>();

	@Override
	public void execute(Tuple tuple, BasicOutputCollector collector) {
		Integer useg = tuple.getIntegerByField("useg_id");
		Integer pos = tuple.getIntegerByField("pos");
		Integer ts = tuple.getIntegerByField("ts");
		String spot = useg + ":" + pos;
		Set<Integer> vehicles = stopped.get(spot);
		if (vehicles == null) {
			vehicles = new HashSet<Integer>();
			stopped.put(spot, vehicles);
		}
		if (vehicles.add(tuple.getIntegerByField("vh_id")) && vehicles.size() == 2) {
			collector.emit("notify_accident", new Values(useg, pos, ts));
			collector.emit("new_accident", new Values(useg, ts / 60));
		}
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		declarer.declareStream("notify_accident", new Fields("useg_id", "pos", "ts"));
		declarer.declareStream("new_accident", new Fields("useg_id", "minute"));
	}
}
