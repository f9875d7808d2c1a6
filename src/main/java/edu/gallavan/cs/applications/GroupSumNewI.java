/*
 * Submits a two-stage topology through the project's Cfl builder: one GroupSumSpoutNewI task
 * feeding one SumBolt task built with true. Submission exceptions are printed rather than
 * rethrown, so main returns normally after a failure.
 */
package edu.gallavan.cs.applications;

import edu.gallavan.cs.applications.bolt.SumBolt;
import edu.gallavan.cs.applications.spout.GroupSumSpoutNewI;
import edu.gallavan.cs.topology.CflSpoutDeclarer;
import edu.gallavan.cs.topology.CflTopologyBuilder;

import org.apache.storm.Config;
import org.apache.storm.StormSubmitter;
import org.apache.storm.generated.AlreadyAliveException;
import org.apache.storm.generated.AuthorizationException;
import org.apache.storm.generated.InvalidTopologyException;
import org.apache.storm.tuple.Fields;

public class GroupSumNewI 
{
    public static void main(String[] args) 	
    {  
    	CflTopologyBuilder builder = new CflTopologyBuilder(true);

    	CflSpoutDeclarer spd = builder.setSpout("sumspout", new GroupSumSpoutNewI(), 1);

    	// The bolt subscribes by the component name the spout declarer reports, and fields
    	// grouping on group sends every tuple with the same group value to the same sum task.
    	builder.setBolt("sum", new SumBolt(true), 1).fieldsGrouping(spd.getComponentName(), new Fields("group"));
    	 
    	 Config conf = new Config();
     	
         // provide nimbus host 
         conf.setDebug(true);
         conf.put("nimbus.host","nimbus01.example");
         //Number of acker executors
         conf.setNumAckers(3);     
         
         try
         {
         		// args[0] is read with no length check, so running with no arguments throws
         		// ArrayIndexOutOfBoundsException here.
         		StormSubmitter.submitTopology(args[0], conf, builder.createTopology());
         }
         catch(AlreadyAliveException e){
 			e.printStackTrace();
         } catch (InvalidTopologyException e) {
 			e.printStackTrace();
 		} catch (AuthorizationException e) {
 			
 			e.printStackTrace();
 		} 
    }
}
