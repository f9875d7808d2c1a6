/*
 * Contains one end-to-end run and several single-bolt tests. The end-to-end run writes a small
 * input file, starts a Storm host process with a custom scheduler and submits the encrypted
 * topology to it. It also runs the plain topology locally, then compares the toll lines both
 * print. The other tests feed single tuples to VehLocTracker, AccidentDetector, AvgSpeedTracker,
 * TollCalculator and PastTollCalc through send and read the captured emits. The serializers get a
 * round trip.
 */
package edu.gallavan.cs.lrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.gallavan.cs.Hosts;
import edu.gallavan.cs.Recorder;
import edu.gallavan.cs.lrb.bolts.AccidentDetector;
import edu.gallavan.cs.lrb.bolts.AvgSpeedTracker;
import edu.gallavan.cs.lrb.bolts.PastTollCalc;
import edu.gallavan.cs.lrb.bolts.TollCalculator;
import edu.gallavan.cs.lrb.bolts.VehLocTracker;
import edu.gallavan.cs.lrb.serializer.EncLRTupleSerializer;
import edu.gallavan.cs.lrb.serializer.LRTupleSerializer;
import edu.gallavan.cs.lrb.spout.Driver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.storm.Testing;
import org.apache.storm.task.OutputCollector;
import org.apache.storm.testing.MkTupleParam;
import org.apache.storm.topology.BasicOutputCollector;
import org.apache.storm.topology.base.BaseBasicBolt;
import org.apache.storm.tuple.Values;
import org.junit.Test;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

/** The plain Linear Road topology and the rules of its bolts. */
public class LRBTopologyTest {
	/**
	 * One recorder and collector serve every send in a test, so emitted keeps growing. Tests index
	 * from the end or clear it between bolts.
	 */
	private final Recorder recorder = new Recorder();
	private final BasicOutputCollector collector = new BasicOutputCollector(new OutputCollector(recorder));

	/** Hands a bolt a tuple of the given component and stream with the given fields. */
	private void send(BaseBasicBolt bolt, String component, String stream, String fields, Object... values) {
		MkTupleParam param = new MkTupleParam();
		// Setting the component and stream lets a bolt tell its inputs apart by source, as it
		// would inside a topology.
		param.setComponent(component);
		param.setStream(stream);
		param.setFields(fields.split(","));
		bolt.execute(Testing.testTuple(Arrays.asList(values), param), collector);
	}

	/**
	 * Throws if nothing has been emitted yet.
	 */
	private List<Object> last() {
		return recorder.emitted.get(recorder.emitted.size() - 1);
	}

	private static void report(List<String> lines, int t, int vid, int speed, int seg, int pos) {
		// The eight-digit time prefix is only used for sorting. The remaining fields follow the
		// Linear Road position report: type 0, time, vehicle, speed, expressway 0, lane 1,
		// direction 0, segment and position, then -1 for the six query fields.
		lines.add(String.format("%08d,0,%d,%d,%d,0,1,0,%d,%d,-1,-1,-1,-1,-1,-1", t, t, vid, speed, seg, pos));
	}

	/**
	 * 52 cars crowd segment 10 in minutes 0 and 1; cars 61-63 enter it in minute 1 (toll
	 * 10 * 2^2), two cars stop in segment 12 and cars 71-73 enter segment 10 in minute 2 (no toll).
	 */
	private static File tinyInput() throws Exception {
		List<String> lines = new ArrayList<String>();
		for (int vid = 1; vid <= 52; vid++) {
			report(lines, 0, vid, 30, 10, 52800 + vid);
			report(lines, 60, vid, 30, 10, 52900 + vid);
		}
		for (int vid = 61; vid <= 63; vid++) {
			report(lines, 1, vid, 45, 9, 48000 + vid);
			report(lines, 61, vid, 40, 10, 52900 + vid);
			// Vehicles 71-73 repeat the moves of 61-63 later, entering segment 10 at 125, in
			// minute 2.
			report(lines, 100, vid + 10, 45, 9, 48000 + vid);
			report(lines, 125, vid + 10, 40, 10, 52900 + vid);
		}
		for (int t = 62; t <= 65; t++) {
			// Vehicles 90 and 91 each report the same spot in four consecutive seconds, which
			// makes two stopped cars at one position.
			report(lines, t, 90, 0, 12, 64000);
			report(lines, t, 91, 0, 12, 64000);
		}
		report(lines, 120, 1, 30, 10, 53001);
		report(lines, 0, 81, 60, 30, 158481);
		report(lines, 61, 81, 60, 31, 163681);
		// Zero padding makes string order match time order. Unpadded, "100" would sort before
		// "60".
		Collections.sort(lines);
		File dir = Files.createTempDirectory("lrb").toFile();
		new File(dir, "data/lrb").mkdirs();
		List<String> reports = new ArrayList<String>();
		for (String line : lines)
			reports.add(line.substring(9));
		Files.write(new File(dir, Driver.inputFileName).toPath(), reports);
		return dir;
	}

	private static Set<String> lines(String text, String prefix) {
		Set<String> lines = new TreeSet<String>();
		for (String line : text.split("\n"))
			if (line.startsWith(prefix))
				lines.add(line);
		return lines;
	}

	@Test
	public void plainLocalRunAndEncryptedRunOnTheHostGiveTheSameTolls() throws Exception {
		File dir = tinyInput();
		// The run waits for this line on both sides before comparing outputs.
		String last = "Toll notification: vehicle 73, segment 10, time 125, toll 0";
		Hosts storm = new Hosts(dir, "Storm host ready", "-Dstorm.scheduler=edu.gallavan.cs.LRBScheduler", "host.StormHost");
		Hosts plain = null;
		try {
			// Submits the encrypted topology, named enclrbtest, while the host started above is
			// running. The host's output is then awaited for its trusted component and executor
			// assignment.
			EncLRBTopology.main(new String[] { "enclrbtest", "withprivacy", "1", "1", "1", "1", "1", "1", "1", "1",
					"true", "true" });
			plain = new Hosts(dir, "Toll notification", "edu.gallavan.cs.lrb.LRBTopology");
			storm.await("Found trusted comp:", 60);
			storm.await("We assigned executors:", 10);
			plain.await(last, 240);
			storm.await(last, 60);
			Thread.sleep(2000);
			for (String prefix : new String[] { "Toll notification", "Toll balance" })
				assertEquals(lines(plain.output(), prefix), lines(storm.output(), prefix));
			assertEquals(68, lines(plain.output(), "Toll notification").size());
			// Vehicle 61's toll of 40 comes from the 52 cars crowding segment 10: (52 - 50)^2 = 4
			// times the base toll of 10.
			assertTrue(plain.output().contains("Toll notification: vehicle 61, segment 10, time 61, toll 40\n"));
			assertTrue(plain.output().contains("Toll balance: vehicle 61, balance 40\n"));
		} finally {
			if (plain != null)
				plain.stop();
			Hosts.killTopologies();
			storm.stop();
		}
	}

	@Test
	public void fourReportsAtOneSpotStopACarAndTwoStoppedCarsAreAnAccident() {
		VehLocTracker tracker = new VehLocTracker();
		String fields = "vh_id,useg_id,pos,lane,ts";
		for (int ts = 0; ts < 120; ts += 30)
			send(tracker, "driverspout", "veh_loc", fields, 1, 12, 64000, 1, ts);
		// Reports at 0, 30, 60 and 90 at one position emit a new-segment tuple first. The fourth
		// report adds a stopped-car tuple with segment, vehicle, position and time 90.
		assertEquals(Arrays.asList(Arrays.asList(1, 12, 0), Arrays.asList(12, 1, 64000, 90)), recorder.emitted);
		send(tracker, "driverspout", "veh_loc", fields, 1, 12, 64000, 2, 120);
		// A lane change at the same position emits nothing further.
		assertEquals(2, recorder.emitted.size());
		send(tracker, "driverspout", "veh_loc", fields, 1, 13, 64000, 2, 150);
		// Moving into segment 13 emits a new-segment tuple with the new segment and time.
		assertEquals(Arrays.asList(1, 13, 150), last());

		recorder.emitted.clear();
		AccidentDetector detector = new AccidentDetector();
		send(detector, "vehloctrkr", "stpdcr", "useg_id,vh_id,pos,ts", 12, 1, 64000, 90);
		send(detector, "vehloctrkr", "stpdcr", "useg_id,vh_id,pos,ts", 12, 1, 64000, 120);
		send(detector, "vehloctrkr", "stpdcr", "useg_id,vh_id,pos,ts", 12, 2, 64100, 120);
		// Car 1 reported twice and car 2 at a different position do not make an accident.
		assertTrue(recorder.emitted.isEmpty());
		send(detector, "vehloctrkr", "stpdcr", "useg_id,vh_id,pos,ts", 12, 3, 64000, 150);
		send(detector, "vehloctrkr", "stpdcr", "useg_id,vh_id,pos,ts", 12, 4, 64000, 180);
		// Car 3 gives two distinct stopped cars at 64000, so an accident is emitted with time 150,
		// plus (12, 2) with minute 150 / 60 = 2. Car 4 adds no further emit.
		assertEquals(Arrays.asList(Arrays.asList(12, 64000, 150), Arrays.asList(12, 2)), recorder.emitted);
	}

	@Test
	public void speedsAverageOverFiveMinutesAndVehiclesCountPerMinute() {
		AvgSpeedTracker tracker = new AvgSpeedTracker();
		String fields = "useg_id,vh_id,speed,ts";
		send(tracker, "driverspout", "useg_reports", fields, 10, 1, 30, 0);
		send(tracker, "driverspout", "useg_reports", fields, 10, 2, 50, 30);
		send(tracker, "driverspout", "useg_reports", fields, 10, 1, 40, 45);
		send(tracker, "driverspout", "useg_reports", fields, 20, 3, 70, 50);
		send(tracker, "driverspout", "useg_reports", fields, 10, 1, 20, 300);
		assertEquals(new HashSet<Object>(Arrays.asList(Arrays.asList(10, 0, 120, 3, 2), Arrays.asList(20, 0, 70, 1, 1))),
				new HashSet<Object>(recorder.emitted));
		send(tracker, "accidentdetector", "notify_accident", "useg_id,pos,ts", 20, 100, 310);
		send(tracker, "driverspout", "useg_reports", fields, 10, 2, 60, 320);
		send(tracker, "driverspout", "useg_reports", fields, 20, 3, 70, 330);
		send(tracker, "driverspout", "useg_reports", fields, 10, 2, 10, 360);
		assertEquals(Arrays.asList(10, 5, 80, 2, 2), last());
		// Segment 10's minute 5 is 20 + 60 = 80 over 2 reports from 2 vehicles. With three emits
		// in all, segment 20's minute 5 is not among them.
		assertEquals(3, recorder.emitted.size());
	}

	@Test
	public void congestedSegmentsAreTolledUnlessAnAccidentIsDownstream() {
		assertEquals(0, TollCalculator.toll(false, 60, false));
		assertEquals(0, TollCalculator.toll(true, 50, false));
		assertEquals(0, TollCalculator.toll(true, 60, true));
		// The expected values fit BASE_TOLL * (cars - 50)^2. 60 cars give 100 times the base, and
		// 50 cars give nothing.
		assertEquals(LRBConstants.BASE_TOLL * 100, TollCalculator.toll(true, 60, false));

		TollCalculator bolt = new TollCalculator();
		String stats = "useg_id,ts,sum_speed_t5,no_reports_t5,numv_t1";
		send(bolt, "avgspdtrkr", "default", stats, 20, 1, 40 * 60, 60, 60);
		send(bolt, "vehloctrkr", "newseg", "vh_id,useg_id,ts", 4, 20, 120);
		// Segment 20 averages 40 * 60 / 60 = 40, which is not slow enough for a toll.
		assertEquals(0, last().get(2));
		send(bolt, "avgspdtrkr", "default", stats, 10, 1, 30 * 60, 60, 60);
		send(bolt, "avgspdtrkr", "default", stats, 1110, 1, 30 * 61, 61, 61);
		send(bolt, "vehloctrkr", "newseg", "vh_id,useg_id,ts", 5, 10, 120);
		// Segment 10 averages 30 with 60 cars, giving 10 * (60 - 50)^2 = 1000.
		assertEquals(Arrays.asList(5, 10, 1000, 120), last());
		send(bolt, "accidentdetector", "new_accident", "useg_id,minute", 14, 2);
		send(bolt, "accidentdetector", "new_accident", "useg_id,minute", 1114, 2);
		send(bolt, "vehloctrkr", "newseg", "vh_id,useg_id,ts", 6, 10, 150);
		// An accident in segment 14 covers segments 14 down to 10, so entering 10 costs nothing.
		assertEquals(0, last().get(2));
		send(bolt, "vehloctrkr", "newseg", "vh_id,useg_id,ts", 7, 1110, 150);
		// An accident in 1114 covers 1114 up to 1118 and misses 1110. Its 61 cars give 10 * 11^2 =
		// 1210.
		assertEquals(1210, last().get(2));
		send(bolt, "avgspdtrkr", "default", stats, 10, 6, 30 * 60, 60, 60);
		send(bolt, "avgspdtrkr", "default", stats, 10, 7, 30 * 60, 60, 60);
		send(bolt, "driverspout", "time", "minute", 7);
		send(bolt, "vehloctrkr", "newseg", "vh_id,useg_id,ts", 8, 10, 450);
		// The toll is still 0 after the time stream reaches minute 7, and is 1000 after minute 8.
		// The entry at 540, with no statistics sent for later minutes, gets 0.
		assertEquals(0, last().get(2));
		send(bolt, "driverspout", "time", "minute", 8);
		send(bolt, "vehloctrkr", "newseg", "vh_id,useg_id,ts", 9, 10, 480);
		assertEquals(1000, last().get(2));
		send(bolt, "vehloctrkr", "newseg", "vh_id,useg_id,ts", 9, 10, 540);
		assertEquals(0, last().get(2));
	}

	@Test
	public void tollsAccumulatePerVehicleAndReachTheTracker() {
		PastTollCalc bolt = new PastTollCalc();
		send(bolt, "tollcalculator", "default", "vh_id,useg_id,toll,ts", 5, 10, 1000, 120);
		send(bolt, "tollcalculator", "default", "vh_id,useg_id,toll,ts", 6, 10, 0, 120);
		send(bolt, "tollcalculator", "default", "vh_id,useg_id,toll,ts", 5, 11, 250, 180);
		assertEquals(new Values(5, 1250), last());
		VehLocTracker tracker = new VehLocTracker();
		send(tracker, PastTollCalc.boltname, "default", "vh_id,toll", 5, 1250);
		// The count stays at 3, one emit per toll tuple, so the tracker takes the balance without
		// emitting anything.
		assertEquals(3, recorder.emitted.size());
	}

	@Test
	public void serializersWriteAndReadEveryField() {
		Kryo kryo = new Kryo();
		kryo.register(LRTuple.class, new LRTupleSerializer());
		kryo.register(EncLRTuple.class, new EncLRTupleSerializer());
		// The last six fields, 4 to 9, are the query fields.
		LRTuple report = new LRTuple("0,30,7,55,2,1,1,37,195360,4,5,6,7,8,9");
		for (Object value : new Object[] { report, new EncLRTuple(report) }) {
			Output output = new Output(256);
			kryo.writeObject(output, value);
			Object read = kryo.readObject(new Input(output.toBytes()), value.getClass());
			assertEquals(value.toString(), read.toString());
		}
		EncLRTuple enc = new EncLRTuple(report);
		Output output = new Output(256);
		kryo.writeObject(output, enc);
		// EncLRTuple keeps the first nine fields through serialization and writes zeros for the
		// query fields.
		assertEquals("0,30,7,55,2,1,1,37,195360,0,0,0,0,0,0",
				kryo.readObject(new Input(output.toBytes()), EncLRTuple.class).getLRTuple().outString());
		// outString parses back into an equal report.
		assertEquals(report.toString(), new LRTuple(report.outString()).toString());
	}
}
