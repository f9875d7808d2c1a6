/*
 * Holds one position report with its identifiers and position as DET values and its speed as an
 * Additive, converting to and from a plain LRTuple.
 */
package edu.gallavan.cs.lrb;

import edu.gallavan.cs.type.Additive;
import edu.gallavan.cs.type.DET;

import java.math.BigInteger;

public class EncLRTuple
{
	public int   m_iType;
	public int   m_iTime;
	public DET    m_iVid;
	public Additive    m_iSpeed;
	public DET m_iLane;
	public DET m_iPos;
	public DET m_iuseg;

	public EncLRTuple(LRTuple lrt) {
		// Packs expressway, direction and segment into one id: xway 2, dir 1, seg 57 gives 2157.
		int useg_id = lrt.m_iXway * 1000 + lrt.m_iDir * 100 + lrt.m_iSeg;
		this.m_iType = lrt.m_iType;
		this.m_iTime = lrt.m_iTime;
		// Each int goes in as BigInteger.toByteArray bytes and comes back through new BigInteger
		// in getLRTuple.
		this.m_iVid = new DET(BigInteger.valueOf(lrt.m_iVid).toByteArray());
		this.m_iSpeed = new Additive(BigInteger.valueOf(lrt.m_iSpeed));
		this.m_iLane = new DET(BigInteger.valueOf(lrt.m_iLane).toByteArray());
		this.m_iPos = new DET(BigInteger.valueOf(lrt.m_iPos).toByteArray());
		this.m_iuseg = new DET(BigInteger.valueOf(useg_id).toByteArray());
	}

	public LRTuple getLRTuple()
	{
		LRTuple temp= new LRTuple();
		temp.m_iType = m_iType;
		temp.m_iTime = m_iTime;
		temp.m_iVid = new BigInteger(m_iVid.getData()).intValue();
		temp.m_iSpeed = m_iSpeed.getBigInt().intValue();
		temp.m_iLane = new BigInteger(m_iLane.getData()).intValue();
		temp.m_iPos = new BigInteger(m_iPos.getData()).intValue();
		int useg_id = new BigInteger(m_iuseg.getData()).intValue();
		// Unpacks 2157 as 2157/1000 = 2, 157/100 = 1 and 2157%100 = 57; this round-trips only for
		// segments 0-99 and directions 0-9. Fields not held here, such as m_iQid, stay 0.
		temp.m_iXway = useg_id / 1000;
		temp.m_iDir = (useg_id % 1000) / 100;
		temp.m_iSeg = useg_id % 100;
		return temp;
	}

	public EncLRTuple()
	{
	}

	/**
	 * Big-endian four bytes: 258 gives 0, 0, 1, 2.
	 */
	byte[] toBytes(int i)
	{
		  byte[] result = new byte[4];

		    result[0] = (byte) (i >> 24);
		    result[1] = (byte) (i >> 16);
		    result[2] = (byte) (i >> 8);
		    result[3] = (byte) i;

		    return result;
	}

	@Override
	public String toString() {
		return "LRTuple [m_iType=" + m_iType + ", m_iTime=" + m_iTime + ", m_iVid=" + m_iVid + 
		", m_iSpeed=" + m_iSpeed + ", m_iLane=" + m_iLane + ", m_iPos=" +
		 m_iPos + ", m_iQid=" + "]";
	}
}
