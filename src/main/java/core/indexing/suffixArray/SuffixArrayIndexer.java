/*
 * Builds candidate record pairs for two preprocessed tables from shared suffixes of one field.
 * Every suffix of the field value with at least minLenght characters is put in an append index per
 * table; after both are committed and closed, indexPurge deletes blocks with more than
 * maxBlockSize rows, and the surviving index rows of the two tables are joined on BLK into a
 * PAIRS_ table of distinct key pairs. The index tables are then dropped. IndexingResult keeps two
 * sorted queries that join the pairs table back to each source table, the pairs table's row count,
 * and its name for getResult.
 */
package core.indexing.suffixArray;

import config.IConfig;

import core.indexing.IIndexer;
import core.indexing.IIndexingResult;
import core.indexing.blocking.AppendTableBlockingIndexer;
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

public class SuffixArrayIndexer implements IIndexer {

    private final IConfig config;
    /**
     * Shortest suffix length that suffixsOf produces; values no longer than this are used whole.
     */
    private final int minLenght;
    /**
     * Name of the record field whose suffixes act as block keys.
     */
    private final String fieldName;
    /**
     * Largest number of index rows a block may have and still survive indexPurge.
     */
    private final int maxBlockSize;

    public SuffixArrayIndexer(IConfig config, String fieldName, int minLenght, int maxBlockSize) {
        this.config = config;
        this.minLenght = minLenght;
        this.fieldName = fieldName;
        this.maxBlockSize = maxBlockSize;
    }

    @Override
    public IIndexingResult index(IPreprocessingResult result) {

        Map<String, String> resultNames = result.getResult();
        List<ITable> tables = new ArrayList<ITable>(resultNames.size());
        for (Map.Entry<String, String> entry : resultNames.entrySet()) {

            ITable t = new Table(config.connection(), result.getCommonSchema(), entry.getValue());
            tables.add(t);
        }

        // L and R are the first two tables in the map's iteration order; fewer than two entries
        // make get throw IndexOutOfBoundsException.
        ITable L = tables.get(0);
        ITable R = tables.get(1);

        IIndex inverseIndexL = new AppendTableIndex(config, L);

        for (IRecord r : L.getRecords()) {
            // A record is put once per suffix, so it lands in several blocks at once.
            for (String suffix : suffixsOf(r.get(fieldName))) {
                inverseIndexL.put(suffix, r);
            }
        }

        // Each index is committed and closed before the purge and the pair query read its table.
        inverseIndexL.commit();
        inverseIndexL.close();

        IIndex inverseIndexR = new AppendTableIndex(config, R);

        for (IRecord r : R.getRecords()) {
            for (String suffix : suffixsOf(r.get(fieldName))) {
                inverseIndexR.put(suffix, r);
            }
        }

        inverseIndexR.commit();
        inverseIndexR.close();

        // Purging before the join keeps very frequent suffixes from pairing large numbers of
        // records with each other.
        indexPurge("TMP_INDEX_" + L.tableName());
        indexPurge("TMP_INDEX_" + R.tableName());

        // The name depends only on the two table names, so a later run over the same tables
        // replaces this table.
        String PAIRS_TABLE_NAME = "PAIRS_" + L.tableName() + "_" + R.tableName();

        // creazione della tabella delle cooppie utilizzando le tabelle inverted index
        IColumn keyCol = result.getCommonSchema().key();
        String Qpair = "select distinct A." + keyCol.name() + " as LPK, "
                + "B." + keyCol.name() + " as RPK"
                + " from TMP_INDEX_" + L.tableName() + " A "
                + " inner join TMP_INDEX_" + R.tableName() + " B"
                + " on A.BLK = B.BLK";

        try (Statement stm = config.connection().createStatement()) {
            try {
                // A failing drop, such as when no pairs table exists yet, is ignored so the create
                // below still runs.
                stm.executeUpdate("drop table " + PAIRS_TABLE_NAME);
            } catch (SQLException e) {
            }
            // With minLenght 3, two records both holding "abcdef" meet under "abcdef", "bcdef",
            // "cdef" and "def", yet distinct stores them as a single pair row.
            stm.executeUpdate("create table " + PAIRS_TABLE_NAME + " as (" + Qpair + ")");
            // Once the pairs are stored the index tables are no longer needed; IndexingResult
            // reads only the pairs table and the source tables.
            stm.executeUpdate("drop table TMP_INDEX_" + L.tableName());
            stm.executeUpdate("drop table TMP_INDEX_" + R.tableName());
        } catch (SQLException ex) {
            Logger.getLogger(AppendTableBlockingIndexer.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la creazione della tabella delle coppie. "
                    + "<pairs_table_name = " + PAIRS_TABLE_NAME + ", Query = " + Qpair + ">", ex);
        }

        QueryBuilder qb = new QueryBuilder();
        // Both queries read the stored pairs and sort by LPK then RPK, so the nth rows of the two
        // results describe the same pair when each key is unique in its table.
        Query qL = qb.select(L.schema().columnNames(), "LPK", "RPK").from(PAIRS_TABLE_NAME + " inner join " + L.tableName() + " on " + "LPK = " + keyCol.name()).orderBy("LPK", "RPK").build();
        Query qR = qb.select(R.schema().columnNames(), "LPK", "RPK").from(PAIRS_TABLE_NAME + " inner join " + R.tableName() + " on " + "RPK = " + keyCol.name()).orderBy("LPK", "RPK").build();

        return new IndexingResult(config,
                L, R,
                qL.get(), qR.get(),
                PAIRS_TABLE_NAME);
    }

    /**
     * Commits on the shared connection right after the delete, so the pair table built next sees
     * the purged index; a SQL failure is rethrown with the table name and query text.
     */
    private void indexPurge(String indexTableName) {
        QueryBuilder qb = new QueryBuilder();
        // With maxBlockSize 2, a BLK having 3 rows is listed by this query and one having 2 is
        // not; the descending order does not change which blocks the delete matches.
        Query inner = qb.select("BLK", "count(*) as CNT").from(indexTableName).groupBy("BLK").having("CNT > " + maxBlockSize).orderBy("BLK").desc().build();
        // Deletes every index row whose block has more than maxBlockSize rows. Blocks of at most
        // that size are kept.
        String q = "delete from " + indexTableName + " where BLK in ( select BLK from ( " + inner.get() + " ) )";
        try (Statement stm = config.connection().createStatement()) {
            stm.executeUpdate(q);
            config.connection().commit();
        } catch (SQLException ex) {
            Logger.getLogger(SuffixArrayIndexer.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante il purge degli indici. "
                    + "<indexTableName = " + indexTableName + ", Query = " + q + ">", ex);
        }

    }

    /**
     * Example with minLenght 3 and "abcdef": i runs from 0 to 3, giving "abcdef", "bcdef", "cdef"
     * and "def", every suffix of at least minLenght characters. A value of at most minLenght
     * characters is returned whole as its only key.
     */
    protected List<String> suffixsOf(String s) {
        // A null s makes s.length() throw NullPointerException.
        List<String> tmp = new ArrayList<String>();
        if (s.length() <= minLenght) {
            tmp.add(s);
            return tmp;
        }
        // The last start index is the length minus minLenght, so the shortest suffix added has
        // exactly minLenght characters.
        for (int i = 0; i <= s.length() - minLenght; i++) {
            tmp.add(s.substring(i));
        }
        return tmp;
    }

    /**
     * Holds the row queries and the pairs table name; the size is read once from the pairs table
     * at construction.
     */
    public class IndexingResult implements IIndexingResult {

        private final IConfig config;
        private long size;
        private final ITable L, R;
        private final String qL, qR;
        private final String PAIRS_TABLE_NAME;

        public IndexingResult(IConfig config,
                ITable L, ITable R,
                String qL, String qR, String PAIRS_TABLE_NAME) {

            this.config = config;
            this.L = L;
            this.R = R;
            this.qL = qL;
            this.qR = qR;

            // Calcola la size
            try (Statement stmSize = config.connection().createStatement();
                    ResultSet rs = stmSize.executeQuery("select count(*) from " + PAIRS_TABLE_NAME)) {
                // count(*) yields exactly one row; because the table was filled with distinct, the
                // count is the number of distinct pairs.
                rs.next();
                this.size = rs.getLong(1);
            } catch (SQLException ex) {
                Logger.getLogger(AppendTableBlockingIndexer.class.getName()).log(Level.SEVERE, null, ex);
                throw new RuntimeException(ex);
            }

            this.PAIRS_TABLE_NAME = PAIRS_TABLE_NAME;
        }

        @Override
        public RecordPairIterator indexed() {
            Statement stmL = null;
            Statement stmR = null;
            try {
                stmL = config.connection().createStatement();
                // The fetch size asks the driver for 256 rows per round trip; separate statements
                // let the two result sets be read side by side.
                stmL.setFetchSize(256);
                stmR = config.connection().createStatement();
                stmR.setFetchSize(256);
                RecordIterator riL = new JDBCRecordIterator(L.schema(), stmL.executeQuery(qL));
                RecordIterator riR = new JDBCRecordIterator(R.schema(), stmR.executeQuery(qR));
                // The statements stay open on success, since closing them would close the result
                // sets the iterators read.
                return new RecordPairIterator(riL, riR);
            } catch (SQLException ex) {
                Logger.getLogger(AppendTableBlockingIndexer.class.getName()).log(Level.SEVERE, null, ex);
                // Closing a statement also closes its result set.
                try {
                    if (stmL != null) stmL.close();
                    if (stmR != null) stmR.close();
                } catch (SQLException e) {
                    // A close failure is attached to the first error, which stays the rethrown
                    // cause.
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
            // The pairs table stays in the database after index() returns, so callers can query it
            // by this name.
            return PAIRS_TABLE_NAME;
        }

    }

}
