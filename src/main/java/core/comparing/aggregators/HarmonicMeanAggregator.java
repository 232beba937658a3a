/*
 * Returns n divided by the sum of reciprocals, so 1 and 2 give 2/1.5 ≈ 1.33.
 */
package core.comparing.aggregators;

import java.util.List;

public class HarmonicMeanAggregator implements IAggregator {

    @Override
    public float aggregate(List<Float> vals) {
        float sum = 0;
        for(int i = 0; i < vals.size(); i++){
            // A zero value returns 0 at once, so 1/0 never enters the sum.
            if(vals.get(i) == 0) return 0;
            sum += (1.0/vals.get(i));
        }
        return vals.size()/sum;
    }
    
}
