/*
 * Builds and submits a Storm topology in which a spout feeds a SumBolt, choosing one of three
 * wirings by the second argument: a plain spout with no privacy, a spout that encrypts its own
 * output, or a plain spout followed by a separate EncryptBolt. The first argument names the
 * topology and the third sets spout parallelism, from which the other stages' executor and task
 * counts are derived.
 */
package edu.gallavan.cs.applications;

import edu.gallavan.cs.applications.bolt.EncryptBolt;
import edu.gallavan.cs.applications.bolt.SumBolt;
import edu.gallavan.cs.applications.spout.GroupSumNoPrivacy;
import edu.gallavan.cs.applications.spout.GroupSumSpout;

import org.apache.storm.Config;
import org.apache.storm.LocalCluster;
import org.apache.storm.StormSubmitter;
import org.apache.storm.topology.TopologyBuilder;
import org.apache.storm.tuple.Fields;

public class FilterTopology 
{
	
    public static void main( String[] args ) throws Exception
    {  
     	TopologyBuilder builder = new TopologyBuilder();
     	if(args.length < 3)
		{
			System.out.println("GroupSumTopology topologyname noprivacy parallelismhint");
			System.exit(0);
		}
		int parallelism = Integer.parseInt(args[2]);
		// The sum stage gets four times the spout parallelism, e.g. a hint of 3 gives 12 executors
		// and 12 tasks.
		int sumparallel = 4 * parallelism ;
		if("noprivacy".equals(args[1]))
		{
			// Shuffle grouping here spreads tuples of any group over all sum tasks, while the
			// other two modes use fields grouping so one group's tuples reach one task.
			builder.setSpout("wordspout", new GroupSumNoPrivacy(), parallelism).setNumTasks(parallelism);
			builder.setBolt("sum", new SumBolt(false), sumparallel)
				   .shuffleGrouping("wordspout").setNumTasks(sumparallel);
		}
		else if("spoutenc".equals(args[1]))
		{
			builder.setSpout("sumspout", new GroupSumSpout(true,true), parallelism).setNumTasks(parallelism);
			builder.setBolt("sum", new SumBolt(true), sumparallel)
				   .fieldsGrouping("sumspout", new Fields("group")).setNumTasks(sumparallel);
		}
		else
		{
			// Any mode word other than noprivacy or spoutenc lands here; the encrypt stage runs at
			// twice the spout parallelism and the sum bolt groups on the encgroup field of its
			// output.
			builder.setSpout("sumspout", new GroupSumSpout(), parallelism).setNumTasks(parallelism);
			builder.setBolt("encbolt", new EncryptBolt(true),2*parallelism)
			.shuffleGrouping("sumspout").setNumTasks(2* parallelism);
			 builder.setBolt("sum", new SumBolt(true), sumparallel)
			.fieldsGrouping("encbolt", new Fields("encgroup")).setNumTasks(sumparallel);
		}
        Config conf = new Config();
        if(args!=null&&args.length>0)
        {
        	// Cluster settings allow at most 20 pending tuples per spout task and sample
        	// statistics on every tuple.
        	conf.setNumAckers(10); 
        	conf.setNumWorkers(10);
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
