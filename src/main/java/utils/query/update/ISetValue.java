package utils.query.update;

import utils.query.IQueryBuilder;

/**
 * Imposta una colonna della update, il cui valore è un parametro (?), e la condizione.
 */
public interface ISetValue extends IQueryBuilder {

    public ISetValue set(String column);

    public ISetValue where(String condition);
}
