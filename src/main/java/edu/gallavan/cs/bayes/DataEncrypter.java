/*
 * Loads CSV records as TwitterTuple objects and prints each one's deterministically encrypted
 * form. main needs exactly two arguments and takes the file path from the first. It calls readAll
 * before encrypt, because encrypt relies on readAll having set tupleList.
 */
package edu.gallavan.cs.bayes;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.kafka.clients.producer.KafkaProducer;

public class DataEncrypter {

	private ArrayList<TwitterTuple> tupleList = null;
	public int tuplesRead;
	static String fname = "/Users/exampleuser/github/phestorm/src/main/resources/wdbc.data";
	
	void readAll(String fname)
	{
		tupleList = new ArrayList<TwitterTuple>();
		// A read error is printed and leaves tupleList holding whatever lines were parsed so far.
		try(BufferedReader br = new BufferedReader(new FileReader(fname))) 
		{
		    String line;
		    while ((line = br.readLine()) != null) 
		    {
		    		TwitterTuple twitterTuple = new TwitterTuple(line);
		    		tupleList.add(twitterTuple);
		    }
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	public static void main(String[] args) throws IOException 
	{
		if(args.length!=2) 
		{
			// Any other argument count exits quietly with status 0.
			System.exit(0);
		}
		else
		{
			fname = args[0];
		}
		DataEncrypter dp = new DataEncrypter();
		dp.readAll(fname);
		dp.encrypt();
	}
	
	private void encrypt()
	{
		if(tupleList==null) 
		{
			System.err.println("No tuples to encrypt. Check if file loc is correct");
			return;
		}
		//Encrypt all the tuplets
		ArrayList<TwitterTuple> enctuplelist = new ArrayList<TwitterTuple>();
		for(TwitterTuple bct : tupleList) 
		{
			TwitterTuple enctup=bct.encrypt();
			System.out.println(enctup.toString());
		}
	}
	
	private void startSend(KafkaProducer<String, String> producer, 
			int maxNoOfMessages) 
	{
		try
        {
			int uniqTup = tupleList.size();
            for (int i = 0; i < maxNoOfMessages; i++) 
            {   
            	// Cycles through the loaded records: 3 records and 7 messages print indices
            	// 0,1,2,0,1,2,0.
            	int index = i%uniqTup;
            	System.out.println(tupleList.get(index).toString());
    		}
        }
        catch(Throwable throwable)
        {
            System.out.printf("%s", throwable.getStackTrace());
        }
        finally
        {
            // The producer is closed after sending, on success or failure.
            producer.close();
        }
	}
	
}
