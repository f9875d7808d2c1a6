package edu.gallavan.cs.lrb.bolts;

import edu.gallavan.cs.lrb.LRBConstants;
import edu.gallavan.cs.type.DET;

import java.math.BigInteger;

import org.apache.storm.topology.BasicOutputCollector;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseBasicBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;
import org.apache.storm.utils.Utils;

/**
 * Trusted: decrypts an accident's segment and names, encrypted, the segments from which it lies
 * at most 4 segments downstream (rising segment numbers in direction 0, falling in direction 1).
 * The accident's segment goes on notify_accident, each of those segments with the accident's
 * minute on upstream_accidents.
 */
public class EncSegCalc extends BaseBasicBolt {
	private static final long serialVersionUID = 1L;
	public static String notify_accident = "notify_accident";
	public static String upstream_accidents = "upstream_accidents";

	@Override
	public void execute(Tuple tuple, BasicOutputCollector collector) {
		Utils.sleep(LRBConstants.TRUSTEDNODE_DELAY);
		DET useg = (DET) tuple.getValueByField("useg_id");
		Integer ts = tuple.getIntegerByField("ts");
		collector.emit(notify_accident, new Values(useg, tuple.getValueByField("pos"), ts));
		int segment = new BigInteger(useg.decrypt().getData()).intValue();
		int step = (segment % 1000) / 100 == 0 ? -1 : 1;
		for (int i = 0; i <= 4; i++) {
			DET upstream = new DET(BigInteger.valueOf(segment + i * step).toByteArray()).encrypt();
			collector.emit(upstream_accidents, new Values(upstream, ts / 60));
		}
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		declarer.declareStream(notify_accident, new Fields("useg_id", "pos", "ts"));
		declarer.declareStream(upstream_accidents, new Fields("useg_id", "minute"));
	}
}
