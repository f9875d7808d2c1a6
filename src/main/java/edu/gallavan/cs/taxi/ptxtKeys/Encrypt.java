/*
 * Turns a file of "pickup,dropoff,routeId" lines into one where the route id is encrypted,
 * rotating keys at the times in CHANGE_KEYS. Once a dropoff reaches a change time, a new key is
 * made. For thirty minutes after that dropoff, each line carries the route under both the old and
 * the new key; after that, the new key is used alone. Output goes to the input path plus ".encK"
 * and ends with a "LAST-LINE" marker.
 */
package edu.gallavan.cs.taxi.ptxtKeys;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.enc.AES;
import edu.gallavan.cs.enc.HomomorphicScheme;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

public class Encrypt {
	
	private static final long THIRTY_MIN_MILLIS = 30*60*1000; 
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Times are consumed from the front, so they must be listed in ascending order.
	 */
	private static final List<Long> CHANGE_KEYS = new ArrayList<Long>(){{
		add(getTimeInMillis("2013-01-10 00:00:00")); // Example key-changing datetime
	}};
	
	private static long getTimeInMillis(String dateStr) {
		Date date = null;
		try {
			date = SDF.parse(dateStr);
		} catch (ParseException e) {
			System.err.println("Error processing date string: " + dateStr);
			e.printStackTrace();
		}
		return date.getTime();
	}
	
	public static void main(String[] args) {
		String inputPath = "/Users/jdoe/Desktop/STYX/small.csvPP";
		Scanner in = null;
		try {
			in = new Scanner(new File(inputPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(inputPath+".encK", "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int keyId = 1;
		AES aes1 = (AES) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.DET, keyId);
		
		AES aes2 = null;
		boolean twoKeys = false;
		
		// get the first key change time
		long nextKeyTime = -1;
		if(!CHANGE_KEYS.isEmpty()){
			nextKeyTime = CHANGE_KEYS.remove(0);
		}
		System.out.println(nextKeyTime);
		long dropoff;
		long count=0;
		
		while (in.hasNextLine()) {
			String line = in.nextLine();

			if (line.equals("LAST-LINE"))
				continue;
			
			String[] tokens = line.split(",");
			if (tokens.length != 3) {
				throw new RuntimeException("Invalid number of items in line");
			}
			
			dropoff = getTimeInMillis(tokens[1]);
			
			// Example: with a change at midnight, the first line dropped off at 00:02:15 starts
			// the overlap, nextKeyTime becomes 00:02:15 and key 2 is created.
			if(!twoKeys && nextKeyTime!=-1 && dropoff>=nextKeyTime){
				System.out.println(nextKeyTime+" "+dropoff);
				nextKeyTime = dropoff;
				twoKeys = true;
				aes2 = (AES) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.DET, ++keyId);
			}
			
			// In that example the overlap ends on the first dropoff later than 00:32:15; that line
			// is already encrypted under key 2 alone, and the next change time is loaded.
			if(twoKeys && dropoff>(nextKeyTime+THIRTY_MIN_MILLIS)){
				System.out.println(nextKeyTime+" "+dropoff);
				twoKeys = false;
				nextKeyTime = -1;
				if(!CHANGE_KEYS.isEmpty()){
					nextKeyTime = CHANGE_KEYS.remove(0);
				}
				aes1 = aes2;
			}
			
			
			
			String routeIdKey1 = aes1.encryptStr(tokens[2]);
			String routeIdKey2 = "";
			if(twoKeys){
				routeIdKey2 = aes2.encryptStr(tokens[2]);
			}
			
			// Outside an overlap the fourth field is empty, so the line ends in a comma.
			writer.println(tokens[0]+","+tokens[1]+","+
							routeIdKey1+","+routeIdKey2);
			
			count++;
			if(count%100000==0){
				System.out.println("Count: "+count);
			}
		}
		in.close();
		
		writer.println("LAST-LINE");
		writer.close();

		System.out.println("Done!");

	}
	
}
