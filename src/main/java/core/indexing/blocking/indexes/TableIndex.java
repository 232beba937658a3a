package core.indexing.blocking.indexes;

import config.IConfig;

import model.Column;
import model.Record;
import model.Schema;
import model.components.IRecord;
import model.datasources.ITable;
import model.datasources.Table;

/**
 * Indice inverso nella tabella TMP_INDEX_ seguita dal nome della tabella indicizzata, con la
 * colonna chiave della tabella e la colonna BLK. La tabella viene ricreata vuota.
 */
public class TableIndex implements IIndex {

    protected final Table index;
    private final String keyName;

    public TableIndex(IConfig config, ITable table) {
        keyName = table.schema().key().name();
        index = new Table(config.connection(),
                new Schema(table.schema().key(), new Column("BLK")),
                "TMP_INDEX_" + table.tableName());
        index.createOrReplace();
    }

    protected IRecord indexRecord(String blockKey, IRecord record) {
        return new Record(2).put(keyName, record.get(keyName)).put("BLK", blockKey);
    }

    @Override
    public void put(String blockKey, IRecord record) {
        index.insert(indexRecord(blockKey, record));
    }

    @Override
    public void commit() {
        index.commit();
    }

    @Override
    public void close() {
        index.close();
    }
}
