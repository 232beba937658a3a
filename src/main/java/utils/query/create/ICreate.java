package utils.query.create;

/**
 * Interfaccia del create.
 * Solo per le tabelle.
 */
public interface ICreate {
    /**
     * Crea una create table con il nome della Tabella passato.
     * @param tableName nome della tabella.
     * @return builder per la specifica delle colonne.
     */
    public IColumnType create(String tableName);
}
