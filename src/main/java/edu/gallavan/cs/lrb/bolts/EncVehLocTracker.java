/*
 * Tracks each vehicle from encrypted position reports and emits stopped-car and segment-change
 * events. Tuples from EncPastTollCalc are dropped, and the others update a per-vehicle
 * EncVehicleEntry keyed by the DET vehicle id. This works because DET hashes and compares by
 * ciphertext bytes.
 */
package edu.gallavan.cs.lrb.bolts;

import edu.gallavan.cs.lrb.EncVehicleEntry;
import edu.gallavan.cs.type.DET;

import java.util.HashMap;
import java.util.Map;

import org.apache.storm.topology.BasicOutputCollector;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseBasicBolt;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

/**
 * VehLocTracker over ciphertexts: vehicles, segments, positions and lanes are DET values compared
 * by equality. The encrypted balances from EncPastTollCalc are not kept: EncVehicleEntry holds a
 * plain amount.
 */
public class EncVehLocTracker extends BaseBasicBolt {
	private static final long serialVersionUID = 1L;

	private final Map<DET, EncVehicleEntry> vehicles = new HashMap<DET, EncVehicleEntry>();

	@Override
	public void execute(Tuple tuple, BasicOutputCollector collector) {
		// The source component is checked first, before any field is read, because those tuples
		// carry no position fields.
		if (EncPastTollCalc.boltname.equals(tuple.getSourceComponent()))
			return;
		DET vid = (DET) tuple.getValueByField("vh_id");
		DET useg = (DET) tuple.getValueByField("useg_id");
		DET pos = (DET) tuple.getValueByField("pos");
		Integer ts = tuple.getIntegerByField("ts");
		// An entry is created on a vehicle's first report and is never removed.
		EncVehicleEntry entry = vehicles.get(vid);
		if (entry == null) {
			entry = new EncVehicleEntry();
			vehicles.put(vid, entry);
		}
		// Read before update so the comparison below sees the segment of the previous report. If a
		// fresh entry's lastuseg is null, DET.equals(null) is false, and the first report counts
		// as a segment change.
		DET prevUseg = entry.lastuseg;
		entry.update(useg, pos, (DET) tuple.getValueByField("lane"), ts);
		if (entry.noOfSamePosReports >= VehLocTracker.STOPPED_REPORTS)
			collector.emit("stpdcr", new Values(useg, vid, pos, ts));
		if (!useg.equals(prevUseg))
			collector.emit("newseg", new Values(vid, useg, ts));
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		// Uses the same stream names and fields as VehLocTracker, so downstream bolts subscribe to
		// both in the same way.
		new VehLocTracker().declareOutputFields(declarer);
	}
}
