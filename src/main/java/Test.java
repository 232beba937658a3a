/*
 * Wires the linkage pipeline by hand for two customer tables instead of using a ConfigLoader. It
 * declares common fields, maps each one to differently named columns in both tables, and runs
 * preprocessing, blocking, comparing, classifying and verification with concrete classes.
 * Verification uses three hand-written golden matches. Each verified pair is printed, then the
 * summary, and finally the connection and pool are closed.
 */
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
import java.sql.SQLException;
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

public class Test
{

	/**
	 * The same URI and credentials serve both the single connection and the pool.
	 */
	protected static final String URI      = "jdbc:SADAS:@localhost:3010:TEST_DB";
	
	protected static final String username = "SYSDBA";
	protected static final String password = "";
	
	
	public static void main(String[] args)
	{
		final String tablesName[] = new String[] {"CLIENTI_A","CLIENTI_B"};
		Config      config = new Config();
		Connection  conn   = JDBCUtils.connect(URI,username,password);
		
		config.setConnection(conn);
		config.setConnectionPool( new ConnectionPool(URI,username,password) );
		
		// Both schemas use the ROWID column as key, which the PK field is later mapped to through
		// key().
		ISchema Ls = JDBCUtils.readTableSchema(conn,tablesName[0]).setKey(new Column("ROWID",ETypes.NUMERIC,12));
		ISchema Rs = JDBCUtils.readTableSchema(conn,tablesName[1]).setKey(new Column("ROWID",ETypes.NUMERIC,12));
		
		// NOME and COGNOME each have two comparators. Only COGNOME sets an aggregator,
		// EAggregator.HARMONIC_MEAN. CAP and DATA_NASCITA also get the LEADING_ZERO cleaner before
		// comparison.
		final IField fields[] = new IField[]
		{
				new Field("PK").setAsKey(true),
				new Field("NOME").addComparator(EComparator.JARO_WINKLER).addComparator(EComparator.NORMALIZED_LEVENSHTEIN),
				new Field("COGNOME").addComparator(EComparator.JARO_WINKLER).addComparator(EComparator.BIGRAM).setAggregator(EAggregator.HARMONIC_MEAN),
				new Field("CAP").addComparator(EComparator.NORMALIZED_LEVENSHTEIN).addCleaner(ECleaner.LEADING_ZERO),
				new Field("DATA_NASCITA").addComparator(EComparator.NORMALIZED_LEVENSHTEIN).addCleaner(ECleaner.LEADING_ZERO),
		};
		config.setFields( Arrays.asList(fields) );
		
		
		// Each mapper ties the shared field names to one table's own columns. This lets both
		// tables, whose column names differ, be read as the same set of fields.
		FieldMapper  Lfm = new FieldMapper(Arrays.asList(fields),Ls);
		{
			Lfm.put("PK",Ls.key());
			Lfm.put("NOME",Ls.get("NAME"));
			Lfm.put("COGNOME",Ls.get("SURNAME"));
			Lfm.put("CAP",Ls.get("POSTCODE"));
			Lfm.put("DATA_NASCITA",Ls.get("DOB"));
		}
		FieldMapper Rfm = new FieldMapper(Arrays.asList(fields),Rs);
		{
			Rfm.put("PK",Rs.key());
			Rfm.put("NOME",Rs.get("NOM"));
			Rfm.put("COGNOME",Rs.get("COG"));
			Rfm.put("CAP",Rs.get("CAP"));
			Rfm.put("DATA_NASCITA",Rs.get("DAT_NASC"));
		}
		
		List<ISource> src = new ArrayList<ISource>();
		src.add( new Source(tablesName[0],Ls,Lfm) );
		src.add( new Source(tablesName[1],Rs,Rfm) );
		config.setSources(src);
		
		IPreprocesser             preprocesser;
		IIndexer                  indexer;
		IComparer                 comparer;
		IClassifier               classifier;
		IVerifier                 verifier;
		GoldenStandard            goldenStandard;
		
		IPreprocessingResult  preprocessingResult;
		IIndexingResult       indexingResult;
		IComparingResult      comparingResult;
		IClassifyingResult    classifyingResult;
		IVerifyingResult      verifyingResult;
		
		preprocesser = new AppendPreprocesser();
		preprocessingResult = preprocesser.preprocess(config);
		
		
		// Blocking is keyed on the SOUNDEX encoding of COGNOME, the only rule added.
		RecordEncoder re = new RecordEncoder(config);
		re.addRule("COGNOME",EEncoder.SOUNDEX);
		indexer = new AppendTableBlockingIndexer(config,re);
		indexingResult = indexer.index(preprocessingResult);
		
		
		IRecordComparator rcmp = new FieldRecordComparator(config);
		comparer = new InMemoryComparator(rcmp);
		comparingResult = comparer.compare(indexingResult);
		
		// The two thresholds here are 0.6 and 0.65; the Albano loader uses 0.6 and 0.725.
		classifier = new ThresholdClassifier(config,0.6,0.65);
		classifyingResult = classifier.classify(comparingResult);
		
		verifier = new Verifier(config);
		goldenStandard = new GoldenStandard();
		// Each match is given as key strings, left table first and right second. This is the same
		// order the Albano loader uses when it fills its golden standard from ROWIDL and ROWIDR.
		goldenStandard.addMatch("3","3").addMatch("5","2").addMatch("6","1");
		verifyingResult = verifier.verify(preprocessingResult.getCommonSchema(),classifyingResult,goldenStandard);
		
		// Every verified pair is printed before the aggregate summary.
		for(final VerifiedPair vp:verifyingResult.verifyed())
		{
			System.out.println(vp.toString());
		}
		
		verifyingResult.print();
		
		try
		{
			// Like Main, the connection and the pool are closed once the pipeline is done.
			conn.close();
			config.connectionPool().close();
		}
		catch (SQLException ex)
		{
			Logger.getLogger(Test.class.getName()).log(Level.SEVERE,null,ex);
		}
	}

}
