/*
 * Wires the heart-beat topology: a spout feeds HeartBeatBolt, whose period summaries feed
 * HeartBeatAllUsersBolt. With an argument it submits to a cluster under that name; without one it
 * runs a local cluster for 200 seconds and then shuts it down.
 */
package edu.gallavan.cs.hb;

import org.apache.storm.Config;
import org.apache.storm.LocalCluster;
import org.apache.storm.StormSubmitter;
import org.apache.storm.topology.TopologyBuilder;
import org.apache.storm.tuple.Fields;

public class HeartBeatTopology {

	public static void main(String[] args) throws Exception {
	    TopologyBuilder builder = new TopologyBuilder();

	    builder.setSpout("spout", new HeartBeatSpout(), 1);
	    // Grouping on userid sends every tuple for a user to the same bolt task, so that task
	    // holds all of the user's totals.
	    builder.setBolt("hbuser", new HeartBeatBolt(), 1).fieldsGrouping("spout", new Fields("userid"));
	    builder.setBolt("hballuser", new HeartBeatAllUsersBolt(), 1).fieldsGrouping("hbuser", new Fields("dailyKey", "weeklyKey", "monthlyKey", "yearlyKey"));

	    Config conf = new Config();
	    if (args != null && args.length > 0) { // cluster mode
	      conf.setNumAckers(0);
	      StormSubmitter.submitTopology(args[0], conf, builder.createTopology());
	    }
	    else {
		      conf.setMaxTaskParallelism(3);
		      
		      LocalCluster cluster = new LocalCluster();
		      cluster.submitTopology("hb-loc", conf, builder.createTopology());

		      Thread.sleep(200000);
		      cluster.shutdown();
	    }
	}
	
}
