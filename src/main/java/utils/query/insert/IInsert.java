package utils.query.insert;

/**
 * Interfaccia della insert.
 */
public interface IInsert {

    public IColumnValue insertInto(String tableName);
}
