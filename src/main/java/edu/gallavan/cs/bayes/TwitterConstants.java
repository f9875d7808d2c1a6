/*
 * Training record count and CSV path shared by producer and classifier.
 */
package edu.gallavan.cs.bayes;

public class TwitterConstants 
{
	public static int noOfTrainingRecs = 10;
	public static String inputFileName = "/Users/exampleuser/Documents/Research/Phestorm/datasets/SentimentAnalysisDataSet.csv";
}
