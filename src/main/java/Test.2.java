import config.Config;
import config.ConnectionPool;
import config.ISource;
import config.Source;

import core.classifyng.IClassifier;
import core.classifyng.IClassifyingResult;
import core.classifyng.ThresholdClassifier;
import core.comparing.IComparer;
import core.comparing.IComparingResult;
import core.comparing.InMemoryComparator;
import core.comparing.aggregators.EAggregator;
import core.comparing.comparators.EComparator;
import core.comparing.recordComparators.FieldRecordComparator;
import core.comparing.recordComparators.IRecordComparator;
import core.indexing.IIndexer;
import core.indexing.IIndexingResult;
import core.indexing.blocking.AppendTableBlockingIndexer;
import core.indexing.blocking.RecordEncoder;
import core.indexing.encoding.EEncoder;
import core.preprocessing.AppendPreprocesser;
import core.preprocessing.IPreprocesser;
import core.preprocessing.IPreprocessingResult;
import core.preprocessing.cleaning.ECleaner;
import core.verifying.GoldenStandard;
import core.verifying.IVerifier;
import core.verifying.IVerifyingResult;
import core.verifying.Verifier;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Column;
import model.Field;
import model.FieldMapper;
import model.components.IField;
import model.components.ISchema;
import model.pairs.VerifiedPair;

import utils.ETypes;
import utils.JDBCUtils;

/**
 * Builds the same pipeline by hand: two tables, five common fields, Soundex blocking on surname,
 * and a threshold classifier.
 */
public class Test {

    /**
     * The single connection and the pool are both opened with these same constants.
     */
    protected final static String URI = "jdbc:SADAS:@localhost:3010:TEST_DB";
    protected final static String username = "SYSDBA";
    protected final static String password = "";

    public static void main(String[] args) {
        String[] tablesName = new String[]{"CLIENTI_A", "CLIENTI_B"};
        Config config = new Config();

        //CONNECTION
        Connection conn = JDBCUtils.connect(URI, username, password);
        config.setConnection(conn);
        config.setConnectionPool(new ConnectionPool(URI, username, password));
        
        //SCHEMANS
        ISchema Ls = JDBCUtils.readTableSchema(conn, tablesName[0]).setKey(new Column("ROWID", ETypes.NUMERIC, 12));
        ISchema Rs = JDBCUtils.readTableSchema(conn, tablesName[1]).setKey(new Column("ROWID", ETypes.NUMERIC, 12));
        
        //FIELDS
        IField[] fields = new IField[]{
            new Field("PK").setAsKey(true),
            new Field("NOME")
                .addComparator(EComparator.JARO_WINKLER)
                .addComparator(EComparator.NORMALIZED_LEVENSHTEIN),
            new Field("COGNOME")
                .addComparator(EComparator.JARO_WINKLER)
                .addComparator(EComparator.BIGRAM)
                .setAggregator(EAggregator.HARMONIC_MEAN),
            new Field("CAP")
                .addComparator(EComparator.NORMALIZED_LEVENSHTEIN)
                .addCleaner(ECleaner.LEADING_ZERO),
            new Field("DATA_NASCITA")
                .addComparator(EComparator.NORMALIZED_LEVENSHTEIN)
                .addCleaner(ECleaner.LEADING_ZERO)
        };
        config.setFields(Arrays.asList(fields));
        
        //FIELDMAPPER
        FieldMapper Lfm = new FieldMapper(Arrays.asList(fields), Ls);
        Lfm.put("PK", Ls.key());
        Lfm.put("NOME", Ls.get("NAME"));
        Lfm.put("COGNOME", Ls.get("SURNAME"));
        Lfm.put("CAP", Ls.get("POSTCODE"));
        Lfm.put("DATA_NASCITA", Ls.get("DOB"));
        
        FieldMapper Rfm = new FieldMapper(Arrays.asList(fields), Rs);
        Rfm.put("PK", Rs.key());
        Rfm.put("NOME", Rs.get("NOM"));
        Rfm.put("COGNOME", Rs.get("COG"));
        Rfm.put("CAP", Rs.get("CAP"));
        Rfm.put("DATA_NASCITA", Rs.get("DAT_NASC"));
        
        //SOURCE
        List<ISource> src = new ArrayList<>();
        src.add(new Source(tablesName[0], Ls, Lfm));
        src.add(new Source(tablesName[1], Rs, Rfm));
        config.setSources(src);

        //PREPROCESSING
        IPreprocesser preprocesser = new AppendPreprocesser();
        IPreprocessingResult preprocessingResult = preprocesser.preprocess(config);
        
        //INDEXING
        RecordEncoder re = new RecordEncoder(config);
        // Only COGNOME gets an encoding rule for the blocking indexer.
        re.addRule("COGNOME", EEncoder.SOUNDEX);
        IIndexer indexer = new AppendTableBlockingIndexer(config, re);
        IIndexingResult indexingResult = indexer.index(preprocessingResult);
        
        //COMPARING
        IRecordComparator rcmp = new FieldRecordComparator(config);
        IComparer comparer = new InMemoryComparator(rcmp);
        IComparingResult comparingResult = comparer.compare(indexingResult);
        
        //CLASSIFING
        IClassifier classifier = new ThresholdClassifier(config, 0.6, 0.65);
        IClassifyingResult classifyingResult = classifier.classify(comparingResult);
        
        //VERIFYNG
        IVerifier verifier = new Verifier(config);
        GoldenStandard goldenStandard = new GoldenStandard();
        // Known matches are given as pairs of key values and used to label each classified pair.
        goldenStandard.addMatch("3", "3")
                      .addMatch("5", "2")
                      .addMatch("6", "1");
        IVerifyingResult verifyingResult = verifier.verify(preprocessingResult.getCommonSchema(), classifyingResult, goldenStandard);
        
        for(VerifiedPair vp: verifyingResult.verifyed()){
            System.out.println(vp.toString());
        }
        
        verifyingResult.print();
    }

}
