/*
 * Copies each configured source table into a new PRE_ table shaped by the common schema. Every
 * record passes through preprocessRecord, and the rows are staged in a CSV source before being
 * appended. Sources are handled one at a time in configuration order. Each finished pair of table
 * names goes into the result.
 */
package core.preprocessing;

import config.ConnectionPool;
import config.IConfig;
import config.ISource;

import model.components.IRecord;
import model.components.ISchema;
import model.datasources.ACSVSource;
import model.datasources.CSVSource;
import model.datasources.Table;

public class AppendPreprocesser extends Preprocesser {

    @Override
    public IPreprocessingResult preprocess(IConfig configuration) {
        ISchema commonSchema = generateCommonSchema(configuration.fields(), configuration.sources());
        ConnectionPool pool = configuration.connectionPool();
        PreprocessingResult result = new PreprocessingResult(commonSchema);

        for (ISource src : configuration.sources()) {
            Table oldTab = new Table(pool, src.schema(), src.tableName());
            Table newTab = new Table(pool, commonSchema, "PRE_" + src.tableName());

            ACSVSource csvSource = new CSVSource(commonSchema);
            // An exception stops the loop, so later sources are not processed. The finally block
            // still deletes the staging CSV and closes both tables.
            try {
                newTab.createOrReplace();
                newTab.truncate();

                for (IRecord r : oldTab.getRecords()) {
                    csvSource.insert(preprocessRecord(src.fieldMapper(), oldTab.schema(), r));
                }

                csvSource.close();
                newTab.append(csvSource);
                newTab.commit();

                result.put(oldTab.tableName(), newTab.tableName());
            } finally {
                csvSource.delete();
                oldTab.close();
                newTab.close();
            }
        }

        return result;
    }
}
