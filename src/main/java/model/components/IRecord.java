package model.components;

/**
 * Oggetto rappresentativo del record di un ISet.
 *
 */
public interface IRecord {

    /**
     * Aggiunta di un attributo, prendendo nome e valore.
     */
    public IRecord put(String name, String value);

    /**
     * Table.insert stores a null result as an empty string.
     */
    public String get(String fieldName);
}
