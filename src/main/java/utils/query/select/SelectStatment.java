/*
 * A fluent select builder that appends each clause to one buffer in call order. Clauses must be
 * called in SQL order (from, where, group by, having, order by, desc), because nothing reorders
 * them. For example, select("A").from("T").where("A > 1").orderBy("A").desc() gives select A from
 * T where A > 1 order by A desc.
 */
package utils.query.select;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import utils.query.IQueryBuilder;
import utils.query.Query;

/**
 * select [distinct] colonne from sorgente [where] [group by] [having] [order by [desc]].
 */
public class SelectStatment implements ISelect, IFrom, IQueryBuilder {

    private final StringBuilder sb = new StringBuilder();

    @Override
    public IFrom select() {
        // The empty array becomes an empty list, which columns turns into *.
        return select(new String[0]);
    }

    @Override
    public IFrom select(String... columns) {
        return select(Arrays.asList(columns));
    }

    @Override
    public IFrom select(Collection<String> colNames, String... extraColNames) {
        return columns("select ", colNames, extraColNames);
    }

    @Override
    public IFrom selectDistinct() {
        return selectDistinct(new String[0]);
    }

    @Override
    public IFrom selectDistinct(String... columns) {
        return selectDistinct(Arrays.asList(columns));
    }

    @Override
    public IFrom selectDistinct(Collection<String> colNames, String... extraColNames) {
        return columns("select distinct ", colNames, extraColNames);
    }

    private IFrom columns(String head, Collection<String> colNames, String... extraColNames) {
        // The names are copied into a new list, so the caller's collection is left unchanged.
        List<String> cols = new ArrayList<>(colNames);
        cols.addAll(Arrays.asList(extraColNames));
        // select(List.of("A"), "B") gives select A, B.
        sb.append(head).append(cols.isEmpty() ? "*" : String.join(", ", cols));
        return this;
    }

    @Override
    public SelectStatment from(String source) {
        sb.append(" from ").append(source);
        return this;
    }

    /**
     * The condition text is appended as given, with no parameter placeholders added.
     */
    public SelectStatment where(String condition) {
        sb.append(" where ").append(condition);
        return this;
    }

    public SelectStatment groupBy(String... columns) {
        sb.append(" group by ").append(String.join(", ", columns));
        return this;
    }

    public SelectStatment having(String condition) {
        sb.append(" having ").append(condition);
        return this;
    }

    public SelectStatment orderBy(String... columns) {
        sb.append(" order by ").append(String.join(", ", columns));
        return this;
    }

    /**
     * Appended after the order by list, so in SQL it applies only to the last column listed.
     */
    public SelectStatment desc() {
        sb.append(" desc");
        return this;
    }

    @Override
    public Query build() {
        // The string is fixed here, so clauses appended later do not change a Query already built.
        final String q = sb.toString();
        return () -> q;
    }
}
