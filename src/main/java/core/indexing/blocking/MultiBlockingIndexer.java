/*
 * Finds candidate record pairs between two tables by running one blocking pass per encoder and
 * merging the results. Each pass, in indexStep, encodes every record of both tables through an
 * AppendTableIndex. It joins the two TMP_INDEX_ tables on BLK into its own separately named table
 * of distinct key pairs, then drops the temporary index tables. index unions all pass tables into
 * one PAIRS_ table, drops the pass tables, and builds two queries that read the full left and
 * right records of each pair in the same order. IndexingResult holds the pair count and streams
 * the pairs on each indexed call, using pooled connections.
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

public class MultiBlockingIndexer implements IIndexer {
    private final IConfig config;
    /**
     * One blocking pass runs per encoder, in array order. With no encoders, tNames[0] in index
     * throws ArrayIndexOutOfBoundsException.
     */
    private final RecordEncoder[] recordEncoders;
    /**
     * Appended to each pass table name. It grows with every indexStep call made on this instance.
     */
    private int step = 0;
    
    public MultiBlockingIndexer(
            IConfig config,
            RecordEncoder... recordEncoders
    ) {
        this.config = config;
        this.recordEncoders = recordEncoders;
    }

    /**
     * The passes run first because the union below reads their tables. Only the first two entries
     * of the preprocessing result are used, as L and R, in the map's iteration order. indexStep
     * picks them the same way, so the pass tables and the final queries agree on which side is
     * which.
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
        
        // Built from the table names alone, so a rerun on the same tables replaces the earlier
        // merged table.
        final String PAIRS_TABLE_NAME = "PAIRS_" + L.tableName() + "_" + R.tableName();
        IColumn keyCol = result.getCommonSchema().key();
        
        // UNION drops pairs that more than one encoder found. For example, passes giving
        // {(1,7),(2,8)} and {(1,7),(3,9)} merge into three rows.
        StringBuilder sb = new StringBuilder();
        sb.append("select LPK, RPK from ").append(tNames[0]);
        for (int i = 1; i < tNames.length; i++) {
            sb.append(" union ");
            sb.append("select LPK, RPK from ").append(tNames[i]);
        }
        
        try (Statement stm = config.connection().createStatement()) {
            
            // Any SQLException from this drop is ignored, so a first run with no merged table yet
            // can still create it.
            try {
                stm.executeUpdate("drop table " + PAIRS_TABLE_NAME);
            } catch (SQLException e) {
                
            }
            
            stm.executeUpdate("create table " + PAIRS_TABLE_NAME + " as (" + sb.toString() + ")");
            
            // The pass tables are dropped only after the merged table has been created from them.
            // If the create throws, this loop is never reached and they remain.
            for (int i = 0; i < tNames.length; i++)
                stm.executeUpdate("drop table " + tNames[i]);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la creazione della tabella delle coppie. <pairs_table_name = " + PAIRS_TABLE_NAME + ", Query = " + sb.toString() + ">", ex);
        }
        
        // Ordering both queries by LPK and then RPK lines up row i of qL with row i of qR as one
        // pair, provided each key matches one record. qL joins the left table on LPK, and qR joins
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
        
        // The constructor counts the merged table's rows at once.
        return new IndexingResult(config, L, R, qL.get(), qR.get(), PAIRS_TABLE_NAME);
    }
    
    /**
     *
     * @param result
     * @param encoder
     * @return           il nome della tabella delle coppie
     */
    protected String indexStep(IPreprocessingResult result, RecordEncoder encoder) {
        // Runs one blocking pass with a single encoder, building the key pairs for L and R from
        // scratch. It returns the name of the table that holds them, which index drops after the
        // union.
        Map<String, String> resultNames = result.getResult();
        List<ITable> tables = new ArrayList<>(resultNames.size());
        for (Map.Entry<String,String> entry : resultNames.entrySet()) {
            ITable t = new Table(config.connection(), result.getCommonSchema(), entry.getValue());
            tables.add(t);
        }
        
        ITable L = tables.get(0);
        ITable R = tables.get(1);
        
        // Both indexes are committed and closed before the join, which reads TMP_INDEX_<table> and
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
        
        // The time suffix keeps each step's table apart from the final PAIRS_ name built in index,
        // and the step number keeps apart two steps that end in the same millisecond.
        final String PAIRS_TABLE_NAME = "PAIRS_" + L.tableName() + "_" + R.tableName() + "_" + System.currentTimeMillis() + "_" + step++;
        IColumn keyCol = result.getCommonSchema().key();
        
        // Emits every left key and right key that share at least one BLK value under this encoder.
        // distinct keeps one row when two records share several blocks.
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
            
            // The temporary index tables are dropped once this pass's pairs are stored, before
            // control returns to index for the next encoder.
            stm.executeUpdate("drop table TMP_INDEX_" + L.tableName());
            stm.executeUpdate("drop table TMP_INDEX_" + R.tableName());
            
            return PAIRS_TABLE_NAME;
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la creazione della tabella delle coppie. <pairs_table_name = " + PAIRS_TABLE_NAME + ", Query = " + Qpair + ">", ex);
        }
    }
    
    /**
     * Holds the merged table name and the two ordered queries. size is fixed at construction,
     * while indexed opens new statements on each call.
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
            
            // count(*) always yields one row, so a single rs.next() suffices. Errors are logged
            // and rethrown as unchecked exceptions.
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
            // Each statement comes from its own connection taken from the pool. Two statements are
            // needed because a JDBC statement keeps only one open result set, and both queries are
            // read side by side. On success they stay open, because closing one would close the
            // result set behind its iterator. The fetch size of 4096 hints how many rows are
            // pulled per round trip.
            Statement stmL = null;
            Statement stmR = null;
            try {
                stmL = config.connectionPool().getConnection().createStatement();
                stmL.setFetchSize(4096);
                stmR = config.connectionPool().getConnection().createStatement();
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
