/*
 * Running total of Additive speeds plus the number of reports summed into it.
 */
package edu.gallavan.cs.lrb;

import edu.gallavan.cs.type.Additive;

public class EncSpeedEntry{
	public Additive sumSpeed;
	public Integer noOfReports=0;
	
	public EncSpeedEntry(Additive speed,Integer noOfReports){
		this.sumSpeed=speed;
		this.noOfReports=noOfReports;
	}
	
	public void add(Additive speed){
		noOfReports++;
		Additive newSpeedSum=sumSpeed.add(speed);
		sumSpeed=newSpeedSum;
	}
	
	/**
	 * Merges a partial sum that covers several reports; the result of Additive.add replaces
	 * sumSpeed.
	 */
	public void add(Additive speed, Integer noOfReports){
		this.noOfReports+=noOfReports;
		Additive newSpeedSum=sumSpeed.add(speed);
		sumSpeed=newSpeedSum;
	}
	
	public void add(EncSpeedEntry se){
		add(se.sumSpeed,se.noOfReports);
	}
	
}
