/*
 * Immutable description of one source table, holding its name, schema and field mapper. The schema
 * is either passed in directly or read from the database when the object is built.
 */
package config;

import java.sql.Connection;

import model.components.IFieldMapper;
import model.components.ISchema;

import utils.JDBCUtils;

public class Source implements ISource {

    private final String tableName;

    private final ISchema schema;

    private final IFieldMapper fieldMapper;

    public Source(String tableName, ISchema schema, IFieldMapper fieldMapper) {
        this.tableName = tableName;
        this.schema = schema;
        this.fieldMapper = fieldMapper;
    }

    public Source(Connection conn, String tableName, IFieldMapper fieldMapper) {
        // The table schema is looked up through the connection once, during construction; the
        // connection itself is not kept.
        this(tableName, JDBCUtils.readTableSchema(conn, tableName), fieldMapper);
    }

    @Override
    public String tableName() {
        return this.tableName;
    }

    @Override
    public ISchema schema() {
        return this.schema;
    }

    @Override
    public IFieldMapper fieldMapper() {
        return this.fieldMapper;
    }

}
