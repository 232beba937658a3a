package core.comparing;

import core.indexing.IIndexingResult;

/**
 * Confronta le coppie candidate prodotte dall'indicizzazione.
 */
public interface IComparer {

    IComparingResult compare(IIndexingResult result);
}
