/*
 * Checks the normalizers, the weights built from them over the configured fields, and checked and
 * unchecked vector arithmetic. Vectors are copied into float arrays by values for comparison.
 */
package utils.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import config.Config;

import core.comparing.aggregators.EAggregator;
import core.comparing.comparators.EComparator;

import java.util.Arrays;

import model.Field;
import model.Weights;
import model.components.IField;

import org.junit.jupiter.api.Test;

class MathTest {

    private static float[] values(IVector v) {
        float[] tmp = new float[v.size()];
        for (int i = 0; i < tmp.length; i++) tmp[i] = v.get(i);
        return tmp;
    }

    private static Vector vec(Float... c) {
        return new Vector(c);
    }

    @Test
    void normalizers() {
        // LINEAR divides by the sum: 1/4, 3/4. QUADRATIC squares first: 1, 4 over 5. CUBIC cubes
        // first: 1, 8 over 9. INVERSE uses 1/x: 1 and 0.5 over 1.5. SOFTMAX gives equal inputs
        // equal shares.
        assertArrayEquals(new float[]{0.25f, 0.75f}, values(ENormalizer.LINEAR.normalize(vec(1f, 3f))), 1e-6f);
        assertArrayEquals(new float[]{0.2f, 0.8f}, values(ENormalizer.QUADRATIC.normalize(vec(1f, 2f))), 1e-6f);
        assertArrayEquals(new float[]{1 / 9f, 8 / 9f}, values(ENormalizer.CUBIC.normalize(vec(1f, 2f))), 1e-6f);
        assertArrayEquals(new float[]{2 / 3f, 1 / 3f}, values(ENormalizer.INVERSE.normalize(vec(1f, 2f))), 1e-6f);
        assertArrayEquals(new float[]{0.5f, 0.5f}, values(ENormalizer.LOGARITMIC.normalize(vec(1f, 1f))), 1e-6f);
        assertArrayEquals(new float[]{0.5f, 0.5f}, values(ENormalizer.SOFTMAX.normalize(vec(0f, 0f))), 1e-6f);
    }

    @Test
    void weightsFollowTheFieldsAndSplitOverComparators() {
        Config config = new Config();
        config.setFields(Arrays.<IField>asList(
                new Field("PK").setAsKey(true),
                new Field("B").addComparator(EComparator.EXACT, EComparator.BIGRAM).setAggregator(EAggregator.MAX),
                new Field("A").addComparator(EComparator.EXACT, EComparator.BIGRAM)));
        // Raw weights 1 for A and 3 for B normalize linearly to 0.25 and 0.75.
        Weights w = new Weights(config, ENormalizer.LINEAR).put("A", 1).put("B", 3);

        assertEquals(0.25, w.get("A"), 1e-6);
        // The vector follows field order and skips the key PK. B, aggregated with MAX, takes one
        // entry of 0.75, while A's 0.25 is split over its two comparators as 0.125 each.
        assertArrayEquals(new float[]{0.75f, 0.125f, 0.125f}, values(w.weights()), 1e-6f);
        assertThrows(RuntimeException.class, () -> w.get("X"));
        // The config holds its own equal field weights instead: B gets 0.5, and A's 0.5 is split
        // into 0.25 twice.
        assertArrayEquals(new float[]{0.5f, 0.25f, 0.25f}, values(config.getWeights().weights()), 1e-6f);
    }

    @Test
    void vectorArithmetic() {
        // The 2-norm is sqrt(9 + 16) = 5; the 1-norm sums absolute values, 3 + 4 = 7.
        assertEquals(5f, vec(3f, -4f).norm(2));
        assertEquals(7f, vec(3f, -4f).norm(1));
        assertEquals(11.0, Vector.dot(vec(1f, 2f), vec(3f, 4f)));
        assertEquals(5.0, Vector.dist(vec(0f, 0f), vec(3f, 4f)));
        assertArrayEquals(new float[]{4f, 6f}, values(vec(1f, 2f).sum(vec(3f, 4f))));
        assertArrayEquals(new float[]{3f, 8f}, values(Vector.multiply(vec(1f, 2f), vec(3f, 4f))));
        assertArrayEquals(new float[]{2f, 4f}, values(vec(1f, 2f).scale(2)));
        assertEquals("[1.000, 0.500]", vec(1f, 0.5f).toCompactString());
        // Vectors of different sizes and null components are refused. set past the end throws the
        // array's own exception.
        assertThrows(IllegalArgumentException.class, () -> vec(1f).sum(vec(1f, 2f)));
        assertThrows(IllegalArgumentException.class, () -> vec(1f, null));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> vec(1f).set(1, 0));
    }

    @Test
    void uncheckedVectorArithmetic() {
        UncheckedVector a = new UncheckedVector(new Float[]{3f, 4f});
        assertEquals(5.0, a.norm(2), 1e-9);
        assertEquals(25.0, UncheckedVector.dot(a, a), 1e-9);
        assertEquals(5.0, UncheckedVector.dist(a, new UncheckedVector(new Float[]{0f, 0f})), 1e-9);
        // These calls change a itself. normalize turns (3, 4) into (0.6, 0.8), sum then makes the
        // first component 1.6, and scale doubles it to 3.2.
        assertEquals(1.0, a.normalize().norm(2), 1e-6);
        assertEquals(1.6f, a.sum(new UncheckedVector(new Float[]{1f, 1f})).get(0), 1e-6);
        assertEquals(3.2f, a.scale(2).get(0), 1e-6);
    }
}
