/*
 * Builds and runs a Storm topology with a Kafka spout that decodes tweet messages into (id,
 * features). One TwitterClassifier bolt classifies them through shuffle grouping. With three
 * arguments (topology name, ZooKeeper address, topic) it submits to a cluster. Otherwise it runs
 * in a local cluster against localhost:2181 and topic "tweets", the topic DataProducer writes to.
 */
package edu.gallavan.cs.bayes;

import org.apache.storm.Config;
import org.apache.storm.LocalCluster;
import org.apache.storm.StormSubmitter;
import org.apache.storm.kafka.BrokerHosts;
import org.apache.storm.kafka.KafkaSpout;
import org.apache.storm.kafka.SpoutConfig;
import org.apache.storm.kafka.ZkHosts;
import org.apache.storm.spout.SchemeAsMultiScheme;
import org.apache.storm.topology.TopologyBuilder;

public class 
TwitterTopology 
{
	private static
	KafkaSpout 
	getKafkaSpout(String brokerZkStr, String topicName) 
	{
		BrokerHosts brokerHosts = new ZkHosts(brokerZkStr);
		// Offsets are stored under an empty ZooKeeper root with the consumer id kafkaSpout.
		SpoutConfig kafkaConfig = new SpoutConfig(brokerHosts, topicName, "", "kafkaSpout");
		kafkaConfig.scheme = new SchemeAsMultiScheme(new TwitterSentimentScheme());
		return new KafkaSpout(kafkaConfig);
	}
	
public static void 
main(String[] args) throws Exception 
{
	  	System.out.println("BC starting.. args topologyname zookeeper ip:port topicname");
        TopologyBuilder builder = new TopologyBuilder();
        if(args.length==3) 
        {
        		String brokerZkStr = args[1];
        		String topicName= args[2];
        		builder.setSpout("TweetSpout", 
                    getKafkaSpout(brokerZkStr, topicName), 1);
            builder.setBolt("ClassifingBolt", 
            		new TwitterClassifier(), 1).shuffleGrouping("TweetSpout");
            Config conf = new Config();
            conf.setDebug(false);
            conf.setNumWorkers(2);
            // Tuples left unacked after 300 seconds are failed and replayed; at most 500 may be
            // pending per spout task.
            conf.put("topology.message.timeout.secs", 300);
            conf.setMaxSpoutPending(500);
            StormSubmitter.submitTopology(args[0], conf, builder.createTopology());
        }
        else 
        {
	        builder.setSpout("TweetSpout",     getKafkaSpout("localhost:2181", "tweets"), 1);
             builder.setBolt("ClassifingBolt", 
             		new TwitterClassifier(), 1).shuffleGrouping("TweetSpout");
        	 Config conf = new Config();
             conf.setDebug(true);
        	 conf.setMaxTaskParallelism(1);
        
         	 LocalCluster cluster = new LocalCluster();
        	 cluster.submitTopology("tweet-topology", conf, builder.createTopology());
             // The local topology runs for 2000000 ms, about 33 minutes, before shutdown.
             Thread.sleep(2000000);

             cluster.shutdown();
        }
    }
}
