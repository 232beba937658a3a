package utils.query;

/**
 * Interfaccia padre di 'tutte' le funzioni del QueryBuilder.
 */
public interface IQueryBuilder {
    /**
     * Crea completamente la statment Sql.
     * Questo metodo <b>potrebbe</b> non restituire un risultato.
     * @return <code>Query</code> completamente configurata.
     */
    public Query build();
}
