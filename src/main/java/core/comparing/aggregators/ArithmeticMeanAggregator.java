/*
 * Returns the arithmetic mean, so 2, 4 and 9 give 5; an empty list gives NaN from 0/0.
 */
package core.comparing.aggregators;

import java.util.List;

public class ArithmeticMeanAggregator implements IAggregator {

    @Override
    public float aggregate(List<Float> vals) {
        float sum = 0;
        for (int i = 0; i < vals.size(); i++) {
            sum += vals.get(i);
        }
        return sum / vals.size();
    }

}
