/*
 * Configures a record-linkage run between two census tables, PERSON_A and PERSON_B, whose columns
 * share the same names. It maps first name, last name, middle initial, street number and street
 * name onto logical fields. It then supplies a full indexer, which produces no blocking, plus
 * field comparison, threshold classification and verification. The golden standard is built by
 * joining the tables on their shared ID column. After verification every pair is written to a log
 * with no note, under a directory named after the sources.
 */
package config.loaders;

import config.ConnectionPool;
import config.ISource;
import config.Source;

import core.classifyng.IClassifier;
import core.classifyng.ThresholdClassifier;
import core.comparing.IComparer;
import core.comparing.InMemoryComparator;
import core.comparing.aggregators.EAggregator;
import core.comparing.comparators.EComparator;
import core.comparing.recordComparators.FieldRecordComparator;
import core.comparing.weights.DistinctRatioWeightEstimator;
import core.comparing.weights.IWeightsEstimator;
import core.indexing.FullIndexer;
import core.indexing.IIndexer;
import core.preprocessing.IPreprocesser;
import core.preprocessing.Preprocesser;
import core.verifying.GoldenStandard;
import core.verifying.IVerifier;
import core.verifying.IVerifyingResult;
import core.verifying.VerifiedPairLogger;
import core.verifying.Verifier;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.Column;
import model.Field;
import model.FieldMapper;
import model.components.IField;
import model.components.ISchema;
import model.pairs.VerifiedPair;

import utils.ETypes;
import utils.JDBCUtils;
import utils.math.ENormalizer;
import utils.query.Query;
import utils.query.QueryBuilder;

public class LoaderCENSUS extends ConfigLoader {

    private static final String URI = "jdbc:SADAS:@localhost:3010:CENSUS";
    private static final String username = "SYSDBA";
    private static final String password = "";
    /**
     * Index 0 is the left source and index 1 the right one; loadSources and loadGoldenStandard
     * follow this order.
     */
    private static String[] tablesName = new String[]{"PERSON_A", "PERSON_B"};



    protected Connection getBaseConnection() {
        return JDBCUtils.connect(URI, username, password);
    }

    protected ConnectionPool getConnectionPool() {
        return new ConnectionPool(URI, username, password);
    }
    
    protected List<IField> loadFields() {
        // ID is mapped but flagged to be ignored, so the identifier used to build the golden
        // standard never affects the comparison score.
        IField[] fields = new IField[]{
            new Field("PK").setAsKey(true),
            new Field("ID").setToIgnore(true),
            new Field("NOME")
                .addComparator(EComparator.JARO_WINKLER)
                .addComparator(EComparator.NORMALIZED_LEVENSHTEIN)
                .setAggregator(EAggregator.MIDRANGE),
            new Field("COGNOME")
                .addComparator(EComparator.JARO_WINKLER),
            new Field("INIZIALE")
                .addComparator(EComparator.EXACT),
            new Field("CIVICO")
                .addComparator(EComparator.JARO_WINKLER),
            new Field("INDIRIZZO")
                .addComparator(EComparator.BIGRAM)
        };
        return Arrays.asList(fields);
    }
    
    protected List<ISource> loadSources(List<IField> fields) {
        List<ISource> src = new ArrayList<>();

        // The key is set to the ROWID pseudo-column, so record keys match the ROWIDL and ROWIDR
        // values read by loadGoldenStandard.
        ISchema Ls = JDBCUtils.readTableSchema(connection(), tablesName[0])
                                .setKey(new Column("ROWID", ETypes.NUMERIC, 12));
        FieldMapper Lfm = new FieldMapper(fields, Ls);
        
        Lfm.put("PK", Ls.key());
        Lfm.put("ID", Ls.get("ID"));
        Lfm.put("NOME", Ls.get("FIRST_NAME"));
        Lfm.put("COGNOME", Ls.get("LAST_NAME"));
        Lfm.put("INIZIALE", Ls.get("MIDDLE_INITIAL"));
        Lfm.put("CIVICO", Ls.get("STREET_NUMBER"));
        Lfm.put("INDIRIZZO", Ls.get("STREET_NAME"));

        src.add(new Source(tablesName[0], Ls, Lfm));

        // This exits after the left source when only one table name is configured.
        if(tablesName.length <= 1) return src;

        ISchema Rs = JDBCUtils.readTableSchema(connection(), tablesName[1])
            .setKey(new Column("ROWID", ETypes.NUMERIC, 12));
        FieldMapper Rfm = new FieldMapper(fields, Rs);

        Rfm.put("PK", Rs.key());
        Rfm.put("ID", Rs.get("ID"));
        Rfm.put("NOME", Rs.get("FIRST_NAME"));
        Rfm.put("COGNOME", Rs.get("LAST_NAME"));
        Rfm.put("INIZIALE", Rs.get("MIDDLE_INITIAL"));
        Rfm.put("CIVICO", Rs.get("STREET_NUMBER"));
        Rfm.put("INDIRIZZO", Rs.get("STREET_NAME"));

        src.add(new Source(tablesName[1], Rs, Rfm));

        return src;
    }

    public IWeightsEstimator weightEstimator() {
        return new DistinctRatioWeightEstimator(this, ENormalizer.SOFTMAX);
    }

    public IPreprocesser preprocesser() {
        return new Preprocesser();
    }

    public IIndexer indexer() {
        // The full indexer is used instead of blocking, so candidate pairs are not narrowed by any
        // encoded key.
        return new FullIndexer(this);
    }

    public IComparer comparer() {
        return new InMemoryComparator(new FieldRecordComparator(this));
    }

    public IClassifier classifier() {
        return new ThresholdClassifier(this, 0.6, 0.725);
    }

    public IVerifier verifier() {
        return new Verifier(this);
    }

    public GoldenStandard loadGoldenStandard() {
        GoldenStandard gs = new GoldenStandard();

        QueryBuilder qb = new QueryBuilder();
        // Rows from both tables with the same ID form the true matches; DISTINCT keeps each ROWID
        // pair once.
        Query q =   qb.selectDistinct("L.ROWID as ROWIDL", "R.ROWID as ROWIDR")
                        .from(tablesName[0] + " L "
                            + " inner join "
                            + tablesName[1] + " R "
                            + "on L.ID = R.ID")
                    .build();

        Connection conn = null;
        try {
            conn = connectionPool().getConnection();
            // Each result row is added as a match of the left ROWID followed by the right ROWID.
            try(Statement stm = conn.createStatement(); ResultSet rs = stm.executeQuery(q.get())) {
                while(rs.next()) gs.addMatch(rs.getString("ROWIDL"), rs.getString("ROWIDR"));
            }
        } catch (SQLException ex) {
            // On SQL failure the error and the query text are reported, and the golden standard is
            // still returned with whatever matches were added.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            System.err.println("Errore durante il caricamento de GoldenStandard\n"+ q.get() +"\n");
        } finally {
            // The connection goes back to the pool only if it was obtained.
            if(conn != null) connectionPool().returnConnection(conn);
        }
        return gs;
    }

    public void afterVerifying(IVerifyingResult result) {
        super.afterVerifying(result);

        String dirName = "./OUTPUT";
        // With the configured tables the directory becomes ./OUTPUT_PERSON_A_PERSON_B.
        for(ISource src: sources()) dirName += "_"+src.tableName();

        VerifiedPairLogger logger = new VerifiedPairLogger(dirName);
        // Every verified pair is written with an empty note. Unlike a try-finally, close is
        // skipped if a write throws.
        for(VerifiedPair p : result.verifyed()) logger.writePair(p, "");
        logger.close();
    }

}
