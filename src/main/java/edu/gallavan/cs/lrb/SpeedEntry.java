/*
 * Integer sum of speeds and a report count, which can be merged with others or taken back out.
 */
package edu.gallavan.cs.lrb;

public class SpeedEntry{
	public Integer sumSpeed=0;
	public Integer noOfReports=0;
	
	public SpeedEntry(Integer speed,Integer noOfReports){
		this.sumSpeed=speed;
		this.noOfReports=noOfReports;
	}
	
	public void add(Integer speed){
		noOfReports++;
		sumSpeed+=speed;
	}
	
	public void add(Integer speed, Integer noOfReports){
		this.noOfReports+=noOfReports;
		sumSpeed+=speed;
	}
	
	public void add(SpeedEntry se){
		add(se.sumSpeed,se.noOfReports);
	}
	
	/**
	 * Removes an entry added earlier: sum 120 over 3 reports minus 40 over 1 leaves 80 over 2.
	 */
	public void subtract(SpeedEntry value){
		noOfReports-=value.noOfReports;
		sumSpeed-=value.sumSpeed;
	}
}
