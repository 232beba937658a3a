/*
 * A fluent builder for a create table statement. create must be called first, then columns are
 * added in order, and build closes the column list.
 */
package utils.query.create;

import java.sql.Types;

import utils.query.Query;

/**
 * create table T (A VARCHAR(30), B CHAR(12), C NUMERIC(10,2)).
 */
public class CreateStatment implements ICreate, IColumnType {

    private final StringBuilder sb = new StringBuilder();
    /**
     * The first column is preceded by " (" and every later one by ", ".
     */
    private String separator = " (";

    @Override
    public IColumnType create(String tableName) {
        sb.append("create table ").append(tableName);
        return this;
    }

    @Override
    public IColumnType add(String name, int type, int lenght, int decimals) {
        sb.append(separator).append(name);
        // Only CHAR and NUMERIC get their own syntax; any other type code is written as VARCHAR.
        switch (type) {
            case Types.CHAR:
                sb.append(" CHAR(").append(lenght).append(")");
                break;
            case Types.NUMERIC:
                sb.append(" NUMERIC(").append(lenght).append(",").append(decimals).append(")");
                break;
            default:
                sb.append(" VARCHAR(").append(lenght).append(")");
        }
        separator = ", ";
        return this;
    }

    @Override
    public IColumnType CHAR(String name, int length) {
        // The decimals argument is 0, and only NUMERIC reads it.
        return add(name, Types.CHAR, length, 0);
    }

    @Override
    public IColumnType VARCHAR(String name, int length) {
        return add(name, Types.VARCHAR, length, 0);
    }

    @Override
    public Query build() {
        // For example, create("T").VARCHAR("A", 30).CHAR("B", 12).build() gives create table T (A
        // VARCHAR(30), B CHAR(12)).
        final String q = sb.toString() + ")";
        return () -> q;
    }
}
