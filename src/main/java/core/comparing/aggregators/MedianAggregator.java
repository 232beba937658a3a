package core.comparing.aggregators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MedianAggregator implements IAggregator {

    @Override
    public float aggregate(List<Float> vals) {
        List<Float> sorted = new ArrayList<>(vals);
        Collections.sort(sorted);
        int m = sorted.size() / 2;
        // Con un numero pari di valori è la media dei due centrali.
        if (sorted.size() % 2 == 0) {
            return (sorted.get(m - 1) + sorted.get(m)) / 2.0f;
        }
        return sorted.get(m);
    }

}
