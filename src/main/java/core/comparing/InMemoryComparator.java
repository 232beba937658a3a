/*
 * Turns the candidate pairs from indexing into similarity vectors in one pass, calling the record
 * comparator once per pair. It returns a result view over the filled map.
 */
package core.comparing;

import core.comparing.recordComparators.IRecordComparator;
import core.indexing.IIndexingResult;

import java.util.LinkedHashMap;

import model.pairs.RecordPair;

import utils.math.IVector;

/**
 * Confronta ogni coppia indicizzata con il comparatore di record e tiene tutti i risultati in
 * memoria.
 */
public class InMemoryComparator implements IComparer {

    private final IRecordComparator recordComparator;

    public InMemoryComparator(IRecordComparator recordComparator) {
        this.recordComparator = recordComparator;
    }

    @Override
    public IComparingResult compare(IIndexingResult indexingResult) {
        // The LinkedHashMap keeps pairs in indexing order; RecordPair does not override equals, so
        // two pair objects holding the same records stay separate entries.
        final LinkedHashMap<RecordPair, IVector> compared = new LinkedHashMap<>();
        for (RecordPair p : indexingResult.indexed()) {
            compared.put(p, recordComparator.compare(p.first(), p.second()));
        }

        return new IComparingResult() {
            @Override
            public LinkedHashMap<RecordPair, IVector> compared() {
                return compared;
            }

            @Override
            public long size() {
                // The int size of the map is widened to the long the interface asks for.
                return compared.size();
            }
        };
    }
}
