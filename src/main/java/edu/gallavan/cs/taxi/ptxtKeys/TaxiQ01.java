/*
 * Submits the key-rotation variant of the taxi top-10 topology. A Kafka spout decodes messages
 * with this package's TaxiScheme, and seven TaxiBolt1 executors, partitioned on routeIdKey1, keep
 * windowed counts under one or two keys. A single TaxiBolt2 merges their rankings. The arguments
 * are the topology name, the ZooKeeper ip:port and the topic.
 */
package edu.gallavan.cs.taxi.ptxtKeys;

import edu.gallavan.cs.PheStormException;

import org.apache.storm.Config;
import org.apache.storm.StormSubmitter;
import org.apache.storm.kafka.BrokerHosts;
import org.apache.storm.kafka.KafkaSpout;
import org.apache.storm.kafka.SpoutConfig;
import org.apache.storm.kafka.ZkHosts;
import org.apache.storm.spout.SchemeAsMultiScheme;
import org.apache.storm.topology.TopologyBuilder;
import org.apache.storm.tuple.Fields;

public class TaxiQ01{
	private static KafkaSpout getKafkaSpout(String brokerZkStr, String topicName) {
		BrokerHosts hosts = new ZkHosts(brokerZkStr);
		SpoutConfig spoutConfig = new SpoutConfig(hosts, topicName, "", "kafkaSpout");
		spoutConfig.scheme = new SchemeAsMultiScheme(new TaxiScheme());
		return new KafkaSpout(spoutConfig);
	}
	public static void main(String[] args) throws Exception {
		System.out.println("TaxiQ1 starting..");
		if(args.length<2) {
			throw new PheStormException("Please provide zookeeper location ip:port");
		}
		String zkIp = args[1];
		if(args.length<3) {
    			throw new PheStormException("Please provide kafka topic name the spout will subscribe to");
    		}
		String topicName = args[2];
		final TopologyBuilder builder = new TopologyBuilder();
                builder.setSpout("TaxiSpout", getKafkaSpout(zkIp, topicName), 1);                
		// Tuples with an equal routeIdKey1 go to one executor, which during a key overlap also
		// counts them under routeIdKey2 in its own secondary map.
		builder.setBolt("TaxiBolt1", new TaxiBolt1(), 7).fieldsGrouping("TaxiSpout", new Fields("routeIdKey1"));
		builder.setBolt("TaxiBolt2", new TaxiBolt2(), 1).shuffleGrouping("TaxiBolt1", "aggregateStream");
	//topology configuration
        	Config stormConfig = new Config();
        	stormConfig.setDebug(false);
        	stormConfig.setNumWorkers(7);
		stormConfig.put(Config.TOPOLOGY_MESSAGE_TIMEOUT_SECS, 300);
		// At most 500 spout tuples wait for acks; TaxiBolt1 emits unanchored, so each one is done
		// once TaxiBolt1 acks it.
		stormConfig.setMaxSpoutPending(500);
		stormConfig.put(Config.TOPOLOGY_ACKER_EXECUTORS, 3);
       		// TaxiBolt2 stops a topology at the end marker only if it is named "taxi".
       		StormSubmitter.submitTopology(args[0], stormConfig, builder.createTopology());
	}
}
