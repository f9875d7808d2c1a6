/*
 * Groups speed totals by DET key within one window element.
 */
package edu.gallavan.cs.lrb;

import edu.gallavan.cs.type.Additive;
import edu.gallavan.cs.type.DET;

import java.util.HashMap;

public class EncTSWindowElem {
	public HashMap<DET,EncSpeedEntry> sumSpeed=new HashMap<DET,EncSpeedEntry>();
	
	//Add speed to segment
	public  void addSpeedToSegment(DET segment,Additive speed){
		// A key's first speed starts an entry counting one report, and later speeds add to it;
		// lookup relies on DET equality and hashing.
		EncSpeedEntry curSum=sumSpeed.get(segment);
		if(curSum==null){
			curSum=new EncSpeedEntry(speed,1);
			sumSpeed.put(segment,curSum);
		}
		else curSum.add(speed);
	}

	@Override
	public String toString() {
		return "TSWindowElem [sumSpeed=" + sumSpeed + "]";
	}

}
