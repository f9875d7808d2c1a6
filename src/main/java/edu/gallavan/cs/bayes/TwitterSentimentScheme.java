package edu.gallavan.cs.bayes;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.storm.spout.Scheme;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Values;
import org.apache.storm.utils.Utils;

public class TwitterSentimentScheme implements Scheme 
{
	public static int count=0;
	public static final String STRING_SCHEME_KEY = "str";

	public List<Object> deserialize(ByteBuffer buffer) 
	{

        // Only this message's remaining bytes: a Kafka payload shares its array with the whole fetch.
        byte[] bytes = Utils.toByteArray(buffer);
        long time = System.currentTimeMillis();
        
        System.err.println("Reading from kafka"+count++);
		if(bytes!=null) 
		{
			TwitterTuple bct = new TwitterTuple();
			try 
			{
				// A message that fails to decode is skipped: for null the spout emits nothing.
				bct.getFeatureStringArr(bytes);
			} 
			catch (Exception e) 
			{
				e.printStackTrace(System.err);
				return null;
			}
			String id=bct.id;
			String[] featureArray=bct.featureArray;
			// The order must match getOutputFields, because TwitterClassifier reads id at position
			// 0 and features at position 1.
			return new Values(id,featureArray);
		}
		return null;
	}

	public Fields getOutputFields() 
	{
		return new Fields("id", "features");
	}
	
}
