/*
 * One labelled tweet record: id, classification and a feature word array. It is built by parsing a
 * CSV line and turned into bytes for Kafka by getFeatureByteArray. getFeatureStringArr rebuilds it
 * from those bytes and must read the fields in the order they were written.
 */
package edu.gallavan.cs.bayes;

import edu.gallavan.cs.Constants;
import edu.gallavan.cs.enc.AES;
import edu.gallavan.cs.enc.HomomorphicScheme;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class TwitterTuple 
{
	String classification;
	String id;
	String[] featureArray=null;
	
    /**
     * Kryo instances are not thread-safe, so each thread gets its own.
     */
    private static final ThreadLocal<Kryo> 
    kryoThreadLocal = new ThreadLocal<Kryo>() 
    {
 
        @Override
        protected Kryo 
        initialValue() 
        {
            Kryo kryo = new Kryo();
            return kryo;
        }
    };
	
	public TwitterTuple(String line) 
	{
		String csv=line;
		String[] temp =csv.split(",");
		// Lines with fewer than four comma fields leave id, classification and features null.
		if(temp.length < 4)
		{
			System.out.println("Incorrect number of features");
		}
		else{
			id=temp[0];
			classification=temp[1];
			// This is the index of the third comma. For "7,1,x,good day" the substring is ",good
			// day", which gives the features ",good" and "day".
			int index = ordinalIndexOf(csv,',',2);
			featureArray = csv.substring(index,csv.length()).split("\\s+");
		}
	}
	
	public TwitterTuple() 
	{
	}

	@Override
	public String toString() 
	{
		return "BCTuple [classification=" + classification + ", id=" + id + ", featureArray="
				+ Arrays.toString(featureArray) + "]";
	}
	
	/**
	 * The record with id and classification kept and each feature encrypted deterministically, as Base64
	 * text; a record read from a short line stays without features.
	 */
	public TwitterTuple encrypt() {
		AES det = (AES) HomomorphicScheme.getScheme(Constants.HomomorphicProperty.DET, 1);
		TwitterTuple enc = new TwitterTuple();
		enc.id = id;
		enc.classification = classification;
		if (featureArray != null) {
			enc.featureArray = new String[featureArray.length];
			for (int i = 0; i < featureArray.length; i++)
				enc.featureArray[i] = det.encryptStr(featureArray[i]);
		}
		return enc;
	}
	
	public static int ordinalIndexOf(String str, char c, int n) {
	    int pos = str.indexOf(c, 0);
	    // Each pass moves to the next occurrence, so n counts occurrences after the first; the
	    // result is -1 if there are too few.
	    while (n-- > 0 && pos != -1)
	        pos = str.indexOf(c, pos+1);
	    return pos;
	}

	public byte[] getFeatureByteArray() 
	{
		try
		{
			Kryo kryo = kryoThreadLocal.get();
			ByteArrayOutputStream o=new ByteArrayOutputStream();
			Output objOut = new Output(o);
			objOut.writeString(id);
			objOut.writeString(classification);
			kryo.writeObject(objOut, featureArray);
			// Closing flushes Output's buffer into the byte stream; without it toByteArray could
			// come back short.
			objOut.close();
			byte[] bytes = o.toByteArray();
			return bytes;
		} 
		catch (Exception e) 
		{
			e.printStackTrace(System.err);
		}
		return null;
	}
	
	public 
	TwitterTuple 
	getFeatureStringArr(byte[] input) 
	throws Exception 
	{
		try
		{
			Kryo kryo = kryoThreadLocal.get();
			Input inputK = new Input(input);
			id = inputK.readString();
			classification = inputK.readString();
			// Reads id, classification, then the array, matching the write order in
			// getFeatureByteArray.
			this.featureArray = kryo.readObject(inputK, String[].class);
			return this;
		} catch(Exception e) 
		{
			throw e;
		}
	}
}
