package core.comparing.aggregators;

import java.util.List;

public class QuadraticMeanAggregator implements IAggregator {

    @Override
    public float aggregate(List<Float> vals) {
        float sum = 0;
        for (int i = 0; i < vals.size(); i++) {
            sum += vals.get(i) * vals.get(i);
        }
        // La radice della media dei quadrati, quindi 1 e 7 danno 5.
        return (float) Math.sqrt(sum / vals.size());
    }

}
