/*
 * Parses one comma-separated report of fifteen integers into fields and writes them back in the
 * same order.
 */
package edu.gallavan.cs.lrb;

public class LRTuple
{
	boolean csv = true;
	public int   m_iType;
	public int   m_iTime;
	public int   m_iVid;
	public int   m_iSpeed;
	public int   m_iXway;
	public int   m_iLane;
	public int   m_iDir;
	public int   m_iSeg;
	public int   m_iPos;
	public int   m_iQid;
	public int   m_iSinit;
	public int   m_iSend;
	public int   m_iDow;
	public int   m_iTod;
	public int   m_iDay;

	public LRTuple() {

	}
	/**
	 * Parsing without an offset keeps ids and expressways as read.
	 */
	public LRTuple(String tupleStr) {
		this(tupleStr, 0);
	}
	/**
	 * Fewer than fifteen fields throws ArrayIndexOutOfBoundsException, and a non-integer field
	 * throws NumberFormatException.
	 */
	public LRTuple(String tupleStr, int offsetIndex) {
		String[] tupleVals = null;
		if(csv) {
			tupleVals = tupleStr.split(",");
		}
		else {
			int len = tupleStr.length();
			String subline = tupleStr.substring(2, len - 1);
			tupleVals = subline.split(" ");
		}

		m_iType = Integer.parseInt(tupleVals[0]);
		m_iTime = Integer.parseInt(tupleVals[1]);
		// offsetIndex makes distinct copies of one input: with offsetIndex 2, vehicle 5 becomes 5
		// + 2*137100 = 274205 and expressway 0 becomes 2.
		m_iVid = Integer.parseInt(tupleVals[2]) + offsetIndex * LRBConstants.MAX_VEH_ID;
		m_iSpeed = Integer.parseInt(tupleVals[3]);
		m_iXway = Integer.parseInt(tupleVals[4]) + offsetIndex;
		m_iLane = Integer.parseInt(tupleVals[5]);
		m_iDir = Integer.parseInt(tupleVals[6]);
		m_iSeg = Integer.parseInt(tupleVals[7]);
		m_iPos = Integer.parseInt(tupleVals[8]);
		m_iQid = Integer.parseInt(tupleVals[9]);
		m_iSinit = Integer.parseInt(tupleVals[10]);
		m_iSend = Integer.parseInt(tupleVals[11]);
		m_iDow = Integer.parseInt(tupleVals[12]);
		m_iTod = Integer.parseInt(tupleVals[13]);
		m_iDay = Integer.parseInt(tupleVals[14]);
	}

	@Override
	public String toString() {
		return "LRTuple [m_iType=" + m_iType + ", m_iTime=" + m_iTime + ", m_iVid=" + m_iVid + 
		", m_iSpeed=" + m_iSpeed + ", m_iXway=" + m_iXway + ", m_iLane=" + m_iLane + ", m_iDir=" + m_iDir +
		", m_iSeg=" + m_iSeg + ", m_iPos=" + m_iPos + ", m_iQid=" +
		m_iQid + ", m_iSinit=" + m_iSinit + ", m_iSend=" + m_iSend +
		", m_iDow=" + m_iDow + ", m_iTod=" + m_iTod + ", m_iDay=" + m_iDay + "]";
	}

	/**
	 * Uses the same field order as parsing, with any offsets already applied, so reparsing with
	 * offsetIndex 0 reproduces the values.
	 */
	public String outString() {
		return m_iType+","+m_iTime+","+m_iVid+","+m_iSpeed+","+m_iXway+","+m_iLane+","+m_iDir+","+
				m_iSeg+","+m_iPos+","+m_iQid+","+m_iSinit+","+m_iSend+","+m_iDow+","+m_iTod+","+m_iDay ;
	}
}
