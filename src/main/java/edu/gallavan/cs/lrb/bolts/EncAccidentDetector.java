/*
 * Spots accidents in encrypted reports by using DET values as map keys. Stopped vehicle ids are
 * collected per segment and position pair, and the second distinct vehicle triggers one
 * report_accident tuple.
 */
package edu.gallavan.cs.lrb.bolts;

import edu.gallavan.cs.type.DET;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.storm.topology.BasicOutputCollector;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseBasicBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

/**
 * AccidentDetector over ciphertexts: two distinct stopped vehicles at one DET segment and
 * position are reported once on "report_accident" for the trusted EncSegCalc.
 */
public class EncAccidentDetector extends BaseBasicBolt {
	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by an Arrays.asList pair, whose equals and hashCode combine both elements. A spot
	 * therefore matches only when both segment and position match.
	 */
	private final Map<List<DET>, Set<DET>> stopped = new HashMap<List<DET>, Set<DET>>();

	@Override
	public void execute(Tuple tuple, BasicOutputCollector collector) {
		DET useg = (DET) tuple.getValueByField("useg_id");
		DET pos = (DET) tuple.getValueByField("pos");
		List<DET> spot = Arrays.asList(useg, pos);
		Set<DET> vehicles = stopped.get(spot);
		if (vehicles == null) {
			vehicles = new HashSet<DET>();
			stopped.put(spot, vehicles);
		}
		// add returns false for a vehicle already seen, so repeated reports never fire. Only the
		// count reaching exactly two emits, so a third vehicle adds no new report.
		if (vehicles.add((DET) tuple.getValueByField("vh_id")) && vehicles.size() == 2)
			collector.emit("report_accident", new Values(useg, pos, tuple.getIntegerByField("ts")));
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		declarer.declareStream("report_accident", new Fields("useg_id", "pos", "ts"));
	}
}
