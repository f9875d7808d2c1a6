/*
 * Reads labelled CSV records from TwitterConstants.inputFileName and publishes them to the Kafka
 * topic "tweets" as Kryo-encoded bytes. main builds the producer from the classpath resource
 * kafkaproducer.props and loads at most the requested number of records. It then sends that many
 * messages, reusing records cyclically. TwitterClassifier also calls readAll to get its training
 * set.
 */
package edu.gallavan.cs.bayes;

import com.google.common.io.Resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;

public class DataProducer {

	/**
	 * Public so that TwitterClassifier can train from the parsed records.
	 */
	public ArrayList<TwitterTuple> tupleList = null;
	public int tuplesRead;
	
	void readAll(String fname, int maxNo)
	{
		tupleList = new ArrayList<TwitterTuple>();
		try(BufferedReader br = new BufferedReader(new FileReader(fname))) 
		{
			int count = 0;
		    String line;
		    while ((line = br.readLine()) != null) 
		    {
		    		TwitterTuple twitterTuple = new TwitterTuple(line);
		    		tupleList.add(twitterTuple);
		    		count++;
		    		// Caps parsing at maxNo records; with maxNo 0 one record is still kept,
		    		// because count is checked after adding.
		    		if (count >= maxNo)
		    			break;
		    }
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	
	public static void main(String[] args) throws IOException 
	{
		KafkaProducer<String, byte[]> producer;
		// The producer is built before the argument check, from properties on the classpath.
		try(InputStream props = Resources.getResource("kafkaproducer.props").openStream())
		{
			Properties properties = new Properties();
			properties.load(props);
			producer = new KafkaProducer<>(properties);
		}
		if(args.length!=2) 
		{
			System.out.println("Incorrect number or parameters: Use datarate maxnoofmsgs");
			System.exit(0);
		}
		int datarate = Integer.parseInt(args[0]);
		int maxNoOfMessages = Integer.parseInt(args[1]);
		DataProducer dp = new DataProducer();
		dp.readAll(TwitterConstants.inputFileName, maxNoOfMessages);
		System.err.println("Finished reading"+maxNoOfMessages);
		
		dp.startSend(producer, maxNoOfMessages);
		
		try {
			System.out.println("Finished sending.. Wait for a bit");
			// Waits 600000 ms, ten minutes, before exiting.
			Thread.sleep(600000);
			producer.close();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
	}
	
	private void saveToFile(String fname) 
	{
		FileOutputStream fos=null;
		ObjectOutputStream oos=null;
		try {
			fos = new FileOutputStream(fname);
			oos = new ObjectOutputStream(fos);
			// Stores the whole record list with Java object serialization.
			oos.writeObject(tupleList);
			oos.close();
		} catch (FileNotFoundException e) 
		{
			System.out.println("Unable to create file "+ fname);
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
			if(oos!=null) 
			{
				try 
				{
					oos.close();
				} catch (IOException e1) 
				{
					e1.printStackTrace();
				}
			}
		}
	}
	
	private void startSend(KafkaProducer<String, byte[]> producer, 
			int maxNoOfMessages) 
	{
		try
        {
			int uniqTup = tupleList.size();
			System.err.print("Finished Sending");
			for (int i = 0; i < maxNoOfMessages; i++) 
            {   
            	// Wraps around the list: with 2 records and 5 messages the indices are 0,1,0,1,0.
            	// An empty list makes i%0 throw, and the catch below prints it.
            	int index = i%uniqTup;
            	byte[] record = tupleList.get(index).getFeatureByteArray();
            	// Sent with no key, which leaves the partition choice to the producer.
            	producer.send(new ProducerRecord<String, byte[]>("tweets", record));
            	System.err.print(","+index);
    		}
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace(System.err);
        }
        finally
        {
            producer.close();
        }
	}
	
}
