package edu.gallavan.cs.simulation;

import java.util.List;

import org.ejml.simple.SimpleMatrix;

/**
 * The stage graph A whose listed edges carry functions: in a product, an edge's function applied
 * to the left entry replaces the multiplication by A's entry.
 */
public class FnMatrix {
    double[][] A;
    List<ElementIndex> constList;

    public FnMatrix(double[][] A, List<ElementIndex> constList) {
        this.A = A;
        this.constList = constList;
    }

    /** The value that left's entry v takes through edge (k, j) of right. */
    private static double through(FnMatrix right, int k, int j, double v) {
        for (ElementIndex e : right.constList)
            if (e.row == k && e.col == j)
                return e.fn.apply(v);
        return v * right.A[k][j];
    }

    /** left times right, where right's listed edges apply their functions. */
    public SimpleMatrix multiply(SimpleMatrix left, FnMatrix right) {
        SimpleMatrix product = new SimpleMatrix(left.numRows(), right.A[0].length);
        for (int i = 0; i < left.numRows(); i++)
            for (int j = 0; j < right.A[0].length; j++) {
                double sum = 0;
                for (int k = 0; k < right.A.length; k++)
                    sum += through(right, k, j, left.get(i, k));
                product.set(i, j, sum);
            }
        return product;
    }
}
