package edu.gallavan.cs.bayes;

/**
 * Interface for a scheme to determine the probability of
 * a feature
 */
public interface 
IFeatureProbability
<T,K> 
{
	/**
	 * Generate a floating-point value between 0 and 1 for 
	 * how likely a feature fits into a category
	 */
	float featureProbability(T feature, K category);
}
