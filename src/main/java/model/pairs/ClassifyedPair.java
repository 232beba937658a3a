package model.pairs;

import core.classifyng.EMatchStatus;

import model.components.IRecord;

import utils.math.IVector;

/**
 * Coppia di record con il suo vettore di similarità, lo stato assegnato e il punteggio.
 */
public class ClassifyedPair extends RecordPair {

    private final IVector similarity;
    private final EMatchStatus status;
    private final double score;

    public ClassifyedPair(IRecord first, IRecord second, IVector similarity, EMatchStatus status, double score) {
        super(first, second);
        this.similarity = similarity;
        this.status = status;
        this.score = score;
    }

    public IVector similarity() {
        return similarity;
    }

    public EMatchStatus status() {
        return status;
    }

    public double score() {
        return score;
    }
}
