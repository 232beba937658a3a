package core.indexing.encoding;

/**
 * Codifica il valore di un campo in una parte della chiave di blocco.
 */
public interface IEncoder {

    String encode(String value);
}
