/*
 * Iterates lazily over a JDBC ResultSet, advancing the cursor only when hasNext is asked. hasNext
 * and next share the cached hasNext flag, so the cursor moves once per record however many times
 * hasNext is called.
 */
package model.iterators;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.NoSuchElementException;

import model.Record;
import model.components.IColumn;
import model.components.IRecord;
import model.components.ISchema;

/**
 * Trasforma ogni riga del ResultSet in un Record con le colonne dello schema, lette per nome. Il
 * ResultSet viene chiuso dopo l'ultima riga.
 */
public class JDBCRecordIterator extends RecordIterator {

    private final ISchema schema;
    private final ResultSet rs;
    /**
     * A null value means the cursor has not been advanced for the next record yet; TRUE or FALSE
     * caches the outcome of the last rs.next().
     */
    private Boolean hasNext;

    public JDBCRecordIterator(ISchema schema, ResultSet rs) {
        this.schema = schema;
        this.rs = rs;
    }

    @Override
    public boolean hasNext() {
        // Repeated calls without next return the cached answer and do not skip rows.
        if (hasNext == null) {
            try {
                hasNext = rs.next();
                if (!hasNext) {
                    // The ResultSet is closed as soon as no rows are left.
                    rs.close();
                }
            } catch (SQLException ex) {
                throw new RuntimeException("Errore durante la lettura dei record.", ex);
            }
        }
        return hasNext;
    }

    @Override
    public IRecord next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Clearing the flag makes the following hasNext advance the cursor; the values below are
        // still read from the current row.
        hasNext = null;
        Record r = new Record(schema.columns().size());
        try {
            for (IColumn c : schema.columns()) {
                // Values are read by column name as strings, so the query must return every schema
                // column under the same name.
                r.put(c.name(), rs.getString(c.name()));
            }
        } catch (SQLException ex) {
            throw new RuntimeException("Errore durante la lettura dei record.", ex);
        }
        return r;
    }
}
