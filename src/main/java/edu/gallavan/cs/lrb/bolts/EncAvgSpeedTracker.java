/*
 * Mirrors AvgSpeedTracker on encrypted reports. DET segment and vehicle values key the per-minute
 * maps, and Additive speeds are summed in EncTSWindowElem. The first report of a later minute
 * closes and emits the previous minute. Segments named on EncSegCalc's notify_accident stream are
 * left out of the output.
 */
package edu.gallavan.cs.lrb.bolts;

import edu.gallavan.cs.lrb.EncSpeedEntry;
import edu.gallavan.cs.lrb.EncTSWindowElem;
import edu.gallavan.cs.type.Additive;
import edu.gallavan.cs.type.DET;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.storm.topology.BasicOutputCollector;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseBasicBolt;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

/**
 * AvgSpeedTracker over ciphertexts: speeds are summed homomorphically (Additive.add) in an
 * EncTSWindowElem per minute; report and vehicle counts stay plain.
 */
public class EncAvgSpeedTracker extends BaseBasicBolt {
	private static final long serialVersionUID = 1L;

	private final TreeMap<Integer, EncTSWindowElem> windows = new TreeMap<Integer, EncTSWindowElem>();
	private final Map<Integer, Map<DET, Set<DET>>> vehicles = new HashMap<Integer, Map<DET, Set<DET>>>();
	private final Set<DET> accidentSegments = new HashSet<DET>();
	private int currentMinute = -1;

	@Override
	public void execute(Tuple tuple, BasicOutputCollector collector) {
		DET useg = (DET) tuple.getValueByField("useg_id");
		// The check matches only the stream id, so any tuple on a stream of that name counts as an
		// accident notice.
		if (EncSegCalc.notify_accident.equals(tuple.getSourceStreamId())) {
			accidentSegments.add(useg);
			return;
		}
		int minute = tuple.getIntegerByField("ts") / 60;
		if (currentMinute >= 0 && minute > currentMinute)
			emitMinute(currentMinute, collector);
		currentMinute = Math.max(currentMinute, minute);
		EncTSWindowElem window = windows.get(minute);
		if (window == null) {
			window = new EncTSWindowElem();
			windows.put(minute, window);
			vehicles.put(minute, new HashMap<DET, Set<DET>>());
		}
		window.addSpeedToSegment(useg, (Additive) tuple.getValueByField("speed"));
		Set<DET> seen = vehicles.get(minute).get(useg);
		if (seen == null) {
			seen = new HashSet<DET>();
			vehicles.get(minute).put(useg, seen);
		}
		seen.add((DET) tuple.getValueByField("vh_id"));
	}

	private void emitMinute(int minute, BasicOutputCollector collector) {
		for (DET useg : windows.get(minute).sumSpeed.keySet()) {
			if (accidentSegments.contains(useg))
				continue;
			// Unlike the plain tracker, total starts out null and is seeded from the first window
			// that holds the segment. The closing minute always holds useg, so total is set before
			// the emit.
			EncSpeedEntry total = null;
			for (EncTSWindowElem window : windows.subMap(minute - AvgSpeedTracker.WINDOW_MINUTES, false, minute, true).values()) {
				EncSpeedEntry entry = window.sumSpeed.get(useg);
				if (entry != null && total == null)
					total = new EncSpeedEntry(entry.sumSpeed, entry.noOfReports);
				else if (entry != null)
					total.add(entry);
			}
			collector.emit(new Values(useg, minute, total.sumSpeed, total.noOfReports,
					vehicles.get(minute).get(useg).size()));
		}
		// Drops windows older than any later five-minute range, together with their vehicle sets,
		// so the two maps stay in step.
		while (windows.firstKey() <= minute - AvgSpeedTracker.WINDOW_MINUTES)
			vehicles.remove(windows.pollFirstEntry().getKey());
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		// Reusing the plain bolt's declaration keeps the output field names the same for
		// downstream bolts.
		new AvgSpeedTracker().declareOutputFields(declarer);
	}
}
