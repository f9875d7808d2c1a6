package edu.gallavan.cs.bc;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Learns how often each feature occurs with each category, and classifies a set of features.
 * T is the feature type and K the category type.
 */
public abstract class Classifier<T, K> implements IFeatureProbability<T, K>, Serializable {
	private static final long serialVersionUID = 1L;

	/** The result of a classification. */
	public static class Classification<K> {
		private final K category;
		private final double probability;

		public Classification(K category, double probability) {
			this.category = category;
			this.probability = probability;
		}

		public K getCategory() {
			return category;
		}

		public double getProbability() {
			return probability;
		}
	}

	/** Number of learned feature sets per category. */
	protected final Map<K, Integer> categoryCounts = new HashMap<K, Integer>();

	/** Per category, the number of learned feature sets holding each feature. */
	private final Map<K, Map<T, Integer>> featureCounts = new HashMap<K, Map<T, Integer>>();

	protected int learned = 0;

	public void learn(K category, Collection<T> features) {
		categoryCounts.merge(category, 1, Integer::sum);
		Map<T, Integer> counts = featureCounts.computeIfAbsent(category, c -> new HashMap<T, Integer>());
		for (T feature : features)
			counts.merge(feature, 1, Integer::sum);
		learned++;
	}

	/**
	 * The share of the category's feature sets that hold the feature, smoothed so that a feature
	 * never seen with the category gets a small probability instead of zero.
	 */
	@Override
	public float featureProbability(T feature, K category) {
		Integer total = categoryCounts.get(category);
		if (total == null)
			return 0f;
		Integer count = featureCounts.get(category).get(feature);
		return ((count == null ? 0 : count) + 1f) / (total + 2f);
	}

	public abstract Classification<K> classify(Collection<T> features);
}
