package edu.gallavan.cs.lrb;

import java.util.HashMap;

/**
 * Plain twin of EncTSWindowElem: per-segment speed totals of one minute.
 */
public class TSWindowElem {
	public HashMap<Integer,SpeedEntry> sumSpeed=new HashMap<Integer,SpeedEntry>();

	//Add speed to segment
	public  void addSpeedToSegment(Integer segment,Integer speed){
		SpeedEntry curSum=sumSpeed.get(segment);
		if(curSum==null){
			// The first report for a segment starts the count at 1.
			curSum=new SpeedEntry(speed,1);
			sumSpeed.put(segment,curSum);
		}
		else curSum.add(speed);
	}

	@Override
	public String toString() {
		return "TSWindowElem [sumSpeed=" + sumSpeed + "]";
	}

}
