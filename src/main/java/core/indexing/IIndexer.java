package core.indexing;

import core.preprocessing.IPreprocessingResult;

/**
 * Definisce la firma del metodo per indicizzare i dati dei data sources.
 */
public interface IIndexer {

    /**
     * Permette di indicizzare i dati dai data sources descritti dal risultato
     * del processo di preprocessing. Non devono intercorrere modifiche agli
     * Schema dei data sources, né ai data sources stessi. Per questo motivo
     * l'indexer non tiene traccia dei cambiamenti avvenuti in fase di
     * preprocessing, e tale informazione viene estratta dal risultato indicato
     * in ingresso.
     *
     * @param result Le informazioni sullo schema di cui tenere conto durante
     * l'indicizzazione.
     * @return Il risultato del processo di indicizzazione.
     */
    IIndexingResult index(IPreprocessingResult result);
}
