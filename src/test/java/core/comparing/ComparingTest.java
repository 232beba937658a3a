/*
 * Checks the string comparators, the aggregators that fold scores into one value, and the
 * threshold classifier that turns weighted comparison vectors into match statuses. Comparators are
 * checked case by case against known scores. The classifier is fed a hand-built comparing result
 * whose pairs keep insertion order, so each status is read back by position.
 */
package core.comparing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import config.Config;

import core.classifyng.EMatchStatus;
import core.classifyng.IClassifyingResult;
import core.classifyng.ThresholdClassifier;
import core.comparing.aggregators.EAggregator;
import core.comparing.comparators.EComparator;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import model.Field;
import model.Record;
import model.Weights;
import model.components.IField;
import model.pairs.RecordPair;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import utils.math.ENormalizer;
import utils.math.IVector;
import utils.math.Vector;

class ComparingTest {

    /**
     * Runs once for each EComparator constant: equal strings score 1, and a null or empty side
     * returns that comparator's own onNull value.
     */
    @ParameterizedTest
    @EnumSource(EComparator.class)
    void everyComparatorScoresEqualValuesOneAndMissingValuesOnNull(EComparator c) {
        assertEquals(1f, c.compare("20150412", "20150412"), 1e-6);
        assertEquals(c.onNull(), c.compare(null, "20150412"));
        assertEquals(c.onNull(), c.compare("20150412", ""));
    }

    @Test
    void comparatorsScoreDifferentValues() {
        assertEquals(0f, EComparator.EXACT.compare("ROSSI", "ROSSA"));
        // ROSSI and ROSSA share three of their four bigrams (RO, OS, SS), giving 0.75.
        assertEquals(0.75f, EComparator.BIGRAM.compare("ROSSI", "ROSSA"), 1e-6);
        assertEquals(0f, EComparator.TRIGRAM.compare("ABC", "XYZ"));
        // Shorter than q: no q-gram on either side.
        assertEquals(1f, EComparator.BIGRAM.compare("A", "A"));
        assertEquals(1f, EComparator.TRIGRAM.compare("LI", "LI"));
        assertEquals(0f, EComparator.TRIGRAM.compare("LI", "LO"));
        // One substitution over five characters: 1 - 1/5 = 0.8.
        assertEquals(0.8f, EComparator.NORMALIZED_LEVENSHTEIN.compare("ROSSI", "ROSSA"), 1e-6);
        // Six matching letters with one transposition give Jaro (1 + 1 + 5/6) / 3 ≈ 0.944. The
        // 3-letter common prefix adds 3 × 0.1 × 0.056, giving 0.961.
        assertEquals(0.961f, EComparator.JARO_WINKLER.compare("MARTHA", "MARHTA"), 1e-3);
        assertEquals(0f, EComparator.JACCARD.compare("ABCD", "WXYZ"));
        assertEquals(0f, EComparator.COSINE.compare("ABCD", "WXYZ"));
        assertEquals(0.5f, EComparator.SIRESEN_DICE.compare("ABCD", "ABCE"), 1e-6);
        // Values are compared as integers, so leading zeros do not matter, and a value that is not
        // an integer does not match.
        assertEquals(1f, EComparator.EXACT_INTEGER.compare("007", "7"));
        assertEquals(0f, EComparator.EXACT_INTEGER.compare("12a", "12"));
    }

    @Test
    void aggregators() {
        List<Float> vals = Arrays.asList(0.2f, 0.8f, 0.5f);
        // For 0.2, 0.8, 0.5: the mean is 1.5/3. The quadratic mean is sqrt((0.04+0.64+0.25)/3).
        // The geometric mean is cbrt(0.2×0.8×0.5). The harmonic mean is 3/(5+1.25+2). The midrange
        // is (0.2+0.8)/2.
        assertEquals(0.5f, EAggregator.ARITMETIC_MEAN.aggregate(vals), 1e-6);
        assertEquals((float) Math.sqrt(0.31), EAggregator.QUADRATIC_MEAN.aggregate(vals), 1e-6);
        assertEquals((float) Math.cbrt(0.08), EAggregator.GEOMETRIC_MEAN.aggregate(vals), 1e-6);
        assertEquals(3 / 8.25f, EAggregator.HARMONIC_MEAN.aggregate(vals), 1e-6);
        // A zero among the values makes the harmonic mean 0.
        assertEquals(0f, EAggregator.HARMONIC_MEAN.aggregate(Arrays.asList(0f, 1f)));
        assertEquals(0.5f, EAggregator.MIDRANGE.aggregate(vals), 1e-6);
        assertEquals(0.8f, EAggregator.MAX.aggregate(vals));
        assertEquals(0.2f, EAggregator.MIN.aggregate(vals));
        assertEquals(0.5f, EAggregator.MEDIAN.aggregate(vals));
        // With an even count the median is the mean of the middle two: sorted 0.2, 0.4, 0.5, 0.8
        // gives (0.4+0.5)/2.
        assertEquals(0.45f, EAggregator.MEDIAN.aggregate(Arrays.asList(0.2f, 0.8f, 0.5f, 0.4f)), 1e-6);
    }

    @Test
    void thresholdClassifierBoundsAndUnclassifyed() {
        Config config = new Config();
        config.setFields(Arrays.<IField>asList(new Field("A").addComparator(EComparator.EXACT),
                new Field("B").addComparator(EComparator.EXACT)));
        config.setWeights(new Weights(config, ENormalizer.LINEAR).put("A", 1).put("B", 1));
        // Equal raw weights normalized linearly give A and B 0.5 each. Scores from 0.75 up are
        // matches, and those from 0.6 up are potential matches.
        ThresholdClassifier classifier = new ThresholdClassifier(config, 0.6, 0.75);

        final LinkedHashMap<RecordPair, IVector> compared = new LinkedHashMap<>();
        // Weighted scores: {1, 0.5} is 0.75, a match, and {0.8, 0.4} is 0.6, a potential match.
        // {0.6, 0.5} is 0.55, a non-match. The one-component vector and the one holding NaN are
        // left unclassified.
        float[][] sims = {{1f, 0.5f}, {0.8f, 0.4f}, {0.6f, 0.5f}, {1f}, {Float.NaN, 1f}};
        for (float[] s : sims) {
            Float[] v = new Float[s.length];
            for (int i = 0; i < s.length; i++) v[i] = s[i];
            compared.put(new RecordPair(new Record(0), new Record(0)), new Vector(v));
        }
        // The anonymous comparing result hands over the map itself and its size.
        IClassifyingResult result = classifier.classify(new IComparingResult() {
            public LinkedHashMap<RecordPair, IVector> compared() { return compared; }
            public long size() { return compared.size(); }
        });

        assertEquals(EMatchStatus.MATCH, result.classifyed().get(0).status());
        assertEquals(0.75, result.classifyed().get(0).score(), 1e-6);
        assertEquals(EMatchStatus.POTENTIAL_MATCH, result.classifyed().get(1).status());
        assertEquals(EMatchStatus.NON_MATCH, result.classifyed().get(2).status());
        assertEquals(EMatchStatus.UNCLASSIFYED, result.classifyed().get(3).status());
        assertEquals(EMatchStatus.UNCLASSIFYED, result.classifyed().get(4).status());
        // Two unclassified pairs and one match.
        assertEquals(Integer.valueOf(2), result.statusCount().get(EMatchStatus.UNCLASSIFYED));
        assertEquals(Integer.valueOf(1), result.statusCount().get(EMatchStatus.MATCH));
    }
}
