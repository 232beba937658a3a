/*
 * Defines a database table that takes records one at a time or from an ICSVSource, commits them,
 * reports its size and schema, and iterates its records.
 */
package model.datasources;

import java.sql.SQLException;

import model.components.IRecord;
import model.components.ISchema;
import model.iterators.RecordIterator;

public interface ITable {

    public void truncate() throws SQLException;

    public boolean exist();

    public void update(String query);

    public void insert(IRecord r);

    public void append(ICSVSource csvSource);

    public void commit();

    public long size();

    public ISchema schema();

    public String tableName();

    public RecordIterator getRecords();

    public void close();
}
