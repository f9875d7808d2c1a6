/*
 * Writes an EncLRTuple for Kryo as two plain ints followed by five length-prefixed byte blocks.
 * These are the four DET ciphertexts and the Additive's number. read rebuilds the fields in the
 * same order, so any change to one side must be matched on the other.
 */
package edu.gallavan.cs.lrb.serializer;

import edu.gallavan.cs.lrb.EncLRTuple;
import edu.gallavan.cs.type.Additive;
import edu.gallavan.cs.type.DET;

import java.math.BigInteger;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

/**
 * Kryo serializer for EncLRTuple: type and time, then each DET's bytes and the Additive's number,
 * every one as a length (-1 for null) and its bytes.
 */
public class EncLRTupleSerializer extends Serializer<EncLRTuple> {

	/**
	 * Length -1 marks null and 0 an empty array, so null and empty stay distinct after a round
	 * trip.
	 */
	private static void writeBytes(Output output, byte[] bytes) {
		output.writeInt(bytes == null ? -1 : bytes.length);
		if (bytes != null)
			output.writeBytes(bytes);
	}

	private static byte[] readBytes(Input input) {
		int length = input.readInt();
		// A negative length returns null without reading further bytes.
		return length < 0 ? null : input.readBytes(length);
	}

	private static DET readDET(Input input) {
		byte[] bytes = readBytes(input);
		return bytes == null ? null : new DET(bytes);
	}

	@Override
	public void write(Kryo kryo, Output output, EncLRTuple t) {
		// Order is type, time, vid, lane, pos, useg, then speed; read must consume the fields in
		// exactly this order.
		output.writeInt(t.m_iType);
		output.writeInt(t.m_iTime);
		for (DET det : new DET[] { t.m_iVid, t.m_iLane, t.m_iPos, t.m_iuseg })
			writeBytes(output, det == null ? null : det.getData());
		// BigInteger.toByteArray is big-endian two's complement and never empty, and new
		// BigInteger(bytes) restores the same value, so the speed round-trips exactly.
		writeBytes(output, t.m_iSpeed == null ? null : t.m_iSpeed.getBigInt().toByteArray());
	}

	@Override
	public EncLRTuple read(Kryo kryo, Input input, Class<EncLRTuple> type) {
		EncLRTuple t = new EncLRTuple();
		t.m_iType = input.readInt();
		t.m_iTime = input.readInt();
		t.m_iVid = readDET(input);
		t.m_iLane = readDET(input);
		t.m_iPos = readDET(input);
		t.m_iuseg = readDET(input);
		byte[] speed = readBytes(input);
		t.m_iSpeed = speed == null ? null : new Additive(new BigInteger(speed));
		return t;
	}
}
