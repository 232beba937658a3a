/*
 * Collects, in insertion order, which processed table was built from each source table, together
 * with the common schema they share.
 */
package core.preprocessing;

import java.util.LinkedHashMap;

import model.components.ISchema;

/**
 * This is a mutable class
 */
public class PreprocessingResult implements IPreprocessingResult {

    private final ISchema commonSchema;
    private final LinkedHashMap<String, String> result;

    public PreprocessingResult(ISchema commonSchema) {
        this.commonSchema = commonSchema;
        this.result = new LinkedHashMap<String, String>();
    }

    /**
     * Rejects a source table name that is already present with IllegalArgumentException, and
     * returns this so that calls can be chained.
     */
    public PreprocessingResult put(String sourceTableName, String processedTableName) {
        if (result.containsKey(sourceTableName)) {
            throw new IllegalArgumentException("Non è possibile aggiungere due volte la stessa tabella al PreprocessingResult. <sourceTableName = " + sourceTableName + ">");
        }
        result.put(sourceTableName, processedTableName);

        return this;
    }

    @Override
    public ISchema getCommonSchema() {
        return commonSchema;
    }

    /**
     * Returns the internal map itself, so changes made by the caller show up in this result.
     */
    @Override
    public LinkedHashMap<String, String> getResult() {
        return result;
    }
}
