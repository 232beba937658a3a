package utils.query.insert;

import utils.query.IQueryBuilder;

/**
 * Aggiunge una colonna alla insert; il suo valore è un parametro (?).
 */
public interface IColumnValue extends IQueryBuilder {

    public IColumnValue column(String name);
}
