/*
 * Picks the learned category with the highest naive Bayes score. It adds logs instead of
 * multiplying, so a product of many small probabilities does not underflow. The counts it reads
 * come from Classifier.learn.
 */
package edu.gallavan.cs.bc;

import java.util.Collection;

/**
 * Naive Bayes: the category with the highest P(category) * product of P(feature | category).
 */
public class BayesClassifier<T, K> extends Classifier<T, K> {
	private static final long serialVersionUID = 1L;

	@Override
	public Classification<K> classify(Collection<T> features) {
		K best = null;
		double bestLog = Double.NEGATIVE_INFINITY;
		for (K category : categoryCounts.keySet()) {
			double log = Math.log((double) categoryCounts.get(category) / learned);
			for (T feature : features)
				log += Math.log(featureProbability(feature, category));
			if (best == null || log > bestLog) {
				best = category;
				bestLog = log;
			}
		}
		// With nothing learned, the loop never runs, so best stays null and exp(-infinity) gives
		// probability 0.
		return new Classification<K>(best, Math.exp(bestLog));
	}
}
