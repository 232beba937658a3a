package core.comparing.weights;

import config.IConfig;

import core.preprocessing.IPreprocessingResult;

import java.util.ArrayList;
import java.util.List;

import model.Weights;
import model.components.IField;
import model.components.IWeights;

import utils.math.INormalizer;
import utils.math.IVector;

/**
 * Fornisce l'implementazione di base per la classe di stima dei pesi per
 * ciascuno dei comparatori utilizzati per comparare gli attributi dei record.
 */
public abstract class AWeightEstimator implements IWeightsEstimator {

    /**
     * Normalizzatore dei risultati della stima.
     */
    protected final INormalizer normalizer;
    /**
     * Configurazione.
     */
    protected final IConfig config;

    /**
     * Crea un nuovo stimatore di pesi con un normalizzatore identità.
     *
     * @param config La configurazione.
     */
    public AWeightEstimator(IConfig config) {
        // The default normalizer is the identity, so estimates stay unscaled unless a normalizer
        // is passed in.
        this.config = config;
        this.normalizer = new INormalizer() {
            @Override
            public IVector normalize(IVector vec) {
                return vec;
            }
        };
    }

    /**
     * Crea un nuovo stimatore di pesi a partire da un normalizzatore.
     *
     * @param config La configurazione.
     * @param normalizer Il normalizzatore.
     */
    public AWeightEstimator(IConfig config, INormalizer normalizer) {
        this.config = config;
        this.normalizer = normalizer;
    }

    /**
     * Stima un vettore di pesi a partire dal risultato del preprocessing.
     *
     * @param result Il risultato del preprocessing.
     * @return Il vettore di pesi (normalizzato).
     */
    @Override
    public IWeights estimate(IPreprocessingResult result) {
        List<IWeights> weights = new ArrayList<>();

        // One weight vector is built per table named by the preprocessing result. With no tables,
        // every field weight stays 1.
        for (String tName : result.getResult().values()) {
            weights.add(estimateWeightForTable(tName));
        }

        Weights tmp = new Weights(config, normalizer);

        for (IField f : config.fields()) {
            // Key fields and fields without comparators get no weight.
            if (f.isAKey() || f.comparators() == null || f.comparators().isEmpty()) {
                continue;
            }
            // A field weight is the product over all tables. For example, 0.5 and 0.8 give 0.4,
            // and a 0 in any table makes the field 0.
            double fWeight = 1;
            for (IWeights v : weights) {
                fWeight *= v.get(f.name());
            }
            tmp.put(f.name(), fWeight);
        }

        return tmp;
    }

    /**
     * Calcola un vettore di pesi a partire da una tabella.
     *
     * @param tName Il nome della tabella.
     * @return Il vettore di pesi (non normalizzato).
     *
     * @see INormalizer
     */
    protected abstract IWeights estimateWeightForTable(String tName);
}
