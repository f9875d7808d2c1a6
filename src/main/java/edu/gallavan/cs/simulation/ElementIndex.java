package edu.gallavan.cs.simulation;

import java.util.function.Function;

/**
 * An edge of the stage graph, named by its row and column in A, with the function (such as
 * Constant or Linear) that stands for A's entry on that edge.
 */
public class ElementIndex {
    int row, col;
    Function<Double, Double> fn;

    public ElementIndex(int row, int col, Function<Double, Double> fn) {
        this.row = row;
        this.col = col;
        this.fn = fn;
    }
}
