package edu.gallavan.cs.bc;

import org.apache.storm.Config;
import org.apache.storm.LocalCluster;
import org.apache.storm.StormSubmitter;
import org.apache.storm.kafka.BrokerHosts;
import org.apache.storm.kafka.KafkaSpout;
import org.apache.storm.kafka.SpoutConfig;
import org.apache.storm.kafka.ZkHosts;
import org.apache.storm.spout.SchemeAsMultiScheme;
import org.apache.storm.topology.TopologyBuilder;

public class BCTopology
{
	
	private static KafkaSpout getKafkaSpout(String brokerZkStr, String topicName) {
		BrokerHosts brokerHosts = new ZkHosts(brokerZkStr);
		// "kafkaSpout" is the id under which consumer offsets are stored in ZooKeeper. Changing it
		// starts consumption from scratch.
		SpoutConfig kafkaConfig = new SpoutConfig(brokerHosts, topicName, "", "kafkaSpout");
		kafkaConfig.scheme = new SchemeAsMultiScheme(new TwitterSentimentScheme());
		return new KafkaSpout(kafkaConfig);


	}
	/**
	 * Three arguments (topology name, ZooKeeper host:port, topic) submit to a cluster. Any other
	 * count runs a local test.
	 */
	public static void main( String[] args ) throws Exception
    {
		System.out.println("BC starting.. args topologyname zookeeper ip:port topicname");
        TopologyBuilder builder = new TopologyBuilder();
		
		
		if (args.length == 3) {
			//just submit to cluster
			String brokerZkStr = args[1];
			String topicName = args[2];

			
			/*
			 * Construct topology with 1 spout and 1 bolt
			 * The bolt takes its input from the spout
			 */
		
			
			builder.setSpout("TweetSpout", getKafkaSpout(brokerZkStr, topicName), 1);
			// set the bolt for classifying. This is instantiated with 1 instance (second argument of the setBolt)
			// Stream grouping specifies how the data will be distributed to the bolts instances.
			builder.setBolt("ClassifingBolt", new BCClassifier(), 1).shuffleGrouping("TweetSpout");
			
		
		
			Config conf = new Config();
			conf.setDebug(false);
			conf.setNumWorkers(2);
			// Tuples not acked within 300 seconds are failed and replayed by the spout.
			conf.put("topology.message.timeout.secs", 300);
			// Caps unacked tuples in flight per spout task at 500. This throttles the spout when
			// the bolt falls behind.
			conf.setMaxSpoutPending(500);
			
			StormSubmitter.submitTopology(args[0], conf, builder.createTopology());
			
			
		} else {
			
			// local test
			builder.setSpout("TweetSpout", getKafkaSpout("localhost:2181", "tweets"), 1);
			// set the bolt for classifying. This is instantiated with 1 instance (second argument of the setBolt)
			// Stream grouping specifies how the data will be distributed to the bolts instances.
			builder.setBolt("ClassifingBolt", new BCClassifier(), 1).shuffleGrouping("TweetSpout");
			
		
			// create the configuration for how the topology should run
			
			Config conf = new Config();
			conf.setDebug(true);
			conf.setMaxTaskParallelism(1);
			
			// create a local cluster and execute the topology
			
			LocalCluster cluster = new LocalCluster();
			cluster.submitTopology("lrb-topology", conf, builder.createTopology());
			// 2,000,000 ms is about 33 minutes of local run time before shutdown.
			Thread.sleep(2000000);
			cluster.shutdown();
			
		}
    }
}
