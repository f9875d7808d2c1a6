/*
 * Function scaling its input by the fixed ratio, e.g. ratio 2: 3.0 → 6.0.
 */
package edu.gallavan.cs.simulation;

import java.util.function.Function;

class Linear implements Function<Double, Double>{
    double value;
    public Linear(Double ratio){
        this.value = ratio;
    }
    @Override
    public Double apply(Double t) {
        return this.value*t;
    }
}
