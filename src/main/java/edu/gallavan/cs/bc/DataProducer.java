/*
 * Loads a capped number of records from the dataset file and publishes each record's Kryo byte
 * form to the Kafka topic "tweets", where TwitterSentimentScheme decodes them for the classifier
 * bolt. main reads producer settings from the classpath resource kafkaproducer.props, parses its
 * two numeric arguments, then calls readAll before startSend, which indexes the list readAll
 * fills. The same readAll, capped at BCConstants.noOfTrainingRecs, also supplies BCClassifier's
 * training records.
 */
package edu.gallavan.cs.bc;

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
	public ArrayList<BCTuple> tupleList = null;
	public int tuplesRead;

	/**
	 * Reads at most maxNo lines; an IOException is printed and leaves whatever was already read in
	 * the list.
	 */
	void readAll(String fname, int maxNo) {
		tupleList = new ArrayList<BCTuple>();
		
		try (BufferedReader br = new BufferedReader(new FileReader(fname))) {
			int count = 0;
			for (String line; (line = br.readLine()) != null;) {

			  	BCTuple bctuple = new BCTuple(line);
		    	tupleList.add(bctuple);
	        
		    	// The count rises after each add, so maxNo 10 stops right after the tenth line,
		    	// while maxNo 0 or below still keeps the first line.
		    	if (++count >= maxNo)
		    		break;
		    	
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
	    // The producer is built from the properties before the arguments are checked, so a bad
	    // properties file fails first.
	    try (InputStream props = Resources.getResource("kafkaproducer.props").openStream()) {
	        Properties properties = new Properties();
	        properties.load(props);
	        KafkaProducer<String, byte []> producer = new KafkaProducer<>(properties);
			if (args.length != 2) {
				System.out.println("Incorrect number or parameters: Use datarate maxnoofmsgs");
	            System.exit(0);	        
	        }
	        // Integer.parseInt throws NumberFormatException for non-numeric arguments, ending
	        // main.
	        int datarate = Integer.parseInt(args[0]);
	        int maxNoOfMessages = Integer.parseInt(args[1]);
	        
	        DataProducer dp = new DataProducer();
	        // The list is capped at maxNoOfMessages, so startSend repeats records only when the
	        // file has fewer lines than that.
	        dp.readAll(BCConstants.inputFileName, maxNoOfMessages);
	        System.err.println("Finished reading"+maxNoOfMessages);
	        System.out.println(dp.tupleList);
	        dp.startSend(producer, maxNoOfMessages);
	        producer.close();
	    }
	  }



	/**
	 * Writes the whole list with Java serialization; when the file cannot be opened only a message
	 * and stack trace are printed.
	 */
	private void saveToFile(String fname) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = new FileOutputStream(fname);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(tupleList);
			oos.close();
		} catch (FileNotFoundException e) {
			System.out.println("Unable to create file " + fname);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	private void startSend(KafkaProducer<String, byte []> producer, int maxNoOfMessages) {
		 try {
			 int uniqTup = tupleList.size();
			 System.err.print("Finished Sending");
		        for (int i = 0; i < maxNoOfMessages; i++) {
		        	// With 4 records and 10 messages the indices run 0,1,2,3,0,1,2,3,0,1.
		        	int index = i % uniqTup;
		        	byte [] record = tupleList.get(index).getFeatureByteArray();
		        	// Records carry no key, only the serialized value.
		        	producer.send(new ProducerRecord<String, byte[]>("tweets", record));
		        	System.err.print(","+index);
		        }
		    } catch (Throwable throwable) {		    	
		        throwable.printStackTrace(System.err);
		    } finally {
		        // Runs even after an error, so the producer is released whatever happens in the
		        // loop.
		        producer.close();
		    }
		
	}

}
