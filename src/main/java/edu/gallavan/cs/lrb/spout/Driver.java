package edu.gallavan.cs.lrb.spout;

import edu.gallavan.cs.lrb.LRTuple;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.storm.spout.SpoutOutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichSpout;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Values;

/**
 * Replays the Linear Road position reports of inputFileName. Spout task i reads them as copy i
 * (LRTuple's offsetIndex). With timeCond a report leaves once its time in seconds has passed since
 * the spout opened; without it, as fast as possible. A time tuple marks each new minute.
 */
public class Driver extends BaseRichSpout {
	private static final long serialVersionUID = 1L;

	/** Read relative to the working directory of the process that runs the spout. */
	public static String inputFileName = "data/lrb/positions.csv";
	public static String veh_loc = "veh_loc";
	public static String useg_reports = "useg_reports";
	public static String time = "time";

	private final boolean timeCond;
	protected transient SpoutOutputCollector collector;
	private transient List<LRTuple> reports;
	private int next = 0;
	private int lastMinute = -1;
	private long openedAt;

	public Driver(boolean timeCond) {
		this.timeCond = timeCond;
	}

	@Override
	public void open(Map conf, TopologyContext context, SpoutOutputCollector collector) {
		this.collector = collector;
		reports = new ArrayList<LRTuple>();
		try {
			for (String line : Files.readAllLines(Paths.get(inputFileName))) {
				LRTuple report = new LRTuple(line, context.getThisTaskIndex());
				// Only position reports (type 0) are replayed.
				if (report.m_iType == 0)
					reports.add(report);
			}
		} catch (IOException e) {
			throw new RuntimeException("Cannot read " + inputFileName, e);
		}
		openedAt = System.currentTimeMillis();
	}

	@Override
	public void nextTuple() {
		if (next >= reports.size())
			return;
		LRTuple report = reports.get(next);
		if (timeCond && System.currentTimeMillis() - openedAt < report.m_iTime * 1000L)
			return;
		int minute = report.m_iTime / 60;
		if (minute > lastMinute) {
			lastMinute = minute;
			collector.emit(time, new Values(minute));
		}
		emitReport(report, next);
		next++;
	}

	/** Emits the report on veh_loc and useg_reports. */
	protected void emitReport(LRTuple report, Object msgId) {
		int useg = report.m_iXway * 1000 + report.m_iDir * 100 + report.m_iSeg;
		collector.emit(veh_loc, new Values(report.m_iVid, useg, report.m_iPos, report.m_iLane, report.m_iTime), msgId);
		collector.emit(useg_reports, new Values(useg, report.m_iVid, report.m_iSpeed, report.m_iTime), msgId);
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		declarer.declareStream(veh_loc, new Fields("vh_id", "useg_id", "pos", "lane", "ts"));
		declarer.declareStream(useg_reports, new Fields("useg_id", "vh_id", "speed", "ts"));
		declarer.declareStream(time, new Fields("minute"));
	}
}
