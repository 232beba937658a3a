/*
 * Single entry point for building SQL statements: each method starts a new statement object of the
 * matching kind (select, create, insert or update) and returns the first step of that statement's
 * fluent chain. QueryBuilder keeps no fields, so one instance can start any number of independent
 * queries.
 */
package utils.query;

import java.util.Collection;

import utils.query.create.CreateStatment;
import utils.query.create.IColumnType;
import utils.query.create.ICreate;
import utils.query.insert.IColumnValue;
import utils.query.insert.IInsert;
import utils.query.insert.InsertStatment;
import utils.query.select.IFrom;
import utils.query.select.ISelect;
import utils.query.select.SelectStatment;
import utils.query.update.ISetValue;
import utils.query.update.IUpdate;
import utils.query.update.UpdateStatement;

public class QueryBuilder implements ISelect, ICreate, IInsert, IUpdate {

    @Override
    public IFrom select() {
        // A fresh SelectStatment is created on every call, so two chains started from the same
        // builder never share partial state.
        return new SelectStatment().select();
    }

    @Override
    public IFrom select(String... columns) {
        return new SelectStatment().select(columns);
    }

    @Override
    public IFrom selectDistinct() {
        return new SelectStatment().selectDistinct();
    }

    @Override
    public IFrom selectDistinct(String... columns) {
        return new SelectStatment().selectDistinct(columns);
    }

    @Override
    public IColumnType create(String tableName) {
        return new CreateStatment().create(tableName);
    }

    @Override
    public IColumnValue insertInto(String tableName) {
        return new InsertStatment().insertInto(tableName);
    }

    /**
     * Column names come from the collection plus any extra names passed as varargs, both forwarded
     * unchanged to the statement.
     */
    @Override
    public IFrom select(Collection<String> colNames, String... extraColNames) {
        return new SelectStatment().select(colNames, extraColNames);
    }

    @Override
    public IFrom selectDistinct(Collection<String> colNames, String... extraColNames) {
        return new SelectStatment().selectDistinct(colNames, extraColNames);
    }

    @Override
    public ISetValue update(String tableName) {
        // Returns the step for setting column values of the named table.
        return new UpdateStatement().update(tableName);
    }
}
