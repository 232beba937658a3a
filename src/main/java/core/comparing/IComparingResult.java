package core.comparing;

import java.util.LinkedHashMap;

import model.pairs.RecordPair;

import utils.math.IVector;

public interface IComparingResult {

    /**
     * Ogni coppia confrontata con il suo vettore di similarità, nell'ordine del confronto.
     */
    LinkedHashMap<RecordPair, IVector> compared();

    long size();
}
