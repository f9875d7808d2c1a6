/*
 * Turns one comma-separated record line into an id, a diagnosis and an array of feature strings,
 * and moves records to and from a compact Kryo byte form. getFeatureByteArray writes id,
 * diagnosis, then the feature array, and getFeatureStringArr reads them back in that same order,
 * so the two must change together. encrypt builds a separate record whose features pass through
 * the deterministic AES scheme. Kryo instances are held one per thread, since a single Kryo
 * instance is not meant for concurrent use.
 */
package edu.gallavan.cs.bc;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.enc.AES;
import edu.gallavan.cs.enc.HomomorphicScheme;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class BCTuple {

	private static final ThreadLocal<Kryo> kryoThreadLocal
	          = new ThreadLocal<Kryo>() {

	        @Override
	        protected Kryo initialValue() {
	            Kryo kryo = new Kryo();
	            return kryo;
	        }
	};
	
	String diagnosis;
	String id;
	String [] featureArray = null;

	
	/**
	 * A line with fewer than 31 comma fields only prints a message and leaves id, diagnosis and
	 * featureArray null; a 32-field line such as "id,M,f1,...,f30" gives the first two fields as
	 * id and diagnosis and the remaining 30 as features.
	 */
	public BCTuple(String line) {
	
		String csv = line;
		String[] temp = csv.split(",");

		if (temp.length < 31) {
			System.out.println("Incorrect number of features");
		} else {
			id = temp[0];
			diagnosis = temp[1];
			

			// Position of the second comma, so the features are the comma-separated values after it.
			int index = ordinalIndexOf(csv, ',', 1);
			featureArray = csv.substring(index + 1, csv.length()).split(",");
		}

		return;

	}
	

	public BCTuple() {
		
	}
	  /*
	   * Readable form of the tuple
	   */
	@Override
	public String toString() {
		return "BCTuple [classification=" + diagnosis + ", id=" + id + ", featureArray=" + Arrays.toString(featureArray) + "]";
	}
	
	/**
	 * The record with id and diagnosis kept and each feature encrypted deterministically, as Base64
	 * text; a record read from a short line stays without features.
	 */
	public BCTuple encrypt() {
		AES det = (AES) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.DET, 1);
		BCTuple enc = new BCTuple();
		enc.id = id;
		enc.diagnosis = diagnosis;
		if (featureArray != null) {
			enc.featureArray = new String[featureArray.length];
			for (int i = 0; i < featureArray.length; i++)
				enc.featureArray[i] = det.encryptStr(featureArray[i]);
		}
		return enc;
	}


	/**
	 * Returns the index of the (n+1)-th occurrence of c, or -1 if there are fewer; for "a,b,c"
	 * with n = 1 the first search finds 1, the single loop pass finds 3.
	 */
	public static int ordinalIndexOf(String str, char c, int n) {
	    int pos = str.indexOf(c, 0);
	    while (n-- > 0 && pos != -1) {
	        pos = str.indexOf(c, pos + 1);
	    }
	    return pos;
	}
	
	public byte[] getFeatureByteArray()
	{
		try {

			Kryo kryo = kryoThreadLocal.get();
	        
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			Output output = new Output(byteArrayOutputStream);
			
			output.writeString(id);
			output.writeString(diagnosis);			
			kryo.writeObject(output, featureArray);		
			// Closing flushes Output's internal buffer into the byte stream; reading toByteArray
			// before this would return incomplete bytes.
			output.close();

			byte[] bytes = byteArrayOutputStream.toByteArray();
			return bytes;
		} catch (Exception e) {
			e.printStackTrace(System.err);

		}
		// Reached only after a serialization error, so callers get null instead of an exception.
		return null;
	}
	
	
	/**
	 * Overwrites this object's fields in place and returns it; any decoding error is rethrown,
	 * which TwitterSentimentScheme catches to skip the message.
	 */
	public BCTuple getFeatureStringArr(byte[] input) throws Exception {

		try {
			Kryo kryo = kryoThreadLocal.get();			 
			Input inputK = new Input(input);
			id = inputK.readString();
			diagnosis = inputK.readString();			 
			featureArray = kryo.readObject(inputK, String[].class);
			
			return this;

		} catch (Exception e) {
			throw e;
		} 


	}
}
