package edu.gallavan.cs.lrb.bolts;

import edu.gallavan.cs.enc.EncConstants;
import edu.gallavan.cs.lrb.EncLRBTopology;
import edu.gallavan.cs.lrb.spout.EncDriver;
import edu.gallavan.cs.type.Additive;
import edu.gallavan.cs.type.DET;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.storm.topology.BasicOutputCollector;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseBasicBolt;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

/**
 * TollCalculator's rule over ciphertexts: the speed flag comes from EncSpdChkr and the segments
 * with an accident downstream from EncSegCalc, all compared as DET values. The toll leaves
 * encrypted (Additive).
 */
public class EncTollCalculator extends BaseBasicBolt {
	private static final long serialVersionUID = 1L;

	private final boolean debug = EncLRBTopology.DEBUG;
	/** Per segment and minute: whether its average speed is 40 or more, and its vehicle count. */
	private final Map<List<Object>, Object[]> segmentStats = new HashMap<List<Object>, Object[]>();
	/** Segments with an accident at most 4 segments downstream, with the accident's minute. */
	private final Map<DET, Integer> accidents = new HashMap<DET, Integer>();

	@Override
	public void execute(Tuple tuple, BasicOutputCollector collector) {
		String stream = tuple.getSourceStreamId();
		if (EncDriver.time.equals(stream)) {
			int minute = tuple.getIntegerByField("minute");
			for (Iterator<Integer> it = accidents.values().iterator(); it.hasNext();)
				if (it.next() < minute - TollCalculator.ACCIDENT_MINUTES)
					it.remove();
		} else if (EncSegCalc.upstream_accidents.equals(stream)) {
			accidents.put((DET) tuple.getValueByField("useg_id"), tuple.getIntegerByField("minute"));
		} else if ("newseg".equals(stream)) {
			DET vid = (DET) tuple.getValueByField("vh_id");
			DET useg = (DET) tuple.getValueByField("useg_id");
			Integer ts = tuple.getIntegerByField("ts");
			Object[] stats = segmentStats.get(Arrays.asList(useg, ts / 60 - 1));
			int toll = stats == null ? 0
					: TollCalculator.toll(!EncConstants.TRUE.equals(stats[0]), (Integer) stats[1], accidents.containsKey(useg));
			if (debug)
				System.out.println("Toll notification: vehicle " + new BigInteger(vid.decrypt().getData()) + ", segment "
						+ new BigInteger(useg.decrypt().getData()) + ", time " + ts + ", toll " + toll);
			collector.emit(new Values(vid, useg, new Additive(BigInteger.valueOf(toll)).encrypt(), ts));
		} else {
			segmentStats.put(Arrays.asList(tuple.getValueByField("useg_id"), tuple.getValueByField("ts")),
					new Object[] { tuple.getValueByField("is_speed_a40"), tuple.getValueByField("numv_t1") });
		}
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		new TollCalculator().declareOutputFields(declarer);
	}
}
