package core.preprocessing;

import config.IConfig;

/**
 * Turns each configured source table into a processed copy that shares one common schema.
 */
public interface IPreprocesser {

    IPreprocessingResult preprocess(IConfig configuration);
}
