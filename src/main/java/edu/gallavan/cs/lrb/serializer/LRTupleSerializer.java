/*
 * Writes an LRTuple for Kryo as fifteen consecutive ints with no length or null markers. read
 * assigns them back in the same order.
 */
package edu.gallavan.cs.lrb.serializer;

import edu.gallavan.cs.lrb.LRTuple;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

/**
 * Kryo serializer for LRTuple: its 15 fields in the order the constructor parses them.
 */
public class LRTupleSerializer extends Serializer<LRTuple> {

	@Override
	public void write(Kryo kryo, Output output, LRTuple t) {
		// This order must match the reads in read. Swapping two entries silently exchanges their
		// values, because every field is an int.
		for (int value : new int[] { t.m_iType, t.m_iTime, t.m_iVid, t.m_iSpeed, t.m_iXway, t.m_iLane, t.m_iDir,
				t.m_iSeg, t.m_iPos, t.m_iQid, t.m_iSinit, t.m_iSend, t.m_iDow, t.m_iTod, t.m_iDay })
			output.writeInt(value);
	}

	@Override
	public LRTuple read(Kryo kryo, Input input, Class<LRTuple> type) {
		// Relies on LRTuple's no-argument constructor, then overwrites every field.
		LRTuple t = new LRTuple();
		t.m_iType = input.readInt();
		t.m_iTime = input.readInt();
		t.m_iVid = input.readInt();
		t.m_iSpeed = input.readInt();
		t.m_iXway = input.readInt();
		t.m_iLane = input.readInt();
		t.m_iDir = input.readInt();
		t.m_iSeg = input.readInt();
		t.m_iPos = input.readInt();
		t.m_iQid = input.readInt();
		t.m_iSinit = input.readInt();
		t.m_iSend = input.readInt();
		t.m_iDow = input.readInt();
		t.m_iTod = input.readInt();
		t.m_iDay = input.readInt();
		return t;
	}
}
