package core.preprocessing;

import java.util.LinkedHashMap;

import model.components.ISchema;

public interface IPreprocessingResult {

    ISchema getCommonSchema();

    /**
     * Maps each source table name to its processed table name, in processing order.
     */
    LinkedHashMap<String, String> getResult();
}
