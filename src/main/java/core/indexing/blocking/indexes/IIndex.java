package core.indexing.blocking.indexes;

import model.components.IRecord;

/**
 * Indice inverso: associa la chiave di ogni record al suo blocco.
 */
public interface IIndex {

    void put(String blockKey, IRecord record);

    void commit();

    void close();
}
