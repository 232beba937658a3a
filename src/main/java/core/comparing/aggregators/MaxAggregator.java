/*
 * Returns the largest score; Collections.max throws NoSuchElementException on an empty list.
 */
package core.comparing.aggregators;

import java.util.Collections;
import java.util.List;

public class MaxAggregator implements IAggregator{

    @Override
    public float aggregate(List<Float> vals) {
        return Collections.max(vals);
    }

}
