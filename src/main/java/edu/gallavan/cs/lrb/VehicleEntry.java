package edu.gallavan.cs.lrb;

/**
 * Plain twin of EncVehicleEntry: where a vehicle was last seen and for how many reports.
 */
public class VehicleEntry{
	public Integer lastuseg=null;
	public Integer lastoffset=null; //last offset seen
	public Integer lastLane=null; //last lane seen
	public Integer noOfSamePosReports=0;
	public Integer prevTollAmounts=0;
	public Integer lastTS=-1;

	@Override
	public String toString() {
		return "VehicleEntry [lastuseg=" + lastuseg + ", lastoffset=" + lastoffset + ", lastLane=" + lastLane
				+ ", noOfSamePosReports=" + noOfSamePosReports + "]";
	}

	/**
	 * Counts consecutive reports at the same segment, offset and lane. Any change resets the count
	 * to 1 and sets lastTS to ts, so lastTS marks when the vehicle reached its current spot.
	 */
	public void update(Integer useg,Integer offset,Integer lane,Integer ts){
		if(offset.equals(lastoffset) && useg.equals(lastuseg) && lane.equals(lastLane)) noOfSamePosReports++;
		else {
			lastoffset=offset;
			lastuseg=useg;
			lastLane=lane;
			noOfSamePosReports=1;
			lastTS=ts;
		}
	}
}
