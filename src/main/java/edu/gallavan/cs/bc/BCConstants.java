/*
 * Shared settings: the dataset path and how many leading records are read.
 */
package edu.gallavan.cs.bc;

public class BCConstants {
	
	public static int noOfTrainingRecs = 10;
	public static String inputFileName = "/Users/sampleuser/Documents/Research/Phestorm/datasets/ucla/bc/wdbc.data";

}
