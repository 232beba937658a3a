/*
 * Copies every configured source table into a PRE_ table laid out by one common schema built from
 * the configured fields, cleaning non-key values on the way. preprocess reads each source record,
 * maps it through preprocessRecord, inserts it and commits, then records the source-to-new table
 * name pair in the result; both tables are closed even when copying fails.
 */
package core.preprocessing;

import config.ConnectionPool;
import config.IConfig;
import config.ISource;

import core.preprocessing.cleaning.BaseCleaner;
import core.preprocessing.cleaning.ICleaner;

import model.Record;
import model.components.IColumn;
import model.components.IField;
import model.components.IFieldMapper;
import model.components.IRecord;
import model.components.ISchema;
import model.datasources.Table;

public class Preprocesser extends APreprocesser {

    @Override
    public IPreprocessingResult preprocess(IConfig configuration) {

        ISchema commonSchema = generateCommonSchema(configuration.fields(), configuration.sources());

        ConnectionPool pool = configuration.connectionPool();
        PreprocessingResult result = new PreprocessingResult(commonSchema);

        for (ISource src : configuration.sources()) {

            final Table oldTab = new Table(pool, src.schema(), src.tableName());

            // Definizione della nuova tabella preprocessata
            final Table newTab = new Table(pool, commonSchema, "PRE_" + src.tableName());
            try {
                // createOrReplace followed by truncate leaves the target empty, so rows from an
                // earlier run are not kept.
                newTab.createOrReplace();
                newTab.truncate();

                for (IRecord r : oldTab.getRecords()) {
                    newTab.insert(preprocessRecord(src.fieldMapper(), oldTab.schema(), r));
                }

                // commit delle query di inserimento
                newTab.commit();

                // A source is added to the result only after its copy has been committed.
                result.put(oldTab.tableName(), newTab.tableName());
            } finally {
                oldTab.close();
                newTab.close();
            }
        }
        return result;
    }

    protected IRecord preprocessRecord(IFieldMapper fieldMapper, ISchema oldSchema, IRecord record) {
        String keyColumnName = oldSchema.key().name();

        // Chosen on every call: with cleaning disabled, an identity cleaner returns each value
        // unchanged.
        ICleaner baseCleaner;
        if (isCleaningEnabled()) {
            baseCleaner = new BaseCleaner();
        } else {
            baseCleaner = new ICleaner() {

                @Override
                public String clean(String str) {
                    return str;
                }
            };
        }

        IRecord r = new Record(fieldMapper.getFields().size());

        for (IField f : fieldMapper.getFields()) {
            //se è la chiave la lascio staccata
            if (f.isAKey()) {
                // The key field takes the raw value of the source schema's key column and skips
                // every cleaner.
                r.put(f.name(), record.get(keyColumnName));
                continue;
            }

            StringBuilder sb = new StringBuilder();
            for (IColumn c : fieldMapper.getFieldColumns(f.name())) {
                String tmp = record.get(c.name());
                //se il campo è da ignorare salto la pulizia di base
                if (!f.isToIgnore()) {
                    tmp = baseCleaner.clean(tmp);
                }
                if (f.cleaners() != null && !f.cleaners().isEmpty()) {
                    for (ICleaner cleaner : f.cleaners()) {
                        tmp = cleaner.clean(tmp);
                    }
                }
                // Null or empty pieces are dropped, so columns "John", "" and "Smith" join into
                // "John Smith ".
                if (tmp != null && !tmp.isEmpty()) {
                    sb.append(tmp);
                    sb.append(" ");
                }
            }
            // trim removes the trailing space left after the last piece; a field with no usable
            // pieces becomes "".
            r.put(f.name(), sb.toString().trim());
        }

        return r;
    }
}
