/*
 * Storm bolt that trains a Bayes classifier in prepare and classifies each incoming tweet in
 * execute. prepare reads the first TwitterConstants.noOfTrainingRecs records through DataProducer
 * and learns each record's category from its features. execute takes the id and feature array
 * emitted by TwitterSentimentScheme. It prints the predicted category with the seconds since the
 * first tuple, then acks; it emits nothing.
 */
package edu.gallavan.cs.bayes;

import edu.gallavan.cs.bc.BayesClassifier;
import edu.gallavan.cs.bc.Classifier;

import java.util.Arrays;
import java.util.Map;

import org.apache.storm.task.OutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;

public class TwitterClassifier extends BaseRichBolt {
	public static final String boltName = "bcclassifier";
	long starttime=-1;
	private OutputCollector collector = null;
	Classifier<String, String> bayes=null;
	
	private static final String CATEGORY_ONE = "1";
	private static final String CATEGORY_ZERO = "0";
	
	public void 
	prepare(Map stormConf, 
			TopologyContext context, 
			OutputCollector collector) 
	{
		this.collector = collector;
		bayes = new BayesClassifier<String, String>();
		DataProducer dp = new DataProducer();
		dp.readAll(TwitterConstants.inputFileName, TwitterConstants.noOfTrainingRecs);
		//Train..
		for(TwitterTuple bct : dp.tupleList) 
		{
				bayes.learn(bct.classification, 
						Arrays.asList(bct.featureArray));
		}
	}

	@Override
	public void 
	execute(Tuple input) 
	{
		// The clock starts at the first tuple, not in prepare, so training time is left out of the
		// elapsed figure.
		if(starttime<0) 
		{
			starttime=System.currentTimeMillis();
		}
		//0 -> msg id
		//1 -> features
		String id = input.getString(0);
		// Field 1 holds the String[] placed there by TwitterSentimentScheme.
		String[] toclassify = (String[])input.getValue(1);
		String category = 
				bayes.classify(Arrays.asList(toclassify)).getCategory();
		double timeTakenSecs = ((System.currentTimeMillis()-starttime)/1000.0);
		System.out.println("Record id: "+id+", category:"+
		category+" "+timeTakenSecs);
		collector.ack(input);
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) 
	{
		declarer.declare(new Fields("useg_id", "ts",
				"sum_speed_t5", "no_reports_t5",
				"numv_t1"));
	}

}
