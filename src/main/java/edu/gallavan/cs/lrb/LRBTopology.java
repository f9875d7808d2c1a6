/*
 * Builds and starts the Storm topology from Driver and the plain bolts. It runs on a cluster from
 * arguments, or on a LocalCluster with one task each when no arguments are given. Driver reports
 * reach the location tracker by vehicle and the speed tracker by segment. The location tracker
 * feeds accident detection and the toll calculator, whose results go to past-toll calculation and
 * back into the tracker.
 */
package edu.gallavan.cs.lrb;

import edu.gallavan.cs.lrb.bolts.AccidentDetector;
import edu.gallavan.cs.lrb.bolts.AvgSpeedTracker;
import edu.gallavan.cs.lrb.bolts.PastTollCalc;
import edu.gallavan.cs.lrb.bolts.TollCalculator;
import edu.gallavan.cs.lrb.bolts.VehLocTracker;
import edu.gallavan.cs.lrb.spout.Driver;

import org.apache.storm.Config;
import org.apache.storm.LocalCluster;
import org.apache.storm.StormSubmitter;
import org.apache.storm.topology.BoltDeclarer;
import org.apache.storm.topology.SpoutDeclarer;
import org.apache.storm.topology.TopologyBuilder;
import org.apache.storm.tuple.Fields;

public class LRBTopology
{
	public static void main(String[] args) throws Exception
	{
		TopologyBuilder builder = new TopologyBuilder();
		Config conf = new Config();
		if (args != null && args.length > 0) {
			// Cluster mode reads args[0] as the name, args[1] as the mode, args[2] to args[7] as
			// task counts and args[8] as the spout time condition; with fewer arguments the array
			// access throws.
			int spoutTasks = Integer.parseInt(args[2]);
			int vehloctrkrTasks = Integer.parseInt(args[3]);
			int avgSpeedTrkrTasks = Integer.parseInt(args[4]);
			int accidentdetectorTasks = Integer.parseInt(args[5]);
			int tollBoltTasks = Integer.parseInt(args[6]);
			int pastTollBoltTasks = Integer.parseInt(args[7]);

			boolean timeCond = Boolean.parseBoolean(args[8]);
			// Components are added only for the noprivacy mode.
			if("noprivacy".equals(args[1]))
			{
				buildTopology(builder, spoutTasks, vehloctrkrTasks,
						avgSpeedTrkrTasks, accidentdetectorTasks,
						tollBoltTasks, pastTollBoltTasks,timeCond);
				System.out.println("No Privacy topology build.");
			}
			
			// One worker per task, e.g. 6 workers when every count is 1; the acker count is left
			// to Storm's configuration.
			int numWorkers = spoutTasks + vehloctrkrTasks + avgSpeedTrkrTasks +
				accidentdetectorTasks + tollBoltTasks + pastTollBoltTasks;
			conf.setNumWorkers(numWorkers);
			conf.setMaxSpoutPending(500);
			conf.put(Config.TOPOLOGY_MESSAGE_TIMEOUT_SECS, 300);
			
			StormSubmitter.submitTopology(args[0], conf, builder.createTopology());
		}
		else {

			buildTopology(builder, 1, 1, 1, 1, 1, 1, true);
			conf.setMaxTaskParallelism(1);
			LocalCluster cluster = new LocalCluster();

			cluster.submitTopology("lrb-topology", conf, builder.createTopology());
			// Local runs last 2000000 ms, about 33 minutes.
			Thread.sleep(2000000);
			cluster.shutdown();
		}
	}

	private static void buildTopology(TopologyBuilder builder, int spoutTasks, int vehloctrkrTasks,
			int avgSpeedTrkrTasks, int accidentdetectorTasks, int tollBoltTasks,
			int pastTollBoltTasks,boolean timeCond) 
	{
		

		SpoutDeclarer driverspout = builder.setSpout("driverspout", new Driver(timeCond), spoutTasks);

		BoltDeclarer vehloctrkr = builder.setBolt("vehloctrkr", new VehLocTracker(), vehloctrkrTasks);
		vehloctrkr.fieldsGrouping("driverspout", Driver.veh_loc, new Fields("vh_id"));
		vehloctrkr.fieldsGrouping(PastTollCalc.boltname, new Fields("vh_id"));

		BoltDeclarer avgSpeedTrkr = builder.setBolt("avgspdtrkr", new AvgSpeedTracker(), avgSpeedTrkrTasks);
		avgSpeedTrkr.fieldsGrouping("driverspout", Driver.useg_reports, new Fields("useg_id"));
		// Accident notices reach the speed tracker directly from the detector, keyed by segment
		// like the reports.
		avgSpeedTrkr.fieldsGrouping("accidentdetector", "notify_accident", new Fields("useg_id"));

		BoltDeclarer accidentdetector = builder.setBolt("accidentdetector", new AccidentDetector(), 
				accidentdetectorTasks);
		accidentdetector.fieldsGrouping("vehloctrkr", "stpdcr", new Fields("useg_id"));

		BoltDeclarer tollBolt = builder.setBolt("tollcalculator", new TollCalculator(), tollBoltTasks);
		tollBolt.fieldsGrouping("vehloctrkr", "newseg", new Fields("useg_id"));
		// Each toll task gets every new-accident and time tuple; segment-keyed inputs are split by
		// useg_id.
		tollBolt.allGrouping("accidentdetector", "new_accident");
		tollBolt.fieldsGrouping("avgspdtrkr",new Fields("useg_id"));
		tollBolt.allGrouping("driverspout", Driver.time);

		BoltDeclarer pastTollBolt = builder.setBolt(PastTollCalc.boltname, new PastTollCalc(), 
				pastTollBoltTasks);
		// Toll results are keyed by vehicle so past-toll state for a vehicle stays on one task.
		pastTollBolt.fieldsGrouping("tollcalculator", new Fields("vh_id"));

		driverspout.setNumTasks(spoutTasks);
		vehloctrkr.setNumTasks(vehloctrkrTasks);
		avgSpeedTrkr.setNumTasks(avgSpeedTrkrTasks);
		accidentdetector.setNumTasks(accidentdetectorTasks);
		tollBolt.setNumTasks(tollBoltTasks);
		pastTollBolt.setNumTasks(pastTollBoltTasks);
	}
}
