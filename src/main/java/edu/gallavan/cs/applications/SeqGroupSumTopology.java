/*
 * Builds and submits a three-stage Storm pipeline: SeqSumSpout emits to CompareBolt, whose output
 * goes to SimpleSumBolt, each hop by shuffle grouping. Five arguments are needed: topology name,
 * mode, and task counts for the spout, compare and sum stages. The mode noprivacy builds every
 * component with its privacy flag false, and any other word sets it true. Submission failures are
 * printed and not rethrown.
 */
package edu.gallavan.cs.applications;

import edu.gallavan.cs.applications.bolt.CompareBolt;
import edu.gallavan.cs.applications.bolt.SimpleSumBolt;
import edu.gallavan.cs.applications.spout.SeqSumSpout;

import org.apache.storm.Config;
import org.apache.storm.StormSubmitter;
import org.apache.storm.generated.AlreadyAliveException;
import org.apache.storm.generated.AuthorizationException;
import org.apache.storm.generated.InvalidTopologyException;
import org.apache.storm.topology.TopologyBuilder;

public class SeqGroupSumTopology 
{
    public static void main( String[] args ) 
    {  
     	TopologyBuilder builder = new TopologyBuilder();
     	
     	// The usage line names four arguments, but five are read, and fewer than five exits here.
     	if(args.length < 5)
		{
			System.out.println("TopologyClass topologyname noprivacy/withprivacy spouttasks sumtasks");
			System.exit(0);
		}
		
		int spouttasks = Integer.parseInt(args[2]);
		int comptasks = Integer.parseInt(args[3]);
		int sumtasks = Integer.parseInt(args[4]);
		
		System.out.println("Args:0:"+args[0]+",1:"+args[1]+",2:"+args[2]+",3:"+args[3]+",4:"+args[4]);
		
		if("noprivacy".equals(args[1]))
		{
			builder.setSpout("spout", new SeqSumSpout(true, false), spouttasks).setNumTasks(spouttasks);
			// CompareBolt is built with its single-argument constructor here, unlike the
			// compare-only topology, which also passes 1.
			builder.setBolt("componly", new CompareBolt(false), comptasks)
			.shuffleGrouping("spout").setNumTasks(comptasks);
			// Shuffle grouping sends each compare output tuple to any one sum task, so each sum
			// task receives only part of the stream.
			builder.setBolt("sumonly", new SimpleSumBolt(false), sumtasks)
			.shuffleGrouping("componly").setNumTasks(sumtasks);				
		}
		else
		{
			builder.setSpout("spout", new SeqSumSpout(true, true), spouttasks).setNumTasks(spouttasks);
			builder.setBolt("componly", new CompareBolt(true), comptasks)
			.shuffleGrouping("spout").setNumTasks(comptasks);
			builder.setBolt("sumonly", new SimpleSumBolt(true), sumtasks)
			.shuffleGrouping("componly").setNumTasks(sumtasks);		
		}
        Config conf = new Config();
        if(args!=null&&args.length>0)
        {
        	conf.setNumAckers(0); 
        	// One worker per task across all three stages, e.g. 2, 4 and 4 tasks give 10 workers.
        	conf.setNumWorkers(spouttasks+comptasks+sumtasks);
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
