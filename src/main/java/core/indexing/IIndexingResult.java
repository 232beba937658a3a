package core.indexing;

import model.iterators.RecordPairIterator;

/**
 * Contiene le informazioni sulle possibili coppie di record emerse durante
 * l'indicizzazione dei record dei data sources. Replica i metodi
 * fondamentali di un insieme di dati, rendendo possibile l'utilizzo di
 * risultati dell'indicizzazione di natura differente (es. un file su
 * disco, piuttosto che una tabella su DB).
 */
public interface IIndexingResult {

    /**
     * Ritorna il risultato dell'indicizzazione, ossia le coppie di record. Le
     * coppie di record possono essere estratte dal risultato, ad esempio, da
     * una collezione.
     *
     * @return Un oggetto {@link RecordPairIterator} capace di iterare
     * attraverso le coppie di record.
     */
    RecordPairIterator indexed();

    /**
     * Ritorna il risultato memorizzato
     * 
     * @return la stringa che rappresenta il risultato
     */
    String getResult();

    /**
     * Ritorna il numero di coppie presenti nell'indicizzazione.
     *
     * @return Il numero totale delle coppie nel risultato.
     */
    long size();
}
