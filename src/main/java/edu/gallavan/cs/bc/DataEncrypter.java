/*
 * Reads every line of a record file into BCTuple objects and prints each record's
 * deterministically encrypted copy to standard output. main takes the file from its first argument
 * and runs readAll before encrypt, which depends on the list readAll creates.
 */
package edu.gallavan.cs.bc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.kafka.clients.producer.KafkaProducer;

public class DataEncrypter {

	private ArrayList<BCTuple> tupleList = null;
	public int tuplesRead;
	static String fname = "/Users/sampleuser/github/phestorm/src/main/resources/wdbc.data";
	
	/**
	 * Unlike DataProducer.readAll there is no cap, so every line becomes a tuple, including short
	 * ones whose fields stay null.
	 */
	void readAll(String fname) {
		tupleList = new ArrayList<BCTuple>();
		
		try (BufferedReader br = new BufferedReader(new FileReader(fname))) {
			for (String line; (line = br.readLine()) != null;) {

			  	BCTuple bctuple = new BCTuple(line);
		    	tupleList.add(bctuple);
	        
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	   * @param args the command line arguments
	   * @throws java.io.IOException
	   */
	  public static void main(String[] args) throws IOException {
	 
		// Exactly two arguments are required; any other count exits with status 0 and does
		// nothing.
		if(args.length != 2)
            System.exit(0);
		    
		    fname = args[0];
		    DataEncrypter dp = new DataEncrypter();
		    dp.readAll(fname);
		    dp.encrypt();
		    
	  }



	private void encrypt() {
		// The list is null only when readAll never ran; a missing file still leaves an empty list,
		// so nothing is printed.
		if (tupleList == null) {
			System.err.println("No tuples to encrypt. Check if file loc is correct");
			return;
		}
		
		for(BCTuple bct:tupleList) {
			BCTuple enctup = bct.encrypt();
			System.out.println(enctup.toString());
		}
		
	}

	private void startSend(KafkaProducer<String, String> producer, int maxNoOfMessages) {
		 try {
			 int uniqTup = tupleList.size();
		        for (int i = 0; i < maxNoOfMessages; i++) {
		        	// The modulo wraps the index: with 3 tuples and 7 messages it visits
		        	// 0,1,2,0,1,2,0; an empty list raises an ArithmeticException, which the
		        	// Throwable handler catches.
		        	int index = i % uniqTup;
		        	System.out.println(tupleList.get(index).toString());
		        }
		    } catch (Throwable throwable) {
		        System.out.printf("%s", throwable.getStackTrace());
		    } finally {
		        producer.close();
		    }
		
	}

	

}
