/*
 * Builds and submits a Storm group-sum topology from four arguments: topology name, a mode word,
 * spout task count and sum task count. The mode picks a plain spout, a spout built with two true
 * flags, or a plain spout followed by a separate EncryptBolt. In every mode the sum bolt receives
 * tuples by fields grouping, so all tuples with one group value meet in one sum task.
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

public class GroupSumTopology 
{
	
    public static void main( String[] args ) throws Exception
    {  
     	TopologyBuilder builder = new TopologyBuilder();
     	
     	// With fewer than four arguments the usage line is printed and the process exits before
     	// any parsing.
     	if(args.length < 4)
		{
			System.out.println("GroupSumTopology topologyname noprivacy spouttasks sumtasks");
			System.exit(0);
		}
		int spouttasks = Integer.parseInt(args[2]);
		int sumtasks = Integer.parseInt(args[3]);
		if("noprivacy".equals(args[1]))
		{
			builder.setSpout("sumspout", new GroupSumNoPrivacy(), spouttasks).setNumTasks(spouttasks);
			builder.setBolt("sum", new SumBolt(false), sumtasks)
				   .fieldsGrouping("sumspout", new Fields("group")).setNumTasks(sumtasks);
		}
		else if("spoutenc".equals(args[1]))
		{
			builder.setSpout("sumspout", new GroupSumSpout(true,true), spouttasks).setNumTasks(spouttasks);
			builder.setBolt("sum", new SumBolt(true), sumtasks)
				   .fieldsGrouping("sumspout", new Fields("group")).setNumTasks(sumtasks);
		}
		else
		{
			// Any other mode word lands here; the encrypt stage gets as many tasks as the spout,
			// fed by shuffle grouping, and the sum bolt groups on the encgroup field of the
			// encrypt bolt's output.
			int enctasks = spouttasks;
			builder.setSpout("sumspout", new GroupSumSpout(), spouttasks).setNumTasks(spouttasks);
			
			builder.setBolt("encbolt", new EncryptBolt(true), enctasks).shuffleGrouping("sumspout").setNumTasks(enctasks);
					
			builder.setBolt("sum", new SumBolt(true), sumtasks)
			.fieldsGrouping("encbolt", new Fields("encgroup")).setNumTasks(sumtasks);
		}
        Config conf = new Config();
        if(args!=null&&args.length>0)
        {
        	conf.setNumAckers(0); 
        	// One worker per spout task plus one, e.g. 4 spout tasks give 5 workers; with zero
        	// ackers Storm does not track tuple trees.
        	conf.setNumWorkers(spouttasks+1);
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
