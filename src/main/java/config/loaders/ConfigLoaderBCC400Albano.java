/*
 * Configures linking of the ANAG_ALBANO_LAZIALE table with BCC400 as a ConfigLoader subclass. It
 * provides the connection and pool, nine common fields with their comparators, and column mappings
 * for both tables. It also chooses the stage implementations: distinct-ratio weights, table
 * blocking on encoded name and birth date, in-memory comparison and a threshold classifier. The
 * golden standard comes from an SQL join of the two tables on their tax-code columns.
 */
package config.loaders;

import config.ConnectionPool;
import config.ISource;
import config.Source;

import core.classifyng.IClassifier;
import core.classifyng.ThresholdClassifier;
import core.comparing.IComparer;
import core.comparing.InMemoryComparator;
import core.comparing.comparators.EComparator;
import core.comparing.comparators.IComparator;
import core.comparing.recordComparators.FieldRecordComparator;
import core.comparing.weights.DistinctRatioWeightEstimator;
import core.comparing.weights.IWeightsEstimator;
import core.indexing.IIndexer;
import core.indexing.blocking.RecordEncoder;
import core.indexing.blocking.TableBlockingIndexer;
import core.indexing.encoding.EEncoder;
import core.indexing.encoding.Prefix;
import core.preprocessing.IPreprocesser;
import core.preprocessing.Preprocesser;
import core.verifying.GoldenStandard;
import core.verifying.IVerifier;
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

import utils.ETypes;
import utils.JDBCUtils;
import utils.math.ENormalizer;

public class ConfigLoaderBCC400Albano extends ConfigLoader
{

	static final String URI = "jdbc:SADAS:@localhost:3010:TEST_DB";
	
	
	
	@Override
	protected Connection getBaseConnection()
	{
		// Opened by ConfigLoader's constructor. A separate pool to the same URI is set as well.
		return JDBCUtils.connect(URI,"SYSDBA","");
	}
	
	@Override
	protected ConnectionPool getConnectionPool()
	{
		// Opens a pool with the same URI and credentials as the base connection.
		return new ConnectionPool(URI,"SYSDBA","");
	}
	
	@Override
	protected List<IField> loadFields()
	{
		// One comparator instance is shared by NOME, COGNOME and PROVINCIA_NASCITA.
		IComparator defaultCmp = EComparator.JARO_WINKLER;
		// CODICE_FISCALE gets no comparator; its source columns are what loadGoldenStandard joins
		// on.
		final IField[]   fields = new IField[]
		{
			new Field("PK").setAsKey(true),
			new Field("CODICE_FISCALE"),
			new Field("NOME").addComparator(defaultCmp),
			new Field("COGNOME").addComparator(defaultCmp),
			new Field("SESSO").addComparator(EComparator.EXACT),
			new Field("DATA_NASCITA").addComparator(EComparator.EXACT),
				
			new Field("COMUNE_NASCITA").addComparator(EComparator.NORMALIZED_LEVENSHTEIN),
			new Field("PROVINCIA_NASCITA").addComparator(defaultCmp),
			new Field("INDIRIZZO_DOMICILIO").addComparator(EComparator.TRIGRAM)
		};
		return Arrays.asList(fields);
	}
	
	@Override
	protected List<ISource> loadSources(List<IField> fields)
	{
		// Both schemas are read through the connection held by the base class.
		Connection conn = connection();
		ISchema Ls = JDBCUtils.readTableSchema(conn,"ANAG_ALBANO_LAZIALE").setKey(new Column("ROWID",ETypes.NUMERIC,12));
		FieldMapper  Lfm = new FieldMapper( fields,Ls);
		{
			Lfm.put("PK",Ls.key());
			Lfm.put("CODICE_FISCALE",Ls.get("COD_FIS"));
			Lfm.put("NOME",Ls.get("NOM"));
			Lfm.put("COGNOME",Ls.get("COG"));
			Lfm.put("SESSO",Ls.get("SEX"));
			Lfm.put("DATA_NASCITA",Ls.get("DAT_NAS"));
			Lfm.put("COMUNE_NASCITA",Ls.get("COM_NAS"));
			Lfm.put("PROVINCIA_NASCITA",Ls.get("PROV_COM_NAS"));
			Lfm.put("INDIRIZZO_DOMICILIO",Ls.get("IND_DOM"));
			Lfm.put("INDIRIZZO_DOMICILIO",Ls.get("NUM_CIV_DOM"));
		}
		ISchema Rs = JDBCUtils.readTableSchema(conn,"BCC400").setKey(new Column("ROWID",ETypes.NUMERIC,12));
		FieldMapper Rfm = new FieldMapper(fields,Rs);
		{
			Rfm.put("PK",Rs.key());
			Rfm.put("CODICE_FISCALE",Rs.get("CODICE_FISCALE"));
			Rfm.put("NOME",Rs.get("INTESTAZIONE_B"));
			Rfm.put("COGNOME",Rs.get("INTESTAZIONE_A"));
			Rfm.put("SESSO",Rs.get("SESSO"));
			Rfm.put("DATA_NASCITA",Rs.get("DATA_NASCITA"));
			Rfm.put("COMUNE_NASCITA",Rs.get("DESCR_COM_NASC"));
			Rfm.put("PROVINCIA_NASCITA",Rs.get("PROVINCIA_NASC"));
			Rfm.put("INDIRIZZO_DOMICILIO",Rs.get("VIA_RES"));
		}
		
		List<ISource> src = new ArrayList<ISource>();
		src.add( new Source("ANAG_ALBANO_LAZIALE",Ls,Lfm) );
		src.add( new Source("BCC400",Rs,Rfm) );
		
		return src;
	}
	
	@Override
	public IWeightsEstimator weightEstimator()
	{
		// Field weights come from DistinctRatioWeightEstimator and are normalised with
		// ENormalizer.SOFTMAX.
		return new DistinctRatioWeightEstimator(this,ENormalizer.SOFTMAX);
	}
	
	@Override
	public IPreprocesser preprocesser()
	{
		return new Preprocesser();
	}
	
	
	@Override
	public IIndexer indexer()
	{
		// Records fall into the same block through SOUNDEX codes of NOME and COGNOME and a
		// Prefix(4) encoding of DATA_NASCITA.
		RecordEncoder re = new RecordEncoder(this);
		{
			re.addRule("NOME" ,EEncoder.SOUNDEX);
			re.addRule("COGNOME",EEncoder.SOUNDEX);
			re.addRule("DATA_NASCITA",new Prefix(4));
		}
		return new TableBlockingIndexer(this,re);
	}
	
	@Override
	public IComparer comparer()
	{
		return new InMemoryComparator(new FieldRecordComparator(this));
	}
	
	
	@Override
	public IClassifier classifier()
	{
		// The second threshold is 0.725, against the 0.65 that Test uses.
		return new ThresholdClassifier(this,0.6,0.725);
	}
	
	
	@Override
	public IVerifier verifier()
	{
		return new Verifier(this);
	}
	
	
	@Override
	public GoldenStandard loadGoldenStandard()
	{
		// Each joined row adds one match as (left ROWID, right ROWID). RPAD to 16 on both sides
		// makes codes that differ only by trailing spaces compare equal. For example, 'ABC' and
		// 'ABC  ' both pad to the same 16-character value. On SQLException the error is logged and
		// the matches added so far are returned, which may be none.
		GoldenStandard gs = new GoldenStandard();
		
		// coppie di record con lo stesso codice fiscale
		try (Statement  stm = this.connection().createStatement();
			ResultSet   rs = stm.executeQuery( "SELECT L.ROWID as ROWIDL, R.ROWID as ROWIDR  FROM ANAG_ALBANO_LAZIALE L JOIN BCC400 R ON RPAD(L.COD_FIS,16) = RPAD(R.CODICE_FISCALE,16)" ))
		{
			while(rs.next())
			{
				gs.addMatch(rs.getString("ROWIDL"),rs.getString("ROWIDR"));
			}
		}
		catch (SQLException ex)
		{
			Logger.getLogger(ConfigLoaderBCC400Albano.class.getName()).log(Level.SEVERE,null,ex);
		}
		
		return gs;
	}
	
}
