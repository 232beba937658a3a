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

/**
 * Copies each source into a PRE_ prefixed table with the common schema, inserting records one at a
 * time.
 */
public class Preprocesser extends APreprocesser {

    @Override
    public IPreprocessingResult preprocess(IConfig configuration) {
        ISchema commonSchema = generateCommonSchema(configuration.fields(), configuration.sources());
        ConnectionPool pool = configuration.connectionPool();
        PreprocessingResult result = new PreprocessingResult(commonSchema);

        for (ISource src : configuration.sources()) {
            Table oldTab = new Table(pool, src.schema(), src.tableName());
            Table newTab = new Table(pool, commonSchema, "PRE_" + src.tableName());

            newTab.createOrReplace();
            newTab.truncate();

            for (IRecord r : oldTab.getRecords()) {
                newTab.insert(preprocessRecord(src.fieldMapper(), oldTab.schema(), r));
            }
            newTab.commit();

            result.put(oldTab.tableName(), newTab.tableName());

            oldTab.close();
            newTab.close();
        }

        return result;
    }

    /**
     * The key field is copied as is from the old schema's key column; every other field joins the
     * cleaned values of its mapped columns.
     */
    protected IRecord preprocessRecord(IFieldMapper fieldMapper, ISchema oldSchema, IRecord record) {
        String keyColumnName = oldSchema.key().name();
        ICleaner baseCleaner;

        // With cleaning off, an identity cleaner stands in, so the loop below needs no extra
        // branch.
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
            if (f.isAKey()) {
                r.put(f.name(), record.get(keyColumnName));
            } else {
                StringBuilder sb = new StringBuilder();

                for (IColumn c : fieldMapper.getFieldColumns(f.name())) {

                    String tmp = record.get(c.name());

                    // Fields flagged to ignore skip only the base cleaner; their own cleaners
                    // still run.
                    if (!f.isToIgnore()) {
                        tmp = baseCleaner.clean(tmp);
                    }

                    if (f.cleaners() != null && !f.cleaners().isEmpty()) {
                        for (ICleaner cleaner : f.cleaners()) {
                            tmp = cleaner.clean(tmp);
                        }
                    }
                    // Cleaners may return null or empty values; these are dropped, so "Via", null
                    // and "Roma" join as "Via Roma" with no double space.
                    if (tmp == null || tmp.isEmpty()) {
                        continue;
                    }
                    sb.append(tmp).append(" ");
                }

                r.put(f.name(), sb.toString().trim());
            }
        }

        return r;
    }
}
