/*
 * Holds two DET values set together: an average speed and the value passed as isAvgSpdGr40.
 */
package edu.gallavan.cs.lrb;

import edu.gallavan.cs.type.DET;

public class EncAvgSpeedEntry{
	public DET avgSpeed;
	public DET isSpeedA40;
	
	public EncAvgSpeedEntry(DET avgSpd, DET isAvgSpdGr40){
		this.avgSpeed = avgSpd;
		this.isSpeedA40 = isAvgSpdGr40;
	}
	
}
