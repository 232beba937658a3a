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

/**
 * Questa classe rappresenta l'adattamento dell'algoritmo di Blocking che utilizza un Record Encoder per offrire una indicizzazione.
 * La clase contrariamente all'indexer base, utilizza una rappresentazione dell'indice in forma di tabella, attraverso l'utilizzo dell'index
 * TableIndex
 *
 * @see RecordEncoder
 */
public class TableBlockingIndexer implements IIndexer {

    private final IConfig config;

    private final RecordEncoder recordEncoder;

    public TableBlockingIndexer(IConfig config, RecordEncoder recordEncoder) {
        this.config = config;
        this.recordEncoder = recordEncoder;
    }

    @Override
    public IIndexingResult index(IPreprocessingResult result) {
        // recupero le strutture delle tabelle dall'oggetto result
        Map<String, String> resultNames = result.getResult();
        List<ITable> tables = new ArrayList<>(resultNames.size());
        for (Map.Entry<String, String> entry : resultNames.entrySet()) {
            ITable t = new Table(config.connection(), result.getCommonSchema(), entry.getValue());
            tables.add(t);
        }
        // L and R are the first two map entries in iteration order. Fewer than two entries throws
        // IndexOutOfBoundsException.
        ITable L = tables.get(0);
        ITable R = tables.get(1);
        // crezione dell'indice inverso
        IIndex inverseIndexL = new TableIndex(config, L);
        for (IRecord r : L.getRecords()) {
            inverseIndexL.put(recordEncoder.encode(r), r);
        }
        // salvo la tabella dell'indice
        inverseIndexL.commit();

        IIndex inverseIndexR = new TableIndex(config, R);
        for (IRecord r : R.getRecords()) {
            inverseIndexR.put(recordEncoder.encode(r), r);
        }
        // salvo la tabella dell'indice
        inverseIndexR.commit();

        // costruzione della query delle coppie
        IColumn keyCol = result.getCommonSchema().key();

        // No pairs table is materialized. This query is embedded as a subquery in qL, qR and the
        // count, so it is evaluated again each time one of them runs. Records pair only when their
        // BLK values are equal, and distinct keeps each key pair once.
        String Qpair = new StringBuilder()
                .append("select distinct A.").append(keyCol.name()).append(" as LPK, B.").append(keyCol.name()).append(" as RPK")
                .append(" from TMP_INDEX_").append(L.tableName()).append(" A ")
                .append(" inner join TMP_INDEX_").append(R.tableName()).append(" B")
                .append(" on A.BLK = B.BLK")
                .toString();
        // costruzioni per le query per recuperare i records remlativi alle coppie
        QueryBuilder qb = new QueryBuilder();
        // Both queries are ordered by LPK, RPK so that, with a unique key, the n-th row from each
        // side refers to the same pair.
        Query qL = qb.select(L.schema().columnNames(), "LPK", "RPK")
                .from("("
                        + Qpair
                        + ") inner join " + L.tableName()
                        + " on LPK = " + keyCol.name())
                .orderBy("LPK", "RPK")
                .build();

        Query qR = qb.select(R.schema().columnNames(), "LPK", "RPK")
                .from("("
                        + Qpair
                        + ") inner join " + R.tableName()
                        + " on RPK = " + keyCol.name())
                .orderBy("LPK", "RPK")
                .build();

        return new IndexingResult(config, L, R, qL.get(), qR.get(), Qpair);
    }

    /**
     * Result backed by the pair query rather than by a stored table.
     */
    public class IndexingResult implements IIndexingResult {

        private final IConfig config;

        private long size;

        private final ITable L;

        private final ITable R;

        private final String qL;

        private final String qR;

        /**
         * Qpair is used here only to count the pairs and is not kept.
         */
        public IndexingResult(IConfig config, ITable L, ITable R, String qL, String qR, String Qpair) {
            this.config = config;
            this.L = L;
            this.R = R;
            this.qL = qL;
            this.qR = qR;
            // recupero la size
            try {
                Statement stmSize = config.connection().createStatement();
                // The count is taken once, from the index tables as they are at construction time.
                ResultSet rs = stmSize.executeQuery("select count(*) from (" + Qpair + ")");
                rs.next();
                size = rs.getLong(1);
                rs.close();
                stmSize.close();
            } catch (SQLException ex) {
                Logger.getLogger(TableBlockingIndexer.class.getName()).log(Level.SEVERE, null, ex);
                throw new RuntimeException(ex);
            }
        }

        @Override
        public RecordPairIterator indexed() {
            try {
                Statement stmL = config.connection().createStatement();
                // Two statements keep both result sets open together. Fetch size 256 asks the
                // driver for that many rows per round trip.
                stmL.setFetchSize(256);
                Statement stmR = config.connection().createStatement();
                stmR.setFetchSize(256);
                RecordIterator riL = new JDBCRecordIterator(L.schema(), stmL.executeQuery(qL));
                RecordIterator riR = new JDBCRecordIterator(R.schema(), stmR.executeQuery(qR));
                return new RecordPairIterator(riL, riR);
            } catch (SQLException ex) {
                Logger.getLogger(TableBlockingIndexer.class.getName()).log(Level.SEVERE, null, ex);
                throw new RuntimeException(ex);
            }
        }

        @Override
        public long size() {
            return size;
        }

        /**
         * There is no table name to return, because the pairs are never materialized.
         */
        @Override
        public String getResult() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

    }
}
