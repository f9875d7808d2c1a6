/*
 * Wires the encrypted heart-beat pipeline. Spout tuples are routed by userid to the per-user bolt,
 * and that bolt's output is grouped on its four period keys into the all-users bolt. DET and
 * Additive are registered for serialization so their values can travel between workers.
 */
package edu.gallavan.cs.hb;

import edu.gallavan.cs.type.Additive;
import edu.gallavan.cs.type.DET;

import org.apache.storm.Config;
import org.apache.storm.LocalCluster;
import org.apache.storm.StormSubmitter;
import org.apache.storm.topology.TopologyBuilder;
import org.apache.storm.tuple.Fields;

/**
 * HeartBeatTopology over encrypted heart beats: EncHeartBeatBolt answers EncClientLoadTester.
 */
public class EncHeartBeatTopology {

	public static void main(String[] args) throws Exception {
	    TopologyBuilder builder = new TopologyBuilder();

	    builder.setSpout("spout", new EncHeartBeatSpout(), 1);
	    builder.setBolt("hbuser", new EncHeartBeatBolt(), 1).fieldsGrouping("spout", new Fields("userid"));
	    builder.setBolt("hballuser", new EncHeartBeatAllUsersBolt(), 1).fieldsGrouping("hbuser", new Fields("dailyKey", "weeklyKey", "monthlyKey", "yearlyKey"));

	    Config conf = new Config();
	    conf.registerSerialization(DET.class);
	    conf.registerSerialization(Additive.class);
	    // With a topology name argument it is submitted to the cluster with ackers off. Otherwise
	    // it runs on a local cluster for 200 seconds and then shuts down.
	    if (args != null && args.length > 0) { // cluster mode
	      conf.setNumAckers(0);
	      StormSubmitter.submitTopology(args[0], conf, builder.createTopology());
	    }
	    else {
		      conf.setMaxTaskParallelism(3);

		      LocalCluster cluster = new LocalCluster();
		      cluster.submitTopology("enchb-loc", conf, builder.createTopology());

		      Thread.sleep(200000);
		      cluster.shutdown();
	    }
	}

}
