/*
 * Entry point of the select builder. Each variant chooses plain or distinct select and returns
 * IFrom, so the source must be given next.
 */
package utils.query.select;

import java.util.Collection;

/**
 * Interfaccia della select: senza colonne seleziona *.
 */
public interface ISelect {

    public IFrom select();

    public IFrom select(String... columns);

    /**
     * The extra names are placed after those of the collection.
     */
    public IFrom select(Collection<String> colNames, String... extraColNames);

    public IFrom selectDistinct();

    public IFrom selectDistinct(String... columns);

    public IFrom selectDistinct(Collection<String> colNames, String... extraColNames);
}
