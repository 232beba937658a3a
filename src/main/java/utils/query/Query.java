package utils.query;

/**
 * Interfaccia di query utilizzata nel design pattern builder insieme al QueryBuilder.
 */
public interface Query {
    /**
     * Restituisce la query costruita in maniera stringa.
     * @return query.
     */
    public String get();
}
