/*
 * Reports, per segment and finished minute, the speed total and report count over five minutes
 * plus that minute's distinct vehicles. Speed reports fill per-minute TSWindowElem totals and
 * vehicle-id sets. The first report of a later minute closes the previous minute, emits it and
 * trims old windows. Accident notices arrive on their own stream and exclude their segment from
 * then on.
 */
package edu.gallavan.cs.lrb.bolts;

import edu.gallavan.cs.lrb.SpeedEntry;
import edu.gallavan.cs.lrb.TSWindowElem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.storm.topology.BasicOutputCollector;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseBasicBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

/**
 * Keeps a TSWindowElem per minute. When a report of a later minute arrives, it emits for each
 * segment reported in the finished minute the speed sum and report count of the last 5 minutes
 * and the number of distinct vehicles of that minute. Segments marked by an accident notice are
 * left out.
 */
public class AvgSpeedTracker extends BaseBasicBolt {
	private static final long serialVersionUID = 1L;
	public static final int WINDOW_MINUTES = 5;

	/**
	 * Sorted by minute, so emitMinute can take a range of recent minutes and drop the oldest
	 * entries first.
	 */
	private final TreeMap<Integer, TSWindowElem> windows = new TreeMap<Integer, TSWindowElem>();
	private final Map<Integer, Map<Integer, Set<Integer>>> vehicles = new HashMap<Integer, Map<Integer, Set<Integer>>>();
	private final Set<Integer> accidentSegments = new HashSet<Integer>();
	/**
	 * -1 means no report has been seen yet, so the first report closes no minute.
	 */
	private int currentMinute = -1;

	@Override
	public void execute(Tuple tuple, BasicOutputCollector collector) {
		Integer useg = tuple.getIntegerByField("useg_id");
		if ("notify_accident".equals(tuple.getSourceStreamId())) {
			accidentSegments.add(useg);
			return;
		}
		int minute = tuple.getIntegerByField("ts") / 60;
		// Only a later minute closes the current one. A late report for an earlier minute is added
		// to that minute's window, but that minute is never emitted again.
		if (currentMinute >= 0 && minute > currentMinute)
			emitMinute(currentMinute, collector);
		currentMinute = Math.max(currentMinute, minute);
		TSWindowElem window = windows.get(minute);
		if (window == null) {
			window = new TSWindowElem();
			windows.put(minute, window);
			vehicles.put(minute, new HashMap<Integer, Set<Integer>>());
		}
		window.addSpeedToSegment(useg, tuple.getIntegerByField("speed"));
		Set<Integer> seen = vehicles.get(minute).get(useg);
		if (seen == null) {
			seen = new HashSet<Integer>();
			vehicles.get(minute).put(useg, seen);
		}
		seen.add(tuple.getIntegerByField("vh_id"));
	}

	private void emitMinute(int minute, BasicOutputCollector collector) {
		for (Integer useg : windows.get(minute).sumSpeed.keySet()) {
			if (accidentSegments.contains(useg))
				continue;
			SpeedEntry total = new SpeedEntry(0, 0);
			// The window runs from minute-4 through minute inclusive. For example, closing minute
			// 10 sums minutes 6 through 10.
			for (TSWindowElem window : windows.subMap(minute - WINDOW_MINUTES, false, minute, true).values())
				if (window.sumSpeed.containsKey(useg))
					total.add(window.sumSpeed.get(useg));
			collector.emit(new Values(useg, minute, total.sumSpeed, total.noOfReports,
					vehicles.get(minute).get(useg).size()));
		}
		// Drops minutes at or below minute-5 along with their vehicle sets. For example, after
		// minute 10 is closed, minute 5 and earlier go. The map is never empty here because the
		// closing minute is still in it.
		while (windows.firstKey() <= minute - WINDOW_MINUTES)
			vehicles.remove(windows.pollFirstEntry().getKey());
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		declarer.declare(new Fields("useg_id", "ts", "sum_speed_t5", "no_reports_t5", "numv_t1"));
	}
}
