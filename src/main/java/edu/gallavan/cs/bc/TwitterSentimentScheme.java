package edu.gallavan.cs.bc;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.storm.spout.Scheme;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Values;
import org.apache.storm.utils.Utils;

public class TwitterSentimentScheme implements Scheme {

	
	public static int count = 0;
	public static final String STRING_SCHEME_KEY = "str";
	
	public List<Object> deserialize(ByteBuffer b) {
		// Only this message's remaining bytes: a Kafka payload shares its array with the whole fetch.
		byte[] bytes = Utils.toByteArray(b);
		
        long millis = System.currentTimeMillis();
        System.err.println("Reading from kafka" + count++);
		if (bytes != null) {
			BCTuple bct = new BCTuple();
				try {
					// A message that fails to decode is skipped: for null the spout emits nothing.
					bct.getFeatureStringArr(bytes);
				} catch (Exception e) {
					e.printStackTrace(System.err);
					return null;
				}
			
			String id = bct.id;
			String [] featureArray = bct.featureArray;
			return new Values(id, featureArray);
        } else			
			return null;
	}

	/*
	 * Two fields, the record id and its feature array, so storm knows the field names
	 */
	public Fields getOutputFields() {
		// Order matters: BCClassifier reads id at index 0 and features at index 1.
		return new Fields("id", "features");

	}


}
