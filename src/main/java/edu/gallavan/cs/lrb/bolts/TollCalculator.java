package edu.gallavan.cs.lrb.bolts;

import edu.gallavan.cs.lrb.LRBConstants;
import edu.gallavan.cs.lrb.spout.Driver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.storm.topology.BasicOutputCollector;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseBasicBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

/**
 * Tolls a vehicle entering a segment: BASE_TOLL * (numv - 50)^2 when, in the minute before, the
 * segment's 5-minute average speed was below 40 and more than 50 vehicles were on it, unless an
 * accident is known within 4 segments downstream; else 0. Accidents age out after
 * ACCIDENT_MINUTES minutes of the spout's time.
 */
public class TollCalculator extends BaseBasicBolt {
	private static final long serialVersionUID = 1L;
	public static final int ACCIDENT_MINUTES = 5;

	/** Per segment and minute: 5-minute speed sum, report count and vehicle count. */
	private final Map<String, int[]> segmentStats = new HashMap<String, int[]>();
	/** Per segment with an accident: the minute it was detected. */
	private final Map<Integer, Integer> accidents = new HashMap<Integer, Integer>();

	/** slow: the segment's 5-minute average speed is below 40. */
	public static int toll(boolean slow, int numv, boolean accidentNear) {
		if (!slow || numv <= 50 || accidentNear)
			return 0;
		return LRBConstants.BASE_TOLL * (numv - 50) * (numv - 50);
	}

	/** Downstream is rising segment numbers in direction 0, falling ones in direction 1. */
	private boolean accidentNear(int useg) {
		int step = (useg % 1000) / 100 == 0 ? 1 : -1;
		for (int i = 0; i <= 4; i++)
			if (accidents.containsKey(useg + i * step))
				return true;
		return false;
	}

	@Override
	public void execute(Tuple tuple, BasicOutputCollector collector) {
		String stream = tuple.getSourceStreamId();
		if (Driver.time.equals(stream)) {
			int minute = tuple.getIntegerByField("minute");
			for (Iterator<Integer> it = accidents.values().iterator(); it.hasNext();)
				if (it.next() < minute - ACCIDENT_MINUTES)
					it.remove();
		} else if ("new_accident".equals(stream)) {
			accidents.put(tuple.getIntegerByField("useg_id"), tuple.getIntegerByField("minute"));
		} else if ("newseg".equals(stream)) {
			Integer vid = tuple.getIntegerByField("vh_id");
			Integer useg = tuple.getIntegerByField("useg_id");
			Integer ts = tuple.getIntegerByField("ts");
			int[] stats = segmentStats.get(useg + ":" + (ts / 60 - 1));
			int toll = stats == null ? 0 : toll(stats[1] > 0 && stats[0] / stats[1] < 40, stats[2], accidentNear(useg));
			System.out.println("Toll notification: vehicle " + vid + ", segment " + useg + ", time " + ts
					+ ", toll " + toll);
			collector.emit(new Values(vid, useg, toll, ts));
		} else {
			segmentStats.put(tuple.getIntegerByField("useg_id") + ":" + tuple.getIntegerByField("ts"), new int[] { tuple.getIntegerByField("sum_speed_t5"),
					tuple.getIntegerByField("no_reports_t5"), tuple.getIntegerByField("numv_t1") });
		}
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		declarer.declare(new Fields("vh_id", "useg_id", "toll", "ts"));
	}
}
