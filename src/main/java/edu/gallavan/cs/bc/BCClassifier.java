package edu.gallavan.cs.bc;

import java.util.Arrays;
import java.util.Map;

import org.apache.storm.task.OutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;

/**
 * Storm bolt that trains a Bayes classifier when it starts, then classifies each incoming record
 * and logs the result.
 */
public class BCClassifier extends BaseRichBolt {

	public static final String boltName = "bcclassifier";
	private static final String CATEGORY_ONE = "1";
	private static final String CATEGORY_ZERO = "0";
	
	/**
	 * Stays negative until the first tuple arrives. Reported times are measured from that first
	 * tuple, not from startup.
	 */
	long starttime = -1;

	// variable within which output records will be emitted
	private OutputCollector collector = null;

	Classifier<String, String> bayes = null;
	/*
	 * prepare - invoked during initialization
	 * 
	 */
	public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
		this.collector = collector;		
		//first create the bayes classifier
		bayes = new BayesClassifier<>();

		//collect the training data
		DataProducer dp = new DataProducer();
		dp.readAll(BCConstants.inputFileName, BCConstants.noOfTrainingRecs);

		//start training
		for (BCTuple bct : dp.tupleList) {
			// Each record's diagnosis is the category and its feature strings are the features.
			bayes.learn(bct.diagnosis, Arrays.asList(bct.featureArray));
		}
	}



	/*
	 * execute - will be called multiple times by the framework, 1 tuple at a time
	 * Each tuple carries a record id and its feature array
	 */
	public void execute(Tuple input) {
		if (starttime < 0)
			starttime = System.currentTimeMillis();
		
		String id = input.getString(0);
		// Index 1 holds the feature array produced by TwitterSentimentScheme, whose fields are
		// ordered id, features.
		String[] toclassify = (String[]) input.getValue(1);
		String category = bayes.classify(Arrays.asList(toclassify)).getCategory();
		// Elapsed milliseconds since the first tuple. For example, 2500 ms is divided below to
		// give 2.5 seconds.
		double timeTakenSecs = (System.currentTimeMillis() - starttime);
		timeTakenSecs = timeTakenSecs/1000;
		System.out.println("Record id: "+ id + ", category:" + category + " " + timeTakenSecs );


		// Nothing is emitted, so acking completes the tuple. Without the ack the spout replays it
		// after the message timeout.
		this.collector.ack(input);   // ack the tuple
	}



	/*
	 * declareOutputFields - all bolts must declare the names for their respective output (i.e., emitted) values
	 */
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		declarer.declare(new Fields("useg_id", "ts", "sum_speed_t5", "no_reports_t5", "numv_t1"));   
	}

}
