/*
 * Pairs the records of two preprocessed tables that share a block key. Each record of both tables
 * is encoded once by the record encoder and put in a table index, and the committed indexes are
 * joined on BLK to list distinct key pairs. Two queries then attach the full left and right rows
 * to each pair, both sorted the same way, and an IndexingResult keeps them with the pair count.
 * Its indexed() method runs the two queries on the configured connection and hands the result sets
 * to record iterators.
 */
package core.indexing.blocking;

import config.IConfig;

import core.indexing.IIndexer;
import core.indexing.IIndexingResult;
import core.indexing.blocking.indexes.IIndex;
import core.indexing.blocking.indexes.TableIndex;
import core.preprocessing.IPreprocessingResult;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.components.IColumn;
import model.components.IRecord;
import model.datasources.ITable;
import model.datasources.Table;
import model.iterators.JDBCRecordIterator;
import model.iterators.RecordIterator;
import model.iterators.RecordPairIterator;

import utils.query.Query;
import utils.query.QueryBuilder;

public class TableBlockingIndexer implements IIndexer {

    private final IConfig config;
    /**
     * Turns a record into its block key; records of the two tables with equal keys become
     * candidate pairs.
     */
    private final RecordEncoder recordEncoder;

    public TableBlockingIndexer(IConfig config, RecordEncoder recordEncoder) {
        this.config = config;
        this.recordEncoder = recordEncoder;
    }

    @Override
    public IIndexingResult index(IPreprocessingResult result) {

        // Only the map values are used; each names a table read through the common schema.
        Map<String, String> resultNames = result.getResult();
        List<ITable> tables = new ArrayList<ITable>(resultNames.size());
        for (Map.Entry<String, String> entry : resultNames.entrySet()) {
            ITable t = new Table(config.connection(), result.getCommonSchema(), entry.getValue());
            tables.add(t);
        }

        // L and R are the first two tables in the map's iteration order; with fewer than two
        // entries, get throws IndexOutOfBoundsException.
        ITable L = tables.get(0);
        ITable R = tables.get(1);

        IIndex inverseIndexL = new TableIndex(config, L);

        for (IRecord r : L.getRecords()) {
            inverseIndexL.put(recordEncoder.encode(r), r);
        }
        // Both indexes are committed before the join query over their tables is built and run.
        inverseIndexL.commit();

        IIndex inverseIndexR = new TableIndex(config, R);

        for (IRecord r : R.getRecords()) {
            inverseIndexR.put(recordEncoder.encode(r), r);
        }
        inverseIndexR.commit();

        IColumn keyCol = result.getCommonSchema().key();
        // Rows of the two index tables meeting on BLK give candidate pairs; distinct keeps each
        // (LPK, RPK) once even when several index rows match.
        String Qpair = "select distinct A." + keyCol.name() + " as LPK, "
                + "B." + keyCol.name() + " as RPK"
                + " from TMP_INDEX_" + L.tableName() + " A "
                + " inner join TMP_INDEX_" + R.tableName() + " B"
                + " on A.BLK = B.BLK";

        QueryBuilder qb = new QueryBuilder();
        // Each query joins the pair list to one table by its key and sorts by LPK then RPK; with
        // both sorted alike, the nth rows of qL and qR describe the same pair when each key is
        // unique in its table.
        Query qL = qb.select(L.schema().columnNames(), "LPK", "RPK").from("(" + Qpair + ") inner join " + L.tableName() + " on " + "LPK = " + keyCol.name()).orderBy("LPK", "RPK").build();
        Query qR = qb.select(R.schema().columnNames(), "LPK", "RPK").from("(" + Qpair + ") inner join " + R.tableName() + " on " + "RPK = " + keyCol.name()).orderBy("LPK", "RPK").build();

        return new IndexingResult(config,
                L, R,
                qL.get(), qR.get(),
                Qpair);
    }

    /**
     * Holds the two row queries and the pair count, which is computed once at construction.
     */
    public class IndexingResult implements IIndexingResult {

        private final IConfig config;
        private long size;
        private final ITable L, R;
        private final String qL, qR;

        public IndexingResult(IConfig config,
                ITable L, ITable R,
                String qL, String qR, String Qpair) {

            this.config = config;
            this.L = L;
            this.R = R;
            this.qL = qL;
            this.qR = qR;

            // Calcola la size
            try (Statement stmSize = config.connection().createStatement();
                    ResultSet rs = stmSize.executeQuery("select count(*) from (" + Qpair + ")")) {
                // count(*) always returns exactly one row, so next() is not checked; the value is
                // the number of distinct pairs.
                rs.next();
                this.size = rs.getLong(1);
            } catch (SQLException ex) {
                Logger.getLogger(TableBlockingIndexer.class.getName()).log(Level.SEVERE, null, ex);
                throw new RuntimeException(ex);
            }
        }

        @Override
        public RecordPairIterator indexed() {
            Statement stmL = null;
            Statement stmR = null;
            try {
                stmL = config.connection().createStatement();
                // The fetch size asks the driver for 256 rows per round trip; two statements are
                // needed because the two result sets are read side by side.
                stmL.setFetchSize(256);
                stmR = config.connection().createStatement();
                stmR.setFetchSize(256);
                RecordIterator riL = new JDBCRecordIterator(L.schema(), stmL.executeQuery(qL));
                RecordIterator riR = new JDBCRecordIterator(R.schema(), stmR.executeQuery(qR));
                // On success the statements stay open, since closing one would close the result
                // set its iterator reads.
                return new RecordPairIterator(riL, riR);
            } catch (SQLException ex) {
                Logger.getLogger(TableBlockingIndexer.class.getName()).log(Level.SEVERE, null, ex);
                // Closing a statement also closes its result set.
                try {
                    if (stmL != null) stmL.close();
                    if (stmR != null) stmR.close();
                } catch (SQLException e) {
                    // A failure while closing is attached to the first error, which stays the
                    // cause that is rethrown.
                    ex.addSuppressed(e);
                }
                throw new RuntimeException(ex);
            }
        }

        @Override
        public long size() {
            return this.size;
        }

        @Override
        public String getResult() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

    }
}
