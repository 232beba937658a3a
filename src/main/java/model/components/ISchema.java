/*
 * Exposes a set of columns with their names, lookup by column name, and a key column.
 */
package model.components;

import java.util.Set;

public interface ISchema {

    public Set<IColumn> columns();

    public Set<String> columnNames();

    public IColumn get(String columnName);

    public IColumn key();

}
