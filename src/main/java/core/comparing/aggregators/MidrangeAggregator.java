/*
 * Returns the average of the largest and smallest score, so 1, 3 and 5 give (5+1)/2 = 3.
 */
package core.comparing.aggregators;

import java.util.Collections;
import java.util.List;

public class MidrangeAggregator implements IAggregator {

    @Override
    public float aggregate(List<Float> vals) {
        return (Collections.max(vals)+Collections.min(vals))/2.0f;
    }

}
