/*
 * Builds the text of an SQL update through chained calls. update records the table, each set
 * appends "column = ?" in call order, where replaces any earlier condition, and build freezes the
 * text into a Query lambda.
 */
package utils.query.update;

import java.util.ArrayList;
import java.util.List;

import utils.query.Query;

/**
 * update T set A = ?, B = ? where ...
 */
public class UpdateStatement implements IUpdate, ISetValue {

    private String tableName;
    private final List<String> sets = new ArrayList<>();
    /**
     * Stays empty until where is called, so without a condition the text ends right after the set
     * list.
     */
    private String where = "";

    @Override
    public ISetValue update(String tableName) {
        this.tableName = tableName;
        return this;
    }

    @Override
    public ISetValue set(String column) {
        sets.add(column + " = ?");
        return this;
    }

    @Override
    public ISetValue where(String condition) {
        where = " where " + condition;
        return this;
    }

    @Override
    public Query build() {
        final String q = "update " + tableName + " set " + String.join(", ", sets) + where;
        return () -> q;
    }
}
