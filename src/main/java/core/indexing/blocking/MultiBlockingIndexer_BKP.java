/*
 * Finds candidate record pairs between two tables by running one blocking pass per encoder and
 * merging what the passes find. Each pass, in indexStep, encodes every record of both tables
 * through an AppendTableIndex. It joins the two TMP_INDEX_ tables on BLK into a separately named
 * table of distinct key pairs, then drops the temporary index tables. index unions the pass tables
 * into one PAIRS_ table, drops the pass tables, and builds two queries that return the left and
 * right records of every pair in matching order. IndexingResult keeps the pair count and streams
 * the pairs over the configured connection each time indexed is called.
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

public class MultiBlockingIndexer_BKP implements IIndexer {
    private final IConfig config;
    /**
     * One pass runs per encoder, in array order. An empty array makes tNames[0] in index throw
     * ArrayIndexOutOfBoundsException.
     */
    private final RecordEncoder[] recordEncoders;
    /**
     * A counter added to each pass table name. It keeps increasing across all indexStep calls on
     * this instance.
     */
    private int step = 0;
    
    public MultiBlockingIndexer_BKP(
            IConfig config,
            RecordEncoder... recordEncoders
    ) {
        this.config = config;
        this.recordEncoders = recordEncoders;
    }

    /**
     * The passes must finish before the union, which reads their tables. Only the first two
     * entries of the preprocessing result are used, as L and R, in the map's iteration order.
     * indexStep chooses them the same way, so the sides stay consistent between the pass tables
     * and the final queries.
     */
    @Override
    public IIndexingResult index(IPreprocessingResult result) {
        String[] tNames = new String[recordEncoders.length];
        for (int i = 0; i < recordEncoders.length; i++)
            tNames[i] = indexStep(result, recordEncoders[i]);
        
        Map<String, String> resultNames = result.getResult();
        List<ITable> tables = new ArrayList<>(resultNames.size());
        for (Map.Entry<String,String> entry : resultNames.entrySet()) {
            ITable t = new Table(config.connection(), result.getCommonSchema(), entry.getValue());
            tables.add(t);
        }
        
        ITable L = tables.get(0);
        ITable R = tables.get(1);
        
        // The name comes from the two table names only, so repeating the run on the same tables
        // replaces the earlier merged table.
        final String PAIRS_TABLE_NAME = "PAIRS_" + L.tableName() + "_" + R.tableName();
        IColumn keyCol = result.getCommonSchema().key();
        
        // UNION keeps each pair once even when several encoders produced it. For example,
        // {(1,7),(2,8)} from one pass and {(1,7),(3,9)} from another give three rows.
        StringBuilder sb = new StringBuilder();
        sb.append("select LPK, RPK from ").append(tNames[0]);
        for (int i = 1; i < tNames.length; i++) {
            sb.append(" union ");
            sb.append("select LPK, RPK from ").append(tNames[i]);
        }
        
        try (Statement stm = config.connection().createStatement()) {
            
            // Any SQLException from this drop is ignored, so the merged table can still be created
            // on a first run when it does not exist.
            try {
                stm.executeUpdate("drop table " + PAIRS_TABLE_NAME);
            } catch (SQLException e) {
                
            }
            
            stm.executeUpdate("create table " + PAIRS_TABLE_NAME + " as (" + sb.toString() + ")");
            
            // The pass tables are removed only after the merged table exists. A failed create
            // throws before this loop, leaving them in place.
            for (int i = 0; i < tNames.length; i++)
                stm.executeUpdate("drop table " + tNames[i]);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la creazione della tabella delle coppie. <pairs_table_name = " + PAIRS_TABLE_NAME + ", Query = " + sb.toString() + ">", ex);
        }
        
        QueryBuilder qb = new QueryBuilder();
        // Sorting both queries by LPK and then RPK makes row i of qL and row i of qR describe the
        // same pair, provided each key identifies one record. qL joins the left table on LPK, and
        // qR joins the right table on RPK.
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
        
        // Building the result runs a count on the merged table straight away.
        return new IndexingResult(config, L, R, qL.get(), qR.get(), PAIRS_TABLE_NAME);
    }
    
    /**
     *
     * @param result
     * @param encoder
     * @return           il nome della tabella delle coppie
     */
    protected String indexStep(IPreprocessingResult result, RecordEncoder encoder) {
        // Performs a single blocking pass with one encoder, rebuilding both indexes for L and R.
        // It returns the name of the table holding this pass's key pairs, which index drops after
        // the union.
        Map<String, String> resultNames = result.getResult();
        List<ITable> tables = new ArrayList<>(resultNames.size());
        for (Map.Entry<String,String> entry : resultNames.entrySet()) {
            ITable t = new Table(config.connection(), result.getCommonSchema(), entry.getValue());
            tables.add(t);
        }
        
        ITable L = tables.get(0);
        ITable R = tables.get(1);
        
        // Each index is committed and closed before the join, which reads TMP_INDEX_<table> and
        // its BLK column from the database.
        IIndex inverseIndexL = new AppendTableIndex(config, L);
        for (IRecord r : L.getRecords())
            inverseIndexL.put(encoder.encode(r), r);
        inverseIndexL.commit();
        inverseIndexL.close();

        IIndex inverseIndexR = new AppendTableIndex(config, R);
        for (IRecord r : R.getRecords())
            inverseIndexR.put(encoder.encode(r), r);
        inverseIndexR.commit();
        inverseIndexR.close();
        
        // The millisecond suffix separates this step's table from the final pairs table that index
        // creates, and the step number separates two steps that end in the same millisecond.
        final String PAIRS_TABLE_NAME = "PAIRS_" + L.tableName() + "_" + R.tableName() + "_" + System.currentTimeMillis() + "_" + step++;
        IColumn keyCol = result.getCommonSchema().key();
        
        // Produces every left key and right key that share a BLK value under this encoder.
        // distinct collapses the repeats that appear when two records share more than one block.
        String Qpair = "select distinct A." + keyCol.name() + " as LPK, B." + keyCol.name() + " as RPK" +
                " from TMP_INDEX_" + L.tableName() + " A " +
                " inner join TMP_INDEX_" + R.tableName() + " B" +
                " on A.BLK = B.BLK";
        
        try (Statement stm = config.connection().createStatement()) {
            
            try {
                stm.executeUpdate("drop table " + PAIRS_TABLE_NAME);
            } catch (SQLException e) {
                
            }
            
            stm.executeUpdate("create table " + PAIRS_TABLE_NAME + " as (" + Qpair + ")");
            
            // Once this pass's pairs are saved, its temporary index tables are dropped, before
            // index moves on to the next encoder.
            stm.executeUpdate("drop table TMP_INDEX_" + L.tableName());
            stm.executeUpdate("drop table TMP_INDEX_" + R.tableName());
            
            return PAIRS_TABLE_NAME;
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la creazione della tabella delle coppie. <pairs_table_name = " + PAIRS_TABLE_NAME + ", Query = " + Qpair + ">", ex);
        }
    }
    
    /**
     * Keeps the merged table name and the two ordered queries. The count is taken once at
     * construction, and indexed creates new statements every time it is called.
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
            
            // An aggregate count(*) returns one row, so one rs.next() positions on it. SQL errors
            // are logged and rethrown as unchecked exceptions.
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
            // Both statements are created on the same configured connection. Two are required
            // because a JDBC statement holds only one open result set, and the queries are
            // consumed together. After success they remain open, since closing either would close
            // the result set its iterator reads. A fetch size of 4096 hints the rows retrieved per
            // round trip.
            Statement stmL = null;
            Statement stmR = null;
            try {
                stmL = config.connection().createStatement();
                stmL.setFetchSize(4096);
                stmR = config.connection().createStatement();
                stmR.setFetchSize(4096);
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
