package core.classifyng;

import config.IConfig;

import core.comparing.IComparingResult;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import model.pairs.ClassifyedPair;
import model.pairs.RecordPair;

import utils.math.IVector;
import utils.math.Vector;

/**
 * Il punteggio di una coppia è il prodotto scalare fra il suo vettore di similarità e il vettore
 * dei pesi: da upper in su è MATCH, sotto lower è NON_MATCH, in mezzo POTENTIAL_MATCH. Una coppia
 * che non si può valutare (vettore di altra lunghezza, punteggio NaN) resta UNCLASSIFYED.
 */
public class ThresholdClassifier implements IClassifier {

    private final IVector weights;
    private final double lower;
    private final double upper;

    /**
     * I pesi vengono letti qui, quindi vanno impostati nella configurazione prima di crearlo.
     */
    public ThresholdClassifier(IConfig config, double lower, double upper) {
        this.weights = config.getWeights().weights();
        this.lower = lower;
        this.upper = upper;
    }

    @Override
    public IClassifyingResult classify(IComparingResult result) {
        final List<ClassifyedPair> classifyed = new ArrayList<>();
        final Map<EMatchStatus, Integer> counts = new EnumMap<>(EMatchStatus.class);
        for (EMatchStatus s : EMatchStatus.values()) {
            counts.put(s, 0);
        }

        for (Map.Entry<RecordPair, IVector> e : result.compared().entrySet()) {
            double score = Double.NaN;
            if (e.getValue().size() == weights.size()) {
                score = Vector.dot(e.getValue(), weights);
            }
            EMatchStatus status;
            if (Double.isNaN(score)) {
                status = EMatchStatus.UNCLASSIFYED;
            } else if (score >= upper) {
                status = EMatchStatus.MATCH;
            } else if (score < lower) {
                status = EMatchStatus.NON_MATCH;
            } else {
                status = EMatchStatus.POTENTIAL_MATCH;
            }
            counts.put(status, counts.get(status) + 1);
            classifyed.add(new ClassifyedPair(e.getKey().first(), e.getKey().second(), e.getValue(), status, score));
        }

        return new IClassifyingResult() {
            @Override
            public List<ClassifyedPair> classifyed() {
                return classifyed;
            }

            @Override
            public Map<EMatchStatus, Integer> statusCount() {
                return counts;
            }
        };
    }
}
