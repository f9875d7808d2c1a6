package edu.gallavan.cs.taxi.ptxt;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

import org.apache.storm.spout.Scheme;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Values;
import org.apache.storm.utils.Utils;

public class TaxiScheme implements Scheme {
  	public static final String STRING_SCHEME_KEY = "str";

	@Override
  	public List<Object> deserialize(ByteBuffer bytes) {
		// Only this message's remaining bytes: a Kafka payload shares its array with the whole fetch.
		byte[] array = Utils.toByteArray(bytes);
		String line = deserializeString(array);
		String[] tokens = line.split(",");
		// The end marker has no other fields; it is passed on for the bolts to act on.
		if (line.equals("LAST-LINE"))
			return new Values(line, null, null);

		String pickupTime = tokens[0];
		String dropoffTime = tokens[1];

		String routeId = tokens[2];

    		// The order must match getOutputFields, because TaxiQ01 groups on routeId.
    		return new Values(pickupTime, dropoffTime, routeId);
  	}

  	public static String deserializeString(byte[] string) {
    		try {
      			return new String(string, "UTF-8");
    		} catch (UnsupportedEncodingException e) {
      			throw new RuntimeException(e);
    		}
  	}

	@Override
  	public Fields getOutputFields() {
    		return new Fields("pickupTime", "dropoffTime", "routeId");
  	}
}
