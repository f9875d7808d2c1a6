/*
 * Builds and starts a Storm topology of EncDriver and the Enc bolts. It runs on a cluster from
 * command-line settings, or on an in-process LocalCluster when no arguments are given. main reads
 * task counts and flags, calls buildTopology to wire the components, then sizes workers and ackers
 * and submits. buildTopology routes driver reports by vehicle to the location tracker and by
 * segment to the speed, accident and toll bolts. Past tolls are fed back into the location
 * tracker, so each bolt's per-key state stays on one task.
 */
package edu.gallavan.cs.lrb;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.lrb.bolts.EncAccidentDetector;
import edu.gallavan.cs.lrb.bolts.EncAvgSpeedTracker;
import edu.gallavan.cs.lrb.bolts.EncPastTollCalc;
import edu.gallavan.cs.lrb.bolts.EncSegCalc;
import edu.gallavan.cs.lrb.bolts.EncSpdChkr;
import edu.gallavan.cs.lrb.bolts.EncTollCalculator;
import edu.gallavan.cs.lrb.bolts.EncVehLocTracker;
import edu.gallavan.cs.lrb.serializer.EncLRTupleSerializer;
import edu.gallavan.cs.lrb.serializer.LRTupleSerializer;
import edu.gallavan.cs.lrb.spout.EncDriver;
import edu.gallavan.cs.type.Additive;
import edu.gallavan.cs.type.DET;

import org.apache.storm.Config;
import org.apache.storm.LocalCluster;
import org.apache.storm.StormSubmitter;
import org.apache.storm.topology.BoltDeclarer;
import org.apache.storm.topology.SpoutDeclarer;
import org.apache.storm.topology.TopologyBuilder;
import org.apache.storm.tuple.Fields;

 public class EncLRBTopology
 {
 	public static boolean DEBUG = false;
 	static String kryoRegs = "- edu.gallavan.cs.lrb.LRTuple: edu.gallavan.cs.lrb.serializer.LRTupleSerializer "+
	"- edu.gallavan.cs.lrb.EncLRTuple: edu.gallavan.cs.lrb.serializer.EncLRTupleSerializer "+
	"- edu.gallavan.cs.lrb.TSWindowElem "+
	"- edu.gallavan.cs.lrb.VehicleEntry "+
	"- edu.gallavan.cs.lrb.SpeedEntry "+
	"- edu.gallavan.cs.type.DET "+
	"- edu.gallavan.cs.type.Additive "+
	"- edu.gallavan.cs.lrb.EncTSWindowElem "+
	"- edu.gallavan.cs.lrb.EncVehicleEntry "+
	"- edu.gallavan.cs.lrb.EncSpeedEntry "+
	"- edu.gallavan.cs.lrb.EncAvgSpeedEntry";
	public static void main(String[] args) throws Exception
	{
		TopologyBuilder builder = new TopologyBuilder();
		Config conf = new Config();
		// Cluster mode reads args[0] as the topology name and args[1] as the mode. It reads
		// args[2] to args[9] as per-component task counts, args[10] as the time condition passed
		// to the spout and args[11] as the debug flag.
		if (args != null && args.length > 0) {
			// Fewer than twelve arguments stops the JVM before anything is submitted.
			if(args.length < 12) {
				System.out.println("Insufficient Arguments"+args.length);
				System.exit(0);
			}
			int spoutTasks = Integer.parseInt(args[2]);
			int vehloctrkrTasks = Integer.parseInt(args[3]);
			int avgSpeedTrkrTasks = Integer.parseInt(args[4]);
			int accidentdetectorTasks = Integer.parseInt(args[5]);
			int tollBoltTasks = Integer.parseInt(args[6]);
			int pastTollBoltTasks = Integer.parseInt(args[7]);
			int speedCheckerTasks = Integer.parseInt(args[8]);
			int segCalcTasks = Integer.parseInt(args[9]);
			boolean timeCond = Boolean.parseBoolean(args[10]);
			boolean debug = Boolean.parseBoolean(args[11]);
			DEBUG = debug;
			
			// Components are added only for the withprivacy mode; any other value leaves the
			// builder empty when createTopology runs below.
			if("withprivacy".equals(args[1]))
			{
				buildTopology(builder, spoutTasks, vehloctrkrTasks,
					avgSpeedTrkrTasks, accidentdetectorTasks,
					tollBoltTasks, pastTollBoltTasks,
					speedCheckerTasks,
					segCalcTasks, timeCond);
				System.out.println("With Privacy topology build.");
			}
			
			// One worker per task: with every count at 1 this gives 8 workers, and the same number
			// is used for ackers.
			int numWorkers = spoutTasks + vehloctrkrTasks + avgSpeedTrkrTasks +
			accidentdetectorTasks + tollBoltTasks + 
			pastTollBoltTasks + speedCheckerTasks + 
			segCalcTasks;
			conf.setNumWorkers(numWorkers);
			// At most 500 unacked tuples are in flight per spout task, and a tuple tree not fully
			// acked within 300 seconds is failed.
			conf.setMaxSpoutPending(500);
			conf.put(Config.TOPOLOGY_MESSAGE_TIMEOUT_SECS, 300);
			conf.setNumAckers(numWorkers);
			StormSubmitter.submitTopology(args[0], conf, builder.createTopology());
		}
		else {
			// Local runs register the tuple and state classes with Kryo so they can pass between
			// components; the two tuple classes use their own serializers.
			conf.registerSerialization(LRTuple.class, LRTupleSerializer.class);
			conf.registerSerialization(EncLRTuple.class, EncLRTupleSerializer.class);
			conf.registerSerialization(TSWindowElem.class);
			conf.registerSerialization(VehicleEntry.class);
			conf.registerSerialization(SpeedEntry.class);
			conf.registerSerialization(DET.class);
			conf.registerSerialization(Additive.class);

			conf.registerSerialization(EncTSWindowElem.class);
			conf.registerSerialization(EncVehicleEntry.class);
			conf.registerSerialization(EncSpeedEntry.class);
			conf.registerSerialization(EncAvgSpeedEntry.class);

			// Local runs set the shared Constants.USE_GMP flag to false before any component is
			// created.
			Constants.USE_GMP = false;

			// Every component gets one task, and the spout's time condition is on.
			buildTopology(builder, 1, 1, 1, 1, 1, 1, 1, 1, true);
			conf.setMaxTaskParallelism(1);
			LocalCluster cluster = new LocalCluster();

			cluster.submitTopology("enclrb4-topology", conf, builder.createTopology());
			// Runs for 600000 ms, ten minutes, before shutting the local cluster down.
			Thread.sleep(600000);
			cluster.shutdown();
		}
	}

	private static void buildTopology(TopologyBuilder builder, int spoutTasks, int vehloctrkrTasks,
		int avgSpeedTrkrTasks, int accidentdetectorTasks, int tollBoltTasks,
		int pastTollBoltTasks, int speedCheckerTasks, int segCalcTasks, boolean timeConditionOn) 
	{
		SpoutDeclarer driverspout = builder.setSpout(EncDriver.spoutName, new EncDriver(timeConditionOn), spoutTasks);

		BoltDeclarer vehloctrkr = builder.setBolt("vehloctrkr", new EncVehLocTracker(), vehloctrkrTasks);
		// Fields grouping on vh_id sends every report of a vehicle to the same tracker task, so
		// that task holds the vehicle's whole history; past-toll results are keyed the same way.
		vehloctrkr.fieldsGrouping(EncDriver.spoutName, EncDriver.veh_loc, new Fields("vh_id"));
		vehloctrkr.fieldsGrouping(EncPastTollCalc.boltname, new Fields("vh_id"));

		BoltDeclarer avgSpeedTrkr = builder.setBolt("avgspdtrkr", new EncAvgSpeedTracker(), avgSpeedTrkrTasks);
		// Segment reports and accident notices from segcalc are both keyed by useg_id, so a
		// segment's speeds and its accident status meet on one task.
		avgSpeedTrkr.fieldsGrouping(EncDriver.spoutName, EncDriver.useg_reports, new Fields("useg_id"));
		avgSpeedTrkr.fieldsGrouping("segcalc", EncSegCalc.notify_accident, new Fields("useg_id"));

		BoltDeclarer spdcheckerbolt = builder.setBolt(EncSpdChkr.boltName, new EncSpdChkr(), speedCheckerTasks);
		spdcheckerbolt.fieldsGrouping("avgspdtrkr", new Fields("useg_id"));

		BoltDeclarer accidentdetector = builder.setBolt("accidentdetector", new EncAccidentDetector(), 
			accidentdetectorTasks);
		// Only the stpdcr stream from the location tracker feeds accident detection, keyed by
		// segment.
		accidentdetector.fieldsGrouping("vehloctrkr", "stpdcr", new Fields("useg_id"));

		BoltDeclarer segcalcbolt = builder.setBolt("segcalc", new EncSegCalc(), segCalcTasks);
		segcalcbolt.fieldsGrouping("accidentdetector", "report_accident", new Fields("useg_id"));

		BoltDeclarer tollBolt = builder.setBolt("tollcalculator", new EncTollCalculator(), tollBoltTasks);
		tollBolt.fieldsGrouping("vehloctrkr", "newseg", new Fields("useg_id"));
		// All grouping copies every upstream-accident and time tuple to each toll task, since any
		// task's segments may depend on them; the other toll inputs are split by segment.
		tollBolt.allGrouping("segcalc", EncSegCalc.upstream_accidents);
		tollBolt.fieldsGrouping(EncSpdChkr.boltName,new Fields("useg_id"));
		tollBolt.allGrouping(EncDriver.spoutName, EncDriver.time);

		BoltDeclarer pastTollBolt = builder.setBolt(EncPastTollCalc.boltname, new EncPastTollCalc(), 
			pastTollBoltTasks);
		pastTollBolt.fieldsGrouping("tollcalculator", new Fields("vh_id"));

		// Task counts equal the parallelism hints, so each executor runs exactly one task.
		driverspout.setNumTasks(spoutTasks);
		vehloctrkr.setNumTasks(vehloctrkrTasks);
		avgSpeedTrkr.setNumTasks(avgSpeedTrkrTasks);
		accidentdetector.setNumTasks(accidentdetectorTasks);
		tollBolt.setNumTasks(tollBoltTasks);
		pastTollBolt.setNumTasks(pastTollBoltTasks);
		spdcheckerbolt.setNumTasks(speedCheckerTasks);
		segcalcbolt.setNumTasks(segCalcTasks);
	}
}
