/*
 * Finds candidate record pairs between two tables by blocking. Each record of both tables is
 * encoded and written through an AppendTableIndex, and the two TMP_INDEX_ tables are then joined
 * on their BLK column into a table of distinct key pairs. index does the database work in a fixed
 * order: it fills and commits both indexes, rebuilds the PAIRS_ table from the join, drops the
 * temporary index tables, and builds two queries that read the full left and right records of
 * every pair. The returned IndexingResult holds those queries and the pair count, and each call to
 * indexed streams the pairs again.
 */
package core.indexing.blocking;

import config.IConfig;

import core.indexing.IIndexer;
import core.indexing.IIndexingResult;
import core.indexing.blocking.indexes.AppendTableIndex;
import core.indexing.blocking.indexes.IIndex;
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

public class AppendTableBlockingIndexer implements IIndexer {
    private final IConfig config;
    /**
     * One encoder serves both tables, so two records can only pair when their encodings meet in
     * the BLK join.
     */
    private final RecordEncoder recordEncoder;
    
    public AppendTableBlockingIndexer(IConfig config, RecordEncoder recordEncoder) {
        this.config = config;
        this.recordEncoder = recordEncoder;
    }
    
    /**
     * Only the first two entries of the preprocessing result are used, as L and R, in the map's
     * iteration order. With fewer than two entries, tables.get(1) throws
     * IndexOutOfBoundsException. Both tables share the common schema, whose key column supplies
     * the pair columns.
     */
    @Override
    public IIndexingResult index(IPreprocessingResult result) {
        Map<String, String> resultNames = result.getResult();
        List<ITable> tables = new ArrayList<>(resultNames.size());
        for (Map.Entry<String,String> entry : resultNames.entrySet()) {
            ITable t = new Table(config.connection(), result.getCommonSchema(), entry.getValue());
            tables.add(t);
        }
        
        ITable L = tables.get(0);
        ITable R = tables.get(1);
        
        // Each index is committed and closed before the join below, which reads TMP_INDEX_<table>
        // and its BLK column directly from the database.
        IIndex inverseIndexL = new AppendTableIndex(config, L);
        for (IRecord r : L.getRecords())
            inverseIndexL.put(recordEncoder.encode(r), r);
        inverseIndexL.commit();
        inverseIndexL.close();

        IIndex inverseIndexR = new AppendTableIndex(config, R);
        for (IRecord r : R.getRecords())
            inverseIndexR.put(recordEncoder.encode(r), r);
        inverseIndexR.commit();
        inverseIndexR.close();
        
        // The name depends only on the two table names, so a rerun on the same tables replaces the
        // earlier pairs table.
        final String PAIRS_TABLE_NAME = "PAIRS_" + L.tableName() + "_" + R.tableName();
        IColumn keyCol = result.getCommonSchema().key();
        
        // Emits a row for every left key and right key that share at least one BLK value. For
        // example, keys 1 and 7 that both sit under blocks a and b join twice, but distinct keeps
        // a single (1,7) row.
        String Qpair = "select distinct A." + keyCol.name() + " as LPK, B." + keyCol.name() + " as RPK" +
                " from TMP_INDEX_" + L.tableName() + " A " +
                " inner join TMP_INDEX_" + R.tableName() + " B" +
                " on A.BLK = B.BLK";
        
        try (Statement stm = config.connection().createStatement()) {
            
            // Any SQLException from this drop is ignored, so a first run, when no pairs table
            // exists yet, can still create it.
            try {
                stm.executeUpdate("drop table " + PAIRS_TABLE_NAME);
            } catch (SQLException e) {
                
            }
            
            stm.executeUpdate("create table " + PAIRS_TABLE_NAME + " as (" + Qpair + ")");
            
            // The temporary index tables are dropped only after the pairs table holds the join
            // result.
            stm.executeUpdate("drop table TMP_INDEX_" + L.tableName());
            stm.executeUpdate("drop table TMP_INDEX_" + R.tableName());
        } catch (SQLException ex) {
            Logger.getLogger(AppendTableBlockingIndexer.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la creazione della tabella delle coppie. <pairs_table_name = " + PAIRS_TABLE_NAME + ", Query = " + Qpair + ">", ex);
        }
        
        // Both queries order by LPK and then RPK. As long as each key matches one record, row i of
        // qL and row i of qR belong to the same pair. qL joins the left table on LPK, and qR joins
        // the right table on RPK.
        QueryBuilder qb = new QueryBuilder();
        Query qL = qb
                .select(L.schema().columnNames(), "LPK", "RPK")
                .from(PAIRS_TABLE_NAME + " inner join " + L.tableName() + " on LPK = " + keyCol.name())
                .orderBy("LPK", "RPK")
                .build();
        
        Query qR = qb
                .select(R.schema().columnNames(), "LPK", "RPK")
                .from(PAIRS_TABLE_NAME + " inner join " + R.tableName() + " on RPK = " + keyCol.name())
                .orderBy("LPK", "RPK")
                .build();
        
        // The constructor counts the pairs immediately, so the pairs table must already exist at
        // this point.
        return new IndexingResult(config, L, R, qL.get(), qR.get(), PAIRS_TABLE_NAME);
    }
    
    /**
     * The pair count is fixed when the result is built, while indexed opens new statements on
     * every call.
     */
    public class IndexingResult implements IIndexingResult {
        private final IConfig config;
        private long size;
        private final ITable L;
        private final ITable R;
        private final String qL;
        private final String qR;
        private final String PAIRS_TABLE_NAME;
        
        public IndexingResult(IConfig cfg, ITable L, ITable R, String qL, String qR, String PAIRS_TABLE_NAME) {
            config = cfg;
            this.L = L;
            this.R = R;
            this.qL = qL;
            this.qR = qR;
            
            // count(*) always returns exactly one row, so a single rs.next() reaches the count. A
            // SQL error is logged and rethrown as an unchecked exception.
            try (Statement stmSize = cfg.connection().createStatement();
                    ResultSet rs = stmSize.executeQuery("select count(*) from " + PAIRS_TABLE_NAME)) {
                rs.next();
                size = rs.getLong(1);
            } catch (SQLException ex) {
                Logger.getLogger(AppendTableBlockingIndexer.class.getName()).log(Level.SEVERE, null, ex);
                
                throw new RuntimeException(ex);
            }
            
            this.PAIRS_TABLE_NAME = PAIRS_TABLE_NAME;
        }
        
        @Override
        public RecordPairIterator indexed() {
            // Two statements are needed because a JDBC statement keeps only one open result set,
            // and both queries are read side by side. On success the statements stay open, since
            // closing one would close the result set behind its iterator. The fetch size of 256
            // hints how many rows the driver pulls per round trip.
            Statement stmL = null;
            Statement stmR = null;
            try {
                stmL = config.connection().createStatement();
                stmL.setFetchSize(256);
                stmR = config.connection().createStatement();
                stmR.setFetchSize(256);
                RecordIterator riL = new JDBCRecordIterator(L.schema(), stmL.executeQuery(qL));
                RecordIterator riR = new JDBCRecordIterator(R.schema(), stmR.executeQuery(qR));

                return new RecordPairIterator(riL, riR);
            } catch (SQLException ex) {
                Logger.getLogger(AppendTableBlockingIndexer.class.getName()).log(Level.SEVERE, null, ex);
                // Closing a statement also closes its result set.
                try {
                    if (stmL != null) stmL.close();
                    if (stmR != null) stmR.close();
                } catch (SQLException e) {
                    ex.addSuppressed(e);
                }
                throw new RuntimeException(ex);
            }
        }

        @Override
        public long size() {
            return size;
        }
        
        @Override
        public String getResult() {
            return PAIRS_TABLE_NAME;
        }
    }
}
