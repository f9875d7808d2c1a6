/*
 * Builds and submits a two-stage Storm topology in which SimpleSumSpout feeds SimpleSumBolt by
 * shuffle grouping. The mode word noprivacy uses a plain spout and a bolt flag of false, while
 * spoutenc builds the spout with two true flags and the bolt with true.
 */
package edu.gallavan.cs.applications;

import edu.gallavan.cs.applications.bolt.SimpleSumBolt;
import edu.gallavan.cs.applications.spout.SimpleSumSpout;

import org.apache.storm.Config;
import org.apache.storm.LocalCluster;
import org.apache.storm.StormSubmitter;
import org.apache.storm.topology.TopologyBuilder;

public class SimpleSumTopology 
{
    public static void main( String[] args ) throws Exception
    {  
     	TopologyBuilder builder = new TopologyBuilder();
     	if(args.length < 4)
		{
			System.out.println("SimpleSumTopology topologyname noprivacy spouttasks sumtasks");
			System.exit(0);
		}
		int spouttasks = Integer.parseInt(args[2]);
		int sumtasks = Integer.parseInt(args[3]);
		if("noprivacy".equals(args[1]))
		{
			builder.setSpout("sumspout", new SimpleSumSpout(), spouttasks).setNumTasks(spouttasks);
			builder.setBolt("sum", new SimpleSumBolt(false), sumtasks)
			.shuffleGrouping("sumspout").setNumTasks(sumtasks); 
		}
		else if("spoutenc".equals(args[1]))
		{
			builder.setSpout("sumspout", new SimpleSumSpout(true,true), spouttasks).setNumTasks(spouttasks);
			builder.setBolt("sum", new SimpleSumBolt(true), sumtasks)
			.shuffleGrouping("sumspout").setNumTasks(sumtasks); 
		}
		
        // Any mode word other than the two above declares no components before this point.
        Config conf = new Config();
        if(args!=null&&args.length>0)
        {
        	conf.setNumAckers(0); 
        	// One worker per task, e.g. 2 spout and 3 sum tasks give 5 workers; no ackers are
        	// configured.
        	conf.setNumWorkers(spouttasks+sumtasks);
        	conf.setMaxSpoutPending(20);
        	conf.setDebug(false); //PUT it to true only for testing    
        	conf.setStatsSampleRate(1.0d);
            StormSubmitter.submitTopology(args[0], conf, builder.createTopology());
        }    
        else
        {            
        	conf.setMaxTaskParallelism(3);  
        	LocalCluster cluster = new LocalCluster();
        	cluster.submitTopology("group-sum", conf, builder.createTopology());
        	Thread.sleep(20000);
        	cluster.shutdown();
        }
    }
}
