/*
 * Follows each vehicle across position reports. Each report updates its VehicleEntry, emits on
 * stpdcr once the entry's same-position count reaches STOPPED_REPORTS, and emits on newseg when
 * the segment differs from the previous report. Tuples from PastTollCalc take another path: they
 * only store the vehicle's balance in prevTollAmounts and emit nothing. Entries live in an
 * instance map, so a vehicle's tuples must reach the same task for its history to hold.
 */
package edu.gallavan.cs.lrb.bolts;

import edu.gallavan.cs.lrb.VehicleEntry;

import java.util.HashMap;
import java.util.Map;

import org.apache.storm.topology.BasicOutputCollector;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseBasicBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

/**
 * Follows each vehicle: reports a stopped car (4 reports at one segment, position and lane) on
 * "stpdcr" and a segment change on "newseg". Balances from PastTollCalc are kept per vehicle.
 */
public class VehLocTracker extends BaseBasicBolt {
	private static final long serialVersionUID = 1L;
	/**
	 * Also read by EncVehLocTracker, so both trackers report stopped cars after the same count.
	 */
	public static final int STOPPED_REPORTS = 4;

	private final Map<Integer, VehicleEntry> vehicles = new HashMap<Integer, VehicleEntry>();

	/**
	 * Get-or-create: a balance arriving before any report still creates the entry.
	 */
	private VehicleEntry entry(Integer vid) {
		VehicleEntry entry = vehicles.get(vid);
		if (entry == null) {
			entry = new VehicleEntry();
			vehicles.put(vid, entry);
		}
		return entry;
	}

	@Override
	public void execute(Tuple tuple, BasicOutputCollector collector) {
		Integer vid = tuple.getIntegerByField("vh_id");
		// Matched by source component rather than stream, so any tuple from PastTollCalc is taken
		// as a balance.
		if (PastTollCalc.boltname.equals(tuple.getSourceComponent())) {
			entry(vid).prevTollAmounts = tuple.getIntegerByField("toll");
			return;
		}
		Integer useg = tuple.getIntegerByField("useg_id");
		Integer pos = tuple.getIntegerByField("pos");
		Integer ts = tuple.getIntegerByField("ts");
		VehicleEntry entry = entry(vid);
		// Captured before update. For a new entry whose lastuseg is null, Integer.equals(null) is
		// false, so its first report emits newseg.
		Integer prevUseg = entry.lastuseg;
		entry.update(useg, pos, tuple.getIntegerByField("lane"), ts);
		if (entry.noOfSamePosReports >= STOPPED_REPORTS)
			collector.emit("stpdcr", new Values(useg, vid, pos, ts));
		if (!useg.equals(prevUseg))
			collector.emit("newseg", new Values(vid, useg, ts));
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		// Field order must match the Values built in execute.
		declarer.declareStream("stpdcr", new Fields("useg_id", "vh_id", "pos", "ts"));
		declarer.declareStream("newseg", new Fields("vh_id", "useg_id", "ts"));
	}
}
