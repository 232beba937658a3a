package core.indexing.blocking.indexes;

import config.IConfig;

import model.components.IRecord;
import model.datasources.ACSVSource;
import model.datasources.CSVSource;
import model.datasources.ITable;

/**
 * Come TableIndex, ma le righe vengono scritte in un CSVSource e caricate con un solo append al
 * commit, come fa AppendPreprocesser.
 */
public class AppendTableIndex extends TableIndex {

    private final ACSVSource csvSource;

    public AppendTableIndex(IConfig config, ITable table) {
        super(config, table);
        csvSource = new CSVSource(index.schema());
    }

    @Override
    public void put(String blockKey, IRecord record) {
        csvSource.insert(indexRecord(blockKey, record));
    }

    @Override
    public void commit() {
        csvSource.close();
        index.append(csvSource);
        super.commit();
    }

    @Override
    public void close() {
        super.close();
        csvSource.delete();
    }
}
