/*
 * Builds and submits a two-stage Storm topology in which SeqCompOnlySpout feeds CompareBolt by
 * shuffle grouping. Arguments are topology name, mode, spout task count and compare task count;
 * noprivacy passes false as the privacy flag of both components, and any other word passes true.
 * Submission errors are caught and printed, so main returns normally.
 */
package edu.gallavan.cs.applications;

import edu.gallavan.cs.applications.bolt.CompareBolt;
import edu.gallavan.cs.applications.spout.SeqCompOnlySpout;

import org.apache.storm.Config;
import org.apache.storm.StormSubmitter;
import org.apache.storm.generated.AlreadyAliveException;
import org.apache.storm.generated.AuthorizationException;
import org.apache.storm.generated.InvalidTopologyException;
import org.apache.storm.topology.TopologyBuilder;

public class SeqCompOnlyTopology 
{
    public static void main( String[] args ) 
    {  
     	TopologyBuilder builder = new TopologyBuilder();
     	
     	// The usage text calls the fourth argument sumtasks, but it is parsed as the compare
     	// bolt's task count.
     	if(args.length < 4)
		{
			System.out.println("TopologyClass topologyname noprivacy/withprivacy spouttasks sumtasks");
			System.exit(0);
		}
		
		int spouttasks = Integer.parseInt(args[2]);
		int comptasks = Integer.parseInt(args[3]);
		
		
		System.out.println("Args:0:"+args[0]+",1:"+args[1]+",2:"+args[2]+",3:"+args[3]);
		
		if("noprivacy".equals(args[1]))
		{
			// Both branches give the spout true as its first flag and the compare bolt 1 as its
			// second argument; only the privacy flags differ.
			builder.setSpout("spout", new SeqCompOnlySpout(true, false), spouttasks).setNumTasks(spouttasks);
			builder.setBolt("componly", new CompareBolt(false,1), comptasks)
			.shuffleGrouping("spout").setNumTasks(comptasks);
				
		}
		else
		{
			builder.setSpout("spout", new SeqCompOnlySpout(true, true), spouttasks).setNumTasks(spouttasks);
			builder.setBolt("componly", new CompareBolt(true,1), comptasks)
			.shuffleGrouping("spout").setNumTasks(comptasks);
			
		}
        Config conf = new Config();
        if(args!=null&&args.length>0)
        {
        	conf.setNumAckers(0); 
        	// One worker per task, e.g. 2 spout and 6 compare tasks give 8 workers.
        	conf.setNumWorkers(spouttasks+comptasks);
        	conf.setMaxSpoutPending(20);
        	conf.setDebug(false); //PUT it to true only for testing    
        	conf.setStatsSampleRate(1.0d);
            try {
            	StormSubmitter.submitTopology(args[0], conf, builder.createTopology());
            }catch(AlreadyAliveException e){
            	System.out.println("Topology already running");
    			e.printStackTrace();
            } catch (InvalidTopologyException e) {
            	System.out.println("Invalid Topology");
    			e.printStackTrace();
    		} catch (AuthorizationException e) {
    			
    			e.printStackTrace();
    		} 
        }        
    }
}
