/*
 * A fluent builder for a parameterized insert: insertInto sets the table, column adds names in
 * order, and build writes one ? placeholder per column.
 */
package utils.query.insert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import utils.query.Query;

/**
 * insert into T (A, B) values (?, ?).
 */
public class InsertStatment implements IInsert, IColumnValue {

    private String tableName;
    private final List<String> columns = new ArrayList<>();

    @Override
    public IColumnValue insertInto(String tableName) {
        // A second call replaces the table name; the columns already added are kept.
        this.tableName = tableName;
        return this;
    }

    @Override
    public IColumnValue column(String name) {
        columns.add(name);
        return this;
    }

    @Override
    public Query build() {
        // For columns A and B this gives insert into T (A, B) values (?, ?); values must be bound
        // in the same column order.
        final String q = "insert into " + tableName + " (" + String.join(", ", columns) + ") values ("
                + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
        return () -> q;
    }
}
