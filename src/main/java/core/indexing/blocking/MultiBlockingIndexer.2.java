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
 * L'indicizzatore {@link MultiBlockingIndexer}, esegue molteplici step di
 * indicizzazione su un dato {@link IRecord}.
 */
public class MultiBlockingIndexer implements IIndexer {

    private final IConfig config;
    private final RecordEncoder[] recordEncoders;

    /**
     * Costruttore di {@link MultiBlockingIndexer}.
     *
     * @param config Toolbox di configurazione.
     * @param recordEncoders Un insieme di encoders che andranno ad eseguire lo
     * step della produzione blocchi, a partire da un singolo record.
     */
    public MultiBlockingIndexer(IConfig config, RecordEncoder... recordEncoders) {
        this.config = config;
        this.recordEncoders = recordEncoders;
    }

    /**
     * One blocking step runs per encoder, then the step tables are merged into one pairs table. At
     * least one encoder is required because tNames[0] is always read.
     */
    @Override
    public IIndexingResult index(IPreprocessingResult result) {
        String[] tNames = new String[this.recordEncoders.length];
        for (int i = 0; i < this.recordEncoders.length; i++) {
            tNames[i] = indexStep(result, this.recordEncoders[i]);
        }

        Map<String, String> resultNames = result.getResult();
        List<ITable> tables = new ArrayList<>(resultNames.size());
        for (Map.Entry<String, String> entry : resultNames.entrySet()) {
            ITable t = new Table(config.connection(), result.getCommonSchema(), entry.getValue());
            tables.add(t);
        }

        ITable L = tables.get(0);
        ITable R = tables.get(1);

        // The merged name has no suffix, so a later run on the same tables replaces this table.
        final String PAIRS_TABLE_NAME = "PAIRS_" + L.tableName() + "_" + R.tableName();
        final IColumn keyCol = result.getCommonSchema().key();

        StringBuilder sb = new StringBuilder();
        // UNION drops pairs found by more than one encoder, so each candidate pair appears once.
        sb.append("select LPK, RPK from ").append(tNames[0]);
        for (int i = 1; i < tNames.length; i++) {
            sb.append(" union ");
            sb.append("select LPK, RPK from ").append(tNames[i]);
        }

        try {
            Statement stm = config.connection().createStatement();

            try {
                // A failed drop is ignored because the table may not exist yet.
                stm.executeUpdate("drop table " + PAIRS_TABLE_NAME);
            } catch (SQLException e) {
            }

            stm.executeUpdate("create table " + PAIRS_TABLE_NAME + " as (" + sb.toString() + ")");

            // Per-step tables are dropped only after the merged table has been created from them.
            for (int i = 0; i < tNames.length; i++) {
                stm.executeUpdate("drop table " + tNames[i]);
            }

            stm.close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la creazione della tabella delle coppie. <pairs_table_name = " + PAIRS_TABLE_NAME + ", Query = " + sb.toString() + ">", ex);
        }

        QueryBuilder qb = new QueryBuilder();
        // Both queries sort by LPK, RPK, so the nth rows of the two result sets belong to the same
        // pair.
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
     * Indexes both tables with one encoder. Returns the name of a new table of key pairs LPK, RPK
     * whose records share a BLK value.
     */
    protected String indexStep(IPreprocessingResult result, RecordEncoder encoder) {
        Map<String, String> resultNames = result.getResult();
        List<ITable> tables = new ArrayList<>(resultNames.size());
        for (Map.Entry<String, String> entry : resultNames.entrySet()) {
            ITable t = new Table(config.connection(), result.getCommonSchema(), entry.getValue());
            tables.add(t);
        }

        // Only the first two tables are used. Fewer than two makes get(1) throw.
        ITable L = tables.get(0);
        ITable R = tables.get(1);

        // The index is committed before the pair query, which reads the TMP_INDEX_ tables. Every
        // step reuses these names, so they are dropped before the next step indexes.
        IIndex inverseIndexL = new AppendTableIndex(config, L);
        for (IRecord r : L.getRecords()) {
            inverseIndexL.put(encoder.encode(r), r);
        }
        inverseIndexL.commit();
        inverseIndexL.close();

        IIndex inverseIndexR = new AppendTableIndex(config, R);
        for (IRecord r : R.getRecords()) {
            inverseIndexR.put(encoder.encode(r), r);
        }
        inverseIndexR.commit();
        inverseIndexR.close();

        // The millisecond suffix separates this step's table from the merged table and from steps
        // run at other instants.
        final String PAIRS_TABLE_NAME = "PAIRS_" + L.tableName() + "_" + R.tableName() + "_" + System.currentTimeMillis();
        final IColumn keyCol = result.getCommonSchema().key();

        // distinct keeps a pair once even when it shares several blocks.
        final String Qpair = "select distinct"
                + " A." + keyCol.name() + " as LPK,"
                + " B." + keyCol.name() + " as RPK"
                + " from TMP_INDEX_" + L.tableName() + " A "
                + " inner join TMP_INDEX_" + R.tableName() + " B"
                + " on A.BLK = B.BLK";

        try {
            Statement stm = config.connection().createStatement();

            try {
                stm.executeUpdate("drop table " + PAIRS_TABLE_NAME);
            } catch (SQLException e) {
            }

            stm.executeUpdate("create table " + PAIRS_TABLE_NAME + " as (" + Qpair + ")");
            stm.executeUpdate("drop table TMP_INDEX_" + L.tableName());
            stm.executeUpdate("drop table TMP_INDEX_" + R.tableName());

            stm.close();
            return PAIRS_TABLE_NAME;
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la creazione della tabella delle coppie. <pairs_table_name = " + PAIRS_TABLE_NAME + ", Query = " + Qpair + ">", ex);
        }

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
         * Costruttore di {@link MultiBlockingIndexer.IndexingResult}.
         */
        public IndexingResult(IConfig config, ITable L, ITable R, String qL, String qR, String PAIRS_TABLE_NAME) {
            this.config = config;
            this.L = L;
            this.R = R;
            this.qL = qL;
            this.qR = qR;
            try {
                Statement stmSize = this.config.connection().createStatement();
                // The size is counted once at construction and is not refreshed later.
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
                // Each call takes two pool connections, one per side, and fetches rows in batches
                // of 4096.
                Statement stmL = this.config.connectionPool().getConnection().createStatement();
                stmL.setFetchSize(4096);
                Statement stmR = this.config.connectionPool().getConnection().createStatement();
                stmR.setFetchSize(4096);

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
            // The merged pairs table stays in the database, and its name is returned.
            return this.PAIRS_TABLE_NAME;
        }
    }
}
