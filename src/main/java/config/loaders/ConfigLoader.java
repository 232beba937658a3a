/*
 * Builds a run configuration from parts a subclass supplies. Construction fills the connection,
 * pool, fields and sources of Config by calling the subclass's factory methods in a fixed order.
 * The subclass also provides the estimator, preprocesser, indexer, comparer, classifier, verifier
 * and golden standard for the later steps. afterClassifying writes every classified pair to a
 * directory named after the source tables, and afterVerifying is an empty hook.
 */
package config.loaders;

import config.Config;
import config.ConnectionPool;
import config.ISource;

import core.classifyng.IClassifier;
import core.classifyng.IClassifyingResult;
import core.comparing.IComparer;
import core.comparing.weights.IWeightsEstimator;
import core.indexing.IIndexer;
import core.preprocessing.IPreprocesser;
import core.verifying.GoldenStandard;
import core.verifying.IVerifier;
import core.verifying.IVerifyingResult;
import core.verifying.PairLogger;

import java.sql.Connection;
import java.util.List;

import model.components.IField;
import model.components.ISchema;
import model.pairs.ClassifyedPair;

/**
 * Base di ogni loader: il costruttore riempie la configurazione dai metodi della sottoclasse, la
 * connessione per prima perché loadSources legge gli schemi attraverso connection().
 */
public abstract class ConfigLoader extends Config {

    /**
     * The abstract methods run while this constructor runs, before the subclass's own field
     * initializers, so their overrides must not rely on the subclass's instance fields.
     */
    public ConfigLoader() {
        setConnection(getBaseConnection());
        setConnectionPool(getConnectionPool());
        setFields(loadFields());
        // loadSources receives the list that setFields has just stored, so fields must be loaded
        // before sources.
        setSources(loadSources(fields()));
    }

    protected abstract Connection getBaseConnection();

    protected abstract ConnectionPool getConnectionPool();

    protected abstract List<IField> loadFields();

    protected abstract List<ISource> loadSources(List<IField> fields);

    public abstract IWeightsEstimator weightEstimator();

    public abstract IPreprocesser preprocesser();

    public abstract IIndexer indexer();

    public abstract IComparer comparer();

    public abstract IClassifier classifier();

    public abstract IVerifier verifier();

    public abstract GoldenStandard loadGoldenStandard();

    /**
     * Scrive le coppie classificate nella cartella dei risultati del loader, ad esempio
     * "./OUTPUT_ANAG_MARINO_BCC400".
     */
    public void afterClassifying(IClassifyingResult result, ISchema commonSchema) {
        String dirName = "./OUTPUT";
        // One suffix is added per source, in the order sources() returns them; with no sources the
        // name stays "./OUTPUT".
        for (ISource src : sources()) dirName += "_" + src.tableName();

        PairLogger logger = new PairLogger(dirName);
        // Every pair is written whatever its status, including NON_MATCH and UNCLASSIFYED ones.
        for (ClassifyedPair p : result.classifyed()) logger.writePair(p);
        logger.close();
    }

    /**
     * Does nothing here; a subclass overrides it to act on the verification outcome.
     */
    public void afterVerifying(IVerifyingResult result) {
    }
}
