/*
 * Each constant wraps one aggregator instance, built once when the enum loads. aggregate passes
 * the list straight to that instance, so a constant can be stored, chosen by name and used
 * wherever an IAggregator is expected.
 */
package core.comparing.aggregators;

import java.util.List;

public enum EAggregator  implements IAggregator{

    ARITMETIC_MEAN(new ArithmeticMeanAggregator()),
    QUADRATIC_MEAN(new QuadraticMeanAggregator()),
    GEOMETRIC_MEAN(new GeometricMeanAggregator()),
    HARMONIC_MEAN(new HarmonicMeanAggregator()),
    MIDRANGE(new MidrangeAggregator()),
    MAX(new MaxAggregator()),
    MIN(new MinAggregator()),
    MEDIAN(new MedianAggregator());
    
    
    private EAggregator(IAggregator aggregator){
        this.aggregator = aggregator;
    }
    
    private final IAggregator aggregator;
    
    @Override
    public float aggregate(List<Float> vals){
        return aggregator.aggregate(vals);
    }
    
}
