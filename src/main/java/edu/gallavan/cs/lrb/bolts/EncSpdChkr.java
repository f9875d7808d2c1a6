/*
 * Turns a segment's encrypted 5-minute speed sum and report count into an encrypted average and a
 * speed flag. execute pauses for LRBConstants.TRUSTEDNODE_DELAY, calls check, and emits the answer
 * with useg_id, ts and numv_t1 passed through unchanged.
 */
package edu.gallavan.cs.lrb.bolts;

import edu.gallavan.cs.enc.EncConstants;
import edu.gallavan.cs.lrb.EncAvgSpeedEntry;
import edu.gallavan.cs.lrb.LRBConstants;
import edu.gallavan.cs.type.Additive;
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
 * Trusted: decrypts a segment's 5-minute speed sum and answers with the two DET values of an
 * EncAvgSpeedEntry, its average speed and whether that average is 40 or more (EncConstants.TRUE),
 * and the segment's vehicle count.
 */
public class EncSpdChkr extends BaseBasicBolt {
	private static final long serialVersionUID = 1L;
	public static String boltName = "spdchkr";

	/**
	 * Decrypts the Additive sum and truncates it with integer division. For example, 250 over 6
	 * reports gives 41, so the flag is EncConstants.TRUE, while 239 over 6 gives 39. The average
	 * is DET-encrypted as BigInteger bytes, so equal averages give equal ciphertexts.
	 */
	public static EncAvgSpeedEntry check(Additive sumSpeed, int reports) {
		int avgSpeed = sumSpeed.decrypt().getBigInt().intValue() / reports;
		// EncTollCalculator treats any flag other than EncConstants.TRUE as slow, so only the
		// equality with TRUE matters downstream.
		DET isSpeedA40 = avgSpeed >= 40 ? EncConstants.TRUE : new DET("false".getBytes()).encrypt();
		return new EncAvgSpeedEntry(new DET(BigInteger.valueOf(avgSpeed).toByteArray()).encrypt(), isSpeedA40);
	}

	@Override
	public void execute(Tuple tuple, BasicOutputCollector collector) {
		Utils.sleep(LRBConstants.TRUSTEDNODE_DELAY);
		EncAvgSpeedEntry answer = check((Additive) tuple.getValueByField("sum_speed_t5"),
				tuple.getIntegerByField("no_reports_t5"));
		// Values order must match declareOutputFields.
		collector.emit(new Values(tuple.getValueByField("useg_id"), tuple.getValueByField("ts"), answer.avgSpeed,
				answer.isSpeedA40, tuple.getValueByField("numv_t1")));
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		declarer.declare(new Fields("useg_id", "ts", "avg_speed", "is_speed_a40", "numv_t1"));
	}
}
