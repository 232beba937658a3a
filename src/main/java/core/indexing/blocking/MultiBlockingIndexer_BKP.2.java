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
 * Indexer that runs one blocking pass per RecordEncoder and merges the results, so two records
 * become a candidate pair when any one encoder places them in the same block.
 */
public class MultiBlockingIndexer_BKP implements IIndexer {

    private final IConfig config;
    private final RecordEncoder[] recordEncoders;

    public MultiBlockingIndexer_BKP(IConfig config, RecordEncoder... recordEncoders) {
        this.config = config;
        this.recordEncoders = recordEncoders;
    }

    @Override
    public IIndexingResult index(IPreprocessingResult result) {

        // applico ogni tabella a ciascun recordEncoder
        String[] tNames = new String[recordEncoders.length];
        // Each pass returns the name of its own pairs table, and tNames[i] belongs to
        // recordEncoders[i]. With no encoders, tNames[0] below throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < recordEncoders.length; i++) {
            tNames[i] = indexStep(result, recordEncoders[i]);
        }

        // recupero le strutture delle tabelle dall'oggetto result
        Map<String, String> resultNames = result.getResult();
        List<ITable> tables = new ArrayList<>(resultNames.size());
        for (Map.Entry<String, String> entry : resultNames.entrySet()) {
            ITable t = new Table(config.connection(), result.getCommonSchema(), entry.getValue());
            tables.add(t);
        }
        // L and R are the first two entries in the map's iteration order, the same order indexStep
        // uses. Fewer than two entries throws IndexOutOfBoundsException, and any further entries
        // are ignored.
        ITable L = tables.get(0);
        ITable R = tables.get(1);

        // nome per la tabella delle coppie
        String PAIRS_TABLE_NAME = "PAIRS_" + L.tableName() + "_" + R.tableName();
        // costruzione e materializzazione della tabella delle coppie
        IColumn keyCol = result.getCommonSchema().key();
        StringBuilder sb = new StringBuilder();
        // UNION, unlike UNION ALL, drops duplicate rows, so a pair found by several encoders
        // appears only once. With three encoders the query reads "select LPK, RPK from t0 union
        // select LPK, RPK from t1 union select LPK, RPK from t2".
        sb.append("select LPK, RPK from ").append(tNames[0]);
        for (int i = 1; i < tNames.length; i++) {
            sb.append(" union "); // il perno di questa operazione sta nella CLAUSOLA UNION
            sb.append("select LPK, RPK from ").append(tNames[i]);
        }
        try {
            Statement stm = config.connection().createStatement();
            // elimina l'eventuale tabella precedentemente creata
            try {
                // This name has no time suffix, so a table left by an earlier run is dropped
                // first. The exception raised when no such table exists is ignored.
                stm.executeUpdate("drop table " + PAIRS_TABLE_NAME);
            } catch (SQLException ex) {
                // la tabella NON ESISTE!!!
            }
            // ora la ricreo
            stm.executeUpdate("create table " + PAIRS_TABLE_NAME + " as (" + sb.toString() + ")");
            // rimuovo le tabelle di supporto
            for (int i = 0; i < tNames.length; i++) {
                // The per-encoder tables are dropped only after the union has been materialized,
                // because the create statement reads from them.
                stm.executeUpdate("drop table " + tNames[i]);
            }
            stm.close();
        } catch (SQLException ex) {
            // The error is logged, then rethrown unchecked with the table name and the query text.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la creazione della tabella delle coppie."
                    + " <pairs_table_name = " + PAIRS_TABLE_NAME
                    + ", Query = " + sb.toString() + ">", ex);
        }
        // creo le query per recuperare i records relativi alle coppie
        QueryBuilder qb = new QueryBuilder();
        // Both queries are ordered by LPK, RPK so that, with the key unique in each table, row n
        // of qL and row n of qR describe the same pair.
        Query qL = qb.select(L.schema().columnNames(), "LPK", "RPK")
                .from(PAIRS_TABLE_NAME
                        + " inner join " + L.tableName()
                        + " on LPK = " + keyCol.name())
                .orderBy("LPK", "RPK")
                .build();

        // LPK is matched against L's key and RPK against R's key, using the same column name from
        // the common schema.
        Query qR = qb.select(R.schema().columnNames(), "LPK", "RPK")
                .from(PAIRS_TABLE_NAME
                        + " inner join " + R.tableName()
                        + " on RPK = " + keyCol.name())
                .orderBy("LPK", "RPK")
                .build();

        return new IndexingResult(config, L, R, qL.get(), qR.get(), PAIRS_TABLE_NAME);
    }

    /**
     * Result backed by the materialized pairs table, whose name getResult returns.
     */
    public class IndexingResult implements IIndexingResult {

        private final IConfig config;

        private long size;

        private final ITable L;

        private final ITable R;

        private final String qL;

        private final String qR;

        private final String PAIRS_TABLE_NAME;

        public IndexingResult(IConfig config, ITable L, ITable R, String qL, String qR, String PAIRS_TABLE_NAME) {
            this.config = config;
            this.L = L;
            this.R = R;
            this.qL = qL;
            this.qR = qR;
            // recupero la size
            try {
                // The row count is taken once, here. Later changes to the pairs table do not
                // update size.
                Statement stmSize = config.connection().createStatement();
                ResultSet rs = stmSize.executeQuery("select count(*) from " + PAIRS_TABLE_NAME);
                rs.next();
                size = rs.getLong(1);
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
                Statement stmL = config.connection().createStatement();
                // Two separate statements keep both result sets open at the same time. The fetch
                // size asks the driver for 4096 rows per round trip.
                stmL.setFetchSize(4096);
                Statement stmR = config.connection().createStatement();
                stmR.setFetchSize(4096);
                RecordIterator riL = new JDBCRecordIterator(L.schema(), stmL.executeQuery(qL));
                RecordIterator riR = new JDBCRecordIterator(R.schema(), stmR.executeQuery(qR));
                return new RecordPairIterator(riL, riR);
            } catch (SQLException ex) {
                Logger.getLogger(AppendTableBlockingIndexer.class.getName()).log(Level.SEVERE, null, ex);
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

    /**
     * Runs one blocking pass with a single encoder and returns the name of a new table of key
     * pairs (LPK, RPK) whose records share an encoded block.
     */
    protected String indexStep(IPreprocessingResult result, RecordEncoder encoder) {
        // recupero le strutture delle tabelle dall'oggetto result
        Map<String, String> resultNames = result.getResult();
        List<ITable> tables = new ArrayList<>(resultNames.size());
        for (Map.Entry<String, String> entry : resultNames.entrySet()) {
            ITable t = new Table(config.connection(), result.getCommonSchema(), entry.getValue());
            tables.add(t);
        }
        ITable L = tables.get(0);
        ITable R = tables.get(1);
        // crezione dell'indice inverso
        IIndex inverseIndexL = new AppendTableIndex(config, L);
        for (IRecord r : L.getRecords()) {
            inverseIndexL.put(encoder.encode(r), r);
        }
        // salvo e chiudo la tabella dell'indice
        inverseIndexL.commit();
        inverseIndexL.close();

        // R goes through the same encoder, so equal encodings from the two sides meet on BLK.
        IIndex inverseIndexR = new AppendTableIndex(config, R);
        for (IRecord r : R.getRecords()) {
            inverseIndexR.put(encoder.encode(r), r);
        }
        // salvo e chiudo la tabella dell'indice
        inverseIndexR.commit();
        inverseIndexR.close();

        // nome per la tabella delle coppie
        String PAIRS_TABLE_NAME = "PAIRS_" + L.tableName() + "_" + R.tableName() + "_" + System.currentTimeMillis();
        // costruzione e materializzazione della tabella delle coppie
        IColumn keyCol = result.getCommonSchema().key();

        // The time suffix on the name keeps each pass's table apart from the final table built by
        // index. Distinct keeps each key pair once even if the join yields it more than once.
        String Qpair = new StringBuilder()
                .append("select distinct A.").append(keyCol.name()).append(" as LPK, B.").append(keyCol.name()).append(" as RPK")
                .append(" from TMP_INDEX_").append(L.tableName()).append(" A ")
                .append(" inner join TMP_INDEX_").append(R.tableName()).append(" B")
                .append(" on A.BLK = B.BLK")
                .toString();

        try {
            Statement stm = config.connection().createStatement();
            // elimina l'eventuale tabella precedentemente creata
            try {
                stm.executeUpdate("drop table " + PAIRS_TABLE_NAME);
            } catch (SQLException ex) {
                // la tabella NON ESISTE!!!
            }
            // ora la ricreo
            stm.executeUpdate("create table " + PAIRS_TABLE_NAME + " as (" + Qpair + ")");
            // rimuovo le tabelle di supporto
            stm.executeUpdate("drop table TMP_INDEX_" + L.tableName());
            // The TMP_INDEX_ tables are dropped after use. This frees the names for the next
            // encoder's pass, which builds them again.
            stm.executeUpdate("drop table TMP_INDEX_" + R.tableName());
            stm.close();
            return PAIRS_TABLE_NAME;
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la creazione della tabella delle coppie."
                    + " <pairs_table_name = " + PAIRS_TABLE_NAME
                    + ", Query = " + Qpair + ">", ex);
        }
    }
}
