/*
 * Function that maps 0.0 to itself and every other input to the fixed ratio, e.g. ratio 3: 5.0 →
 * 3.0.
 */
package edu.gallavan.cs.simulation;

import java.util.function.Function;

class Constant implements Function<Double, Double>{
    double value;
    
    public Constant(Double ratio){
        this.value = ratio;
    }
    
    @Override
    public Double apply(Double t) {
        if ( t.equals( 0.0 )){
            return t;
        }
        return this.value;
    }
}
