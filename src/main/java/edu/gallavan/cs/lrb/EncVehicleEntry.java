/*
 * Tracks a vehicle's last seen position and how many consecutive reports stayed there.
 */
package edu.gallavan.cs.lrb;

import edu.gallavan.cs.type.DET;

public class EncVehicleEntry{
	public DET lastuseg=null;
	public DET lastoffset=null; //last offset seen
	public DET lastLane=null; //last lane seen
	public Integer noOfSamePosReports=0;
	public Integer prevTollAmounts=0;
	public Integer lastTS=-1;

	@Override
	public String toString() {
		return "VehicleEntry [lastuseg=" + lastuseg + ", lastoffset=" + lastoffset + ", lastLane=" + lastLane
				+ ", noOfSamePosReports=" + noOfSamePosReports + "]";
	}

	public void update(DET useg,DET offset,DET lane,Integer ts){
		// Same segment, offset and lane increments the count. Anything else, including the first
		// call when the fields are null, restarts the count at 1 and sets lastTS, so lastTS is
		// when the vehicle reached its current spot.
		if(lastoffset!=null &&  lastoffset.equals(offset) 
				&& lastuseg!=null && useg.equals(lastuseg) 
				&& lastLane!=null && lastLane.equals(lane)) noOfSamePosReports++;
		else {
			lastoffset=offset;
			lastuseg=useg;
			lastLane=lane;
			noOfSamePosReports=1;
			lastTS=ts;
		}
	}
}
