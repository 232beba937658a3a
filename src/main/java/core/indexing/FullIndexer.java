package core.indexing;

import config.IConfig;

import core.preprocessing.IPreprocessingResult;

import java.util.ArrayList;
import java.util.List;

import model.components.IRecord;
import model.datasources.Table;
import model.iterators.RecordPairIterator;
import model.pairs.RecordPair;

/**
 * Produce l'insieme di possibili coppie senza ridurre l'insieme dei possibili
 * candidati. Il risultato dell'indicizzazione è un vettore contenente tutte le
 * possibili combinazioni di coppie, formate da tutti i record del primo data
 * source e tutti i record nel secondo data source. Se il risultato del
 * preprocessing dello schema è un unico nome di tabella, allora il set di tuple
 * è costruito dal set di tuple {@link Table#getRecords() records} ottenute dalla
 * tabella fornita dal risultato del preprocessing.
 */
public class FullIndexer implements IIndexer {

    private final IConfig config;

    /**
     * Crea un nuovo oggetto {@link FullIndexer}.
     *
     * @param config La configurazione.
     */
    public FullIndexer(IConfig config) {
        this.config = config;
    }

    /**
     * Costruisce il set di tuple. Per ogni combinazione possibile dall'unione
     * dei due set di tuple, viene ritornato un vettore.
     *
     * @param schema Il risultato del preprocessing dello schema.
     * @return Un vettore contenente il prodotto cartesiano dei due set di
     * tuple. La lunghezza totale del vettore è il prodotto del numero di
     * record delle due tabelle.
     */
    @Override
    public IIndexingResult index(IPreprocessingResult schema) {
        List<RecordPair> pairs = new ArrayList<>();
        List<String> tNames = new ArrayList<>(schema.getResult().values());

        // A single table is paired with itself. n records give n*n pairs, including each record
        // with itself and both orders of every pair.
        if (tNames.size() == 1) {
            tNames.add(tNames.get(0));
        }

        // Both tables are read with the common schema, so every pair holds the same columns on
        // each side.
        Table t1 = new Table(config.connectionPool(), schema.getCommonSchema(), tNames.get(0));
        Table t2 = new Table(config.connectionPool(), schema.getCommonSchema(), tNames.get(1));

        // The Cartesian product is held entirely in memory. Tables of 3 and 4 records give 12
        // pairs.
        for (IRecord r1 : t1.getRecords()) {
            // The second table's records are requested again for every record of the first.
            for (IRecord r2 : t2.getRecords()) {
                pairs.add(new RecordPair(r1, r2));
            }
        }

        t1.close();
        t2.close();

        return new IndexingResult(pairs);
    }

    /**
     * Questa implementazione dell'interfaccia {@link IIndexingResult} ritorna
     * le coppie di record presenti in una lista.
     */
    public class IndexingResult implements IIndexingResult {

        private final List<RecordPair> pairs;

        public IndexingResult(List<RecordPair> pairs) {
            this.pairs = pairs;
        }

        /**
         * Crea un {@link RecordPairIterator} a partire dalla lista di
         * coppie di tuple.
         *
         * @return Un iteratore di coppie di tuple.
         */
        @Override
        public RecordPairIterator indexed() {
            return new RecordPairIterator(pairs.iterator());
        }

        /**
         * Ritona la dimensione della lista delle coppie.
         *
         * @return La dimensione della lista delle coppie.
         */
        @Override
        public long size() {
            // This is the list length, so it is never above Integer.MAX_VALUE.
            return pairs.size();
        }

        @Override
        public String getResult() {
            return null;
        }
    }
}
