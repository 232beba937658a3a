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

/**
 * L'indicizzatore {@link AppendTableBlockingIndexer}, crea uno o più indici
 * invertiti utilizzando i valori ottenuti dalle colonne della tabella.
 */
public class AppendTableBlockingIndexer implements IIndexer {

    private final IConfig config;
    private final RecordEncoder recordEncoder;

    public AppendTableBlockingIndexer(IConfig config, RecordEncoder recordEncoder) {
        this.config = config;
        this.recordEncoder = recordEncoder;
    }

    @Override
    public IIndexingResult index(IPreprocessingResult result) {
        Map<String, String> resultNames = result.getResult();
        List<ITable> tables = new ArrayList<>(resultNames.size());
        for (Map.Entry<String, String> entry : resultNames.entrySet()) {
            ITable t = new Table(config.connection(), result.getCommonSchema(), entry.getValue());
            tables.add(t);
        }

        // Only the first two entries are used. At least two tables are required, or get(1) throws.
        ITable L = tables.get(0);
        ITable R = tables.get(1);

        // Each record is stored under the key from recordEncoder. The index is committed before
        // the pair query below reads the TMP_INDEX_ tables joined on BLK.
        IIndex inverseIndexL = new AppendTableIndex(config, L);
        for (IRecord r : L.getRecords()) {
            inverseIndexL.put(recordEncoder.encode(r), r);
        }
        inverseIndexL.commit();
        inverseIndexL.close();

        IIndex inverseIndexR = new AppendTableIndex(config, R);
        for (IRecord r : R.getRecords()) {
            inverseIndexR.put(recordEncoder.encode(r), r);
        }
        inverseIndexR.commit();
        inverseIndexR.close();

        // The name depends only on the two table names, so a later run on the same tables replaces
        // this table.
        final String PAIRS_TABLE_NAME = "PAIRS_" + L.tableName() + "_" + R.tableName();
        final IColumn keyCol = result.getCommonSchema().key();

        // Two records form a candidate pair when they share a BLK value. distinct keeps a pair
        // once even when it shares several blocks.
        final String Qpair = "select distinct"
                + " A." + keyCol.name() + " as LPK,"
                + " B." + keyCol.name() + " as RPK"
                + " from TMP_INDEX_" + L.tableName() + " A "
                + " inner join TMP_INDEX_" + R.tableName() + " B"
                + " on A.BLK = B.BLK";

        try {
            Statement stm = config.connection().createStatement();

            // A failed drop is ignored because the table may not exist yet.
            try {
                stm.executeUpdate("drop table " + PAIRS_TABLE_NAME);
            } catch (SQLException e) {
            }

            stm.executeUpdate("create table " + PAIRS_TABLE_NAME + " as (" + Qpair + ")");
            // The temporary index tables are dropped once the pairs are stored.
            stm.executeUpdate("drop table TMP_INDEX_" + L.tableName());
            stm.executeUpdate("drop table TMP_INDEX_" + R.tableName());

            stm.close();
        } catch (SQLException ex) {
            Logger.getLogger(AppendTableBlockingIndexer.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la creazione della tabella delle coppie. <pairs_table_name = " + PAIRS_TABLE_NAME + ", Query = " + Qpair + ">", ex);
        }

        QueryBuilder qb = new QueryBuilder();
        // Both queries sort by LPK, RPK, so the two result sets list pairs in the same order and
        // the nth rows belong to the same pair.
        Query qL = qb.select(L.schema().columnNames(), "LPK", "RPK")
                .from(PAIRS_TABLE_NAME + " inner join " + L.tableName() + " on LPK = " + keyCol.name())
                .orderBy("LPK", "RPK")
                .build();
        Query qR = qb.select(R.schema().columnNames(), "LPK", "RPK")
                .from(PAIRS_TABLE_NAME + " inner join " + R.tableName() + " on RPK = " + keyCol.name())
                .orderBy("LPK", "RPK")
                .build();

        return new IndexingResult(config, L, R, qL.get(), qR.get(), PAIRS_TABLE_NAME);
    }

    /**
     * Per soddisfare l'interfaccia {@link IIndexingResult} le coppie di record
     * vengono prelevate a partire da un indice invertito.
     */
    public class IndexingResult implements IIndexingResult {

        private final IConfig config;
        private long size;
        private final ITable L;
        private final ITable R;
        private final String qL, qR;
        private final String PAIRS_TABLE_NAME;

        /**
         * Costruttore di {@link AppendTableBlockingIndexer.IndexingResult}.
         */
        public IndexingResult(IConfig config, ITable L, ITable R, String qL, String qR, String PAIRS_TABLE_NAME) {
            this.config = config;
            this.L = L;
            this.R = R;
            this.qL = qL;
            this.qR = qR;
            try {
                Statement stmSize = this.config.connection().createStatement();
                // The size is counted once at construction and is not refreshed if the pairs table
                // changes later.
                ResultSet rs = stmSize.executeQuery("select count(*) from " + PAIRS_TABLE_NAME);
                rs.next();
                this.size = rs.getLong(1);

                rs.close();
                stmSize.close();
            } catch (SQLException ex) {
                Logger.getLogger(AppendTableBlockingIndexer.class.getName()).log(Level.SEVERE, null, ex);
                throw new RuntimeException(ex);
            }
            this.PAIRS_TABLE_NAME = PAIRS_TABLE_NAME;
        }

        @Override
        public RecordPairIterator indexed() {
            try {
                // Each call creates new statements, so the pairs can be iterated more than once.
                Statement stmL = this.config.connection().createStatement();
                // Rows are fetched in batches of 256 as a hint to the driver.
                stmL.setFetchSize(256);
                Statement stmR = this.config.connection().createStatement();
                stmR.setFetchSize(256);

                RecordIterator riL = new JDBCRecordIterator(this.L.schema(), stmL.executeQuery(this.qL));
                RecordIterator riR = new JDBCRecordIterator(this.R.schema(), stmR.executeQuery(this.qR));

                return new RecordPairIterator(riL, riR);
            } catch (SQLException ex) {
                Logger.getLogger(AppendTableBlockingIndexer.class.getName()).log(Level.SEVERE, null, ex);
                throw new RuntimeException(ex);
            }

        }

        @Override
        public long size() {
            return this.size;
        }

        @Override
        public String getResult() {
            // The pairs table stays in the database, and its name is returned.
            return this.PAIRS_TABLE_NAME;
        }
    }
}
