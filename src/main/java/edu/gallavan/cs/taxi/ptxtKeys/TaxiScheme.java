package edu.gallavan.cs.taxi.ptxtKeys;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

import org.apache.storm.spout.Scheme;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Values;
import org.apache.storm.utils.Utils;

public class TaxiScheme implements Scheme {

	public static final String STRING_SCHEME_KEY = "str";

	/**
	 * Expects a comma-separated line with at least three fields, or the end marker LAST-LINE; other
	 * shorter lines make datas[1] or datas[2] throw ArrayIndexOutOfBoundsException.
	 */
	public List<Object> deserialize(ByteBuffer bytes) {
		// Only this message's remaining bytes: a Kafka payload shares its array with the whole fetch.
		byte[] databytes = Utils.toByteArray(bytes);

		// The timestamp is the time this line was read, not a value from the data.
		long timestamp = System.currentTimeMillis();
		String[] datas = deserializeString(databytes).split(",");
		// The end marker has no other fields; it is passed on for the bolts to act on.
		if (datas[0].equals("LAST-LINE"))
			return new Values(datas[0], null, null, null, timestamp);

		String pickupTime = datas[0];
		String dropoffTime = datas[1];
		String routeIdKey1 = datas[2];
		String routeIdKey2 = null;

		// The fourth column is optional; an absent or empty one is emitted as null.
		if (datas.length > 3 && datas[3] != null && !datas[3].equals(""))
			routeIdKey2 = datas[3];

		return new Values(pickupTime, dropoffTime, routeIdKey1, routeIdKey2,
				timestamp);

	}

	public static String deserializeString(byte[] string) {
		try {
			return new String(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

	}

	public Fields getOutputFields() {
		return new Fields("pickupTime", "dropoffTime", "routeIdKey1",
				"routeIdKey2", "timestamp");
	}

}
