package edu.gallavan.cs.lrb.spout;

import edu.gallavan.cs.lrb.EncLRTuple;
import edu.gallavan.cs.lrb.LRTuple;

import org.apache.storm.tuple.Values;

/**
 * As Driver, over the same file and streams, but each report leaves as an EncLRTuple with every
 * field encrypted: DET for vehicle, segment, position and lane, Additive for the speed. Report
 * times stay plain.
 */
public class EncDriver extends Driver {
	private static final long serialVersionUID = 1L;

	public static String spoutName = "driverspout";

	public EncDriver(boolean timeCond) {
		super(timeCond);
	}

	@Override
	protected void emitReport(LRTuple report, Object msgId) {
		EncLRTuple enc = new EncLRTuple(report);
		enc.m_iVid = enc.m_iVid.encrypt();
		enc.m_iSpeed = enc.m_iSpeed.encrypt();
		enc.m_iLane = enc.m_iLane.encrypt();
		enc.m_iPos = enc.m_iPos.encrypt();
		enc.m_iuseg = enc.m_iuseg.encrypt();
		collector.emit(veh_loc, new Values(enc.m_iVid, enc.m_iuseg, enc.m_iPos, enc.m_iLane, enc.m_iTime), msgId);
		collector.emit(useg_reports, new Values(enc.m_iuseg, enc.m_iVid, enc.m_iSpeed, enc.m_iTime), msgId);
	}
}
