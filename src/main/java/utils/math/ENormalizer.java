/*
 * Defines a fixed set of vector normalizers, each a separate INormalizer implementation wrapped in
 * an enum constant, so callers pick a strategy by value and call normalize on it. All constants
 * except LINEAR first sum a transformed value of every component, then overwrite each component
 * with its transformed value divided by that sum, and return the same vector they received.
 */
package utils.math;

/**
 * Enumeratore di normalizzatori di vettori.<br>
 * LINEAR:
 * $x_i=\frac{x_i}{\Vert \boldsymbol{x}\Vert_1}$
 * <br>
 * QUADRATIC:
 * $\boldsymbol{x}=\frac{\boldsymbol{x}^2}{\boldsymbol{x}^T\boldsymbol{x}}$
 * <br>
 * CUBIC:
 * $\boldsymbol{x}=\frac{\boldsymbol{x}^3}{\Vert \boldsymbol{x}^3\Vert_1}$
 * <br>
 * INVERSE:
 * $\boldsymbol{x}=\frac{\frac{1}{\boldsymbol{x}}}{\mathbf{1}^T\frac{1}{\boldsymbol{x}}}$
 * <br>
 * LOGARITMIC:
 * $\boldsymbol{x}=\frac{log(\mathbf{1}+\boldsymbol{x})}{\mathbf{1}^Tlog(\mathbf{1}+\boldsymbol{x})}$
 * <br>
 * SOFTMAX:
 * $\boldsymbol{x}=\frac{exp(\boldsymbol{x})}{\mathbf{1}^Texp(\boldsymbol{x})}$
 *@see Vector
 */
public enum ENormalizer implements INormalizer {
    /**
     * x_i = \frac{x_i}{\Vert \boldsymbol{x}\Vert_1}
     */
    LINEAR(new INormalizer() {
        @Override
        public IVector normalize(IVector vec) {
            // The vector is scaled by the reciprocal of norm(1); for example, if norm(1) is 4,
            // every component is multiplied by 0.25.
            return vec.scale(1f / vec.norm(1));
        }
    }),
    /**
     * x = \frac{\boldsymbol{x}^2}{\boldsymbol{x}^T\boldsymbol{x}}
     */
    QUADRATIC(new INormalizer() {
        @Override
        public IVector normalize(IVector vec) {
            // The sum of squares must be finished before any set call, since the second loop
            // overwrites components; for example, [1, 2] gives sum 5 and becomes [0.2, 0.8].
            float sum = 0;
            for (int i = 0; i < vec.size(); i++)
                sum += vec.get(i) * vec.get(i);
            for (int i = 0; i < vec.size(); i++)
                vec.set(i, vec.get(i) * vec.get(i) / sum);
            return vec;
        }
    }),
    /**
     * x = \frac{\boldsymbol{x}^3}{\Vert \boldsymbol{x}^3\Vert_1}
     */
    CUBIC(new INormalizer() {
        @Override
        public IVector normalize(IVector vec) {
            // The sum is a float, so each double result of Math.pow is narrowed as the compound
            // assignment adds it.
            float sum = 0;
            for (int i = 0; i < vec.size(); i++)
                sum += Math.pow(vec.get(i), 3);
            for (int i = 0; i < vec.size(); i++)
                vec.set(i, (float) Math.pow(vec.get(i), 3) / sum);
            return vec;
        }
    }),
    /**
     * x = \frac{\frac{1}{\boldsymbol{x}}}{\mathbf{1}^T\frac{1}{\boldsymbol{x}}}
     */
    INVERSE(new INormalizer() {
        @Override
        public IVector normalize(IVector vec) {
            // The sum of reciprocals is taken from the untouched values; for example, [1, 2] gives
            // sum 1.5 and becomes [0.667, 0.333].
            float sum = 0;
            for (int i = 0; i < vec.size(); i++)
                sum += 1f / (vec.get(i));
            for (int i = 0; i < vec.size(); i++)
                vec.set(i, (1f / (vec.get(i))) / sum);
            return vec;
        }
    }),
    /**
     * x = \frac{log(\mathbf{1}+\boldsymbol{x})}{\mathbf{1}^Tlog(\mathbf{1}+\boldsymbol{x})}
     */
    LOGARITMIC(new INormalizer() {
        @Override
        public IVector normalize(IVector vec) {
            // Adding 1.0 before the logarithm maps a component of 0 to 0; for example, [0, 1]
            // gives sum ln 2 and becomes [0, 1].
            float sum = 0;
            for (int i = 0; i < vec.size(); i++)
                sum += Math.log(1.0 + vec.get(i));
            for (int i = 0; i < vec.size(); i++)
                vec.set(i, (float) Math.log(1.0 + vec.get(i)) / sum);
            return vec;
        }
    }),
    /**
     * x = \frac{exp(\boldsymbol{x})}{\mathbf{1}^Texp(\boldsymbol{x})}
     */
    SOFTMAX(new INormalizer() {
        @Override
        public IVector normalize(IVector vec) {
            // The exponentials are summed first; for example, [0, 0] gives sum 2 and becomes [0.5,
            // 0.5].
            float expSum = 0;
            for (int i = 0; i < vec.size(); i++)
                expSum += Math.exp(vec.get(i));
            for (int i = 0; i < vec.size(); i++)
                vec.set(i, (float) Math.exp(vec.get(i)) / expSum);
            return vec;
        }
    });

    /**
     * Set once by the constructor to the implementation given with each constant.
     */
    private INormalizer normalizer;

    ENormalizer(INormalizer normalizer) {
        this.normalizer = normalizer;
    }

    /**
     * Delegating to the wrapped implementation lets any constant be passed wherever an INormalizer
     * is expected.
     */
    @Override
    public IVector normalize(IVector vec) {
        return normalizer.normalize(vec);
    }
}
