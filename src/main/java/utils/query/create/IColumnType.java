package utils.query.create;

import utils.query.IQueryBuilder;

/**
 * Interfaccia di specifica tipo di una colonna durante una CREATE TABLE.
 */
public interface IColumnType extends IQueryBuilder{
    /**
     * Aggiunge una nuova colonna.
     * @param name nome della colonna.
     * @param type tipo della colonna, un valore di java.sql.Types (ETypes.code()).
     * @param precision lunghezza (cifre della parte intera per i numerici).
     * @param scale scala.
     * @return <code>this</code>.
     */
    public IColumnType add(String name, int type, int precision, int scale);
    /**
     * Aggiunge una nuova columna di tipo CHAR.
     * @param name nome della colonna.
     * @param length lunghezza massima in caratteri.
     * @return <code>this</code>.
     */
    public IColumnType CHAR(String name, int length);
    /**
     * Aggiunge una nuova columna di tipo VARCHAR.
     * @param name nome della colonna.
     * @param length lunghezza massima in caratteri.
     * @return <code>this</code>.
     */
    public IColumnType VARCHAR(String name, int length);
}
