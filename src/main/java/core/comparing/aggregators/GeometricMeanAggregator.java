/*
 * Returns the n-th root of the product of n values; for example 2 and 8 give 16, whose square root
 * is 4.
 */
package core.comparing.aggregators;

import java.util.List;

public class GeometricMeanAggregator implements IAggregator{
    
    @Override
    public float aggregate(List<Float> vals) {
        float product = 1;
        for(int i = 0; i < vals.size(); i++){
            product *= vals.get(i);
        }
        return (float) Math.pow(product, 1d/vals.size());
    }
    
}
