/*
 * Reduces a list of comparator scores to one float value.
 */
package core.comparing.aggregators;

import java.util.List;

public interface IAggregator {
    public float aggregate(List<Float> vals);
}
