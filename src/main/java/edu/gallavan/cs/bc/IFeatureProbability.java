package edu.gallavan.cs.bc;

/**
 * T is the feature type and K the category type, in the order of the method parameters.
 */
public interface IFeatureProbability<T, K> {
    /**
     * for computing the probability of a feature, given a category.
     *
     * @param feature The feature to get a probability for
     * @param category The category to get a probability of
     * @return The probability of a feature, given a category.
     */
    float featureProbability(T feature, K category);
}
