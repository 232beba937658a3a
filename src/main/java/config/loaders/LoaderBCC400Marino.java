/*
 * Configures a record-linkage run between two tables, ANAG_MARINO and BCC400, read over JDBC. It
 * declares the logical fields and comparators, and maps each table's columns onto those fields. It
 * then supplies the pipeline components: preprocessing, two-rule blocking, field comparison,
 * threshold classification and verification. The golden standard is built by joining the tables on
 * their tax-code columns. After verification every pair is logged, and false positives are
 * annotated by recomputing both tax codes from the mapped name, surname, sex, birth town and birth
 * date. The connection, connection pool and source list come from the ConfigLoader base class.
 */
package config.loaders;

import com.as.client.common.CalcoloCFI;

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
import core.indexing.blocking.MultiBlockingIndexer;
import core.indexing.blocking.RecordEncoder;
import core.indexing.encoding.EEncoder;
import core.indexing.encoding.Prefix;
import core.preprocessing.AppendPreprocesser;
import core.preprocessing.IPreprocesser;
import core.preprocessing.cleaning.ECleaner;
import core.verifying.EVerifiedStatus;
import core.verifying.GoldenStandard;
import core.verifying.IVerifier;
import core.verifying.IVerifyingResult;
import core.verifying.VerifiedPairLogger;
import core.verifying.Verifier;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.Column;
import model.Field;
import model.FieldMapper;
import model.components.IField;
import model.components.IRecord;
import model.components.ISchema;
import model.pairs.VerifiedPair;

import utils.ETypes;
import utils.JDBCUtils;
import utils.math.ENormalizer;
import utils.query.Query;
import utils.query.QueryBuilder;

public class LoaderBCC400Marino extends ConfigLoader{

    private static final String URI = "jdbc:SADAS:@localhost:3010:TEST_DB";
    private static final String username = "SYSDBA";
    private static final String password = "";

    /**
     * Index 0 is the left source and index 1 the right one; loadSources, loadGoldenStandard and
     * afterVerifying all rely on this order.
     */
    private static String[] tablesName = new String[]{"ANAG_MARINO", "BCC400"};

    protected Connection getBaseConnection() {
        return JDBCUtils.connect(URI, username, password);
    }

    protected ConnectionPool getConnectionPool() {
        return new ConnectionPool(URI, username, password);
    }
    
    protected List<IField> loadFields() {
        IComparator defaultCmp = EComparator.JARO_WINKLER;
        // NOME gets two comparators while most other fields get one. CODICE_FISCALE is mapped but
        // flagged to be ignored, so it stays available in records for afterVerifying without being
        // scored.
        IField[] fields = new IField[]{
            new Field("PK").setAsKey(true),
            new Field("CODICE_FISCALE").setToIgnore(true),
            new Field("NOME")
                .addComparator(defaultCmp)
                .addComparator(EComparator.NORMALIZED_LEVENSHTEIN),
            new Field("COGNOME")
                .addComparator(defaultCmp),
            new Field("SESSO")
                .addComparator(EComparator.EXACT),
            new Field("DATA_NASCITA")
                .addComparator(EComparator.EXACT)
                .addCleaner(ECleaner.LEADING_ZERO),
            new Field("COMUNE_NASCITA")
                .addComparator(EComparator.NORMALIZED_LEVENSHTEIN),
            new Field("PROVINCIA_NASCITA")
                .addComparator(defaultCmp),
            new Field("INDIRIZZO_DOMICILIO")
                .addComparator(EComparator.TRIGRAM)
        };
        return Arrays.asList(fields);
    }
    
    protected List<ISource> loadSources(List<IField> fields) {
        List<ISource> src = new ArrayList<>();

        // The key is replaced with the ROWID pseudo-column, so record keys are the same ROWID
        // values that loadGoldenStandard reads as ROWIDL and ROWIDR.
        ISchema Ls = JDBCUtils.readTableSchema(connection(), tablesName[0])
                                .setKey(new Column("ROWID", ETypes.NUMERIC, 12));
        FieldMapper Lfm = new FieldMapper(fields, Ls);
        
        Lfm.put("PK", Ls.key());
        Lfm.put("CODICE_FISCALE", Ls.get("COD_FIS"));
        Lfm.put("NOME", Ls.get("NOM"));
        Lfm.put("COGNOME", Ls.get("COG"));
        Lfm.put("SESSO", Ls.get("SEX"));
        Lfm.put("DATA_NASCITA", Ls.get("DAT_NAS"));
        Lfm.put("COMUNE_NASCITA", Ls.get("COM_NAS"));
        Lfm.put("PROVINCIA_NASCITA", Ls.get("PROV_COM_NAS"));
        Lfm.put("INDIRIZZO_DOMICILIO", Ls.get("IND_DOM"));
        Lfm.put("INDIRIZZO_DOMICILIO", Ls.get("NUM_CIV_DOM"));

        src.add(new Source(tablesName[0], Ls, Lfm));

        // This exits after the left source when only one table name is configured, so the right
        // schema is never read.
        if(tablesName.length <= 1) return src;

        ISchema Rs = JDBCUtils.readTableSchema(connection(), tablesName[1])
            .setKey(new Column("ROWID", ETypes.NUMERIC, 12));
        FieldMapper Rfm = new FieldMapper(fields, Rs);

        Rfm.put("PK", Rs.key());
        Rfm.put("CODICE_FISCALE", Rs.get("CODICE_FISCALE"));
        // The right table holds name and surname in two heading columns: INTESTAZIONE_B feeds NOME
        // and INTESTAZIONE_A feeds COGNOME.
        Rfm.put("NOME", Rs.get("INTESTAZIONE_B"));
        Rfm.put("COGNOME", Rs.get("INTESTAZIONE_A"));
        Rfm.put("SESSO", Rs.get("SESSO"));
        Rfm.put("DATA_NASCITA", Rs.get("DATA_NASCITA"));
        Rfm.put("COMUNE_NASCITA", Rs.get("DESCR_COM_NASC"));
        Rfm.put("PROVINCIA_NASCITA", Rs.get("PROVINCIA_NASC"));
        Rfm.put("INDIRIZZO_DOMICILIO", Rs.get("VIA_RES"));

        src.add(new Source(tablesName[1], Rs, Rfm));

        return src;
    }

    public IWeightsEstimator weightEstimator() {
        return new DistinctRatioWeightEstimator(this, ENormalizer.SOFTMAX);
    }

    public IPreprocesser preprocesser() {
        return new AppendPreprocesser();
    }

    public IIndexer indexer() {
        // Two blocking keys are built, and a pair becomes a candidate if it shares a key under
        // either encoder. Each key combines phonetic codes of name and surname with the first four
        // characters of the birth date. For a yyyyMMdd value such as 19850412, that prefix is
        // 1985.
        RecordEncoder re = new RecordEncoder(this);
        re.addRule("NOME", EEncoder.DOUBLE_METAPHONE);
        re.addRule("COGNOME", EEncoder.DOUBLE_METAPHONE);
        re.addRule("DATA_NASCITA", new Prefix(4));
        
        RecordEncoder re2 = new RecordEncoder(this);
        re2.addRule("NOME", EEncoder.SOUNDEX);
        re2.addRule("COGNOME", EEncoder.SOUNDEX);
        re2.addRule("DATA_NASCITA", new Prefix(4));

        return new MultiBlockingIndexer(this, re, re2);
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
        // The RPAD to 16 on both sides makes tax codes that differ only by trailing padding
        // compare equal. The WHERE clause drops left rows whose code is empty or starts with '0'.
        Query q =   qb.selectDistinct("L.ROWID as ROWIDL", "R.ROWID as ROWIDR")
                        .from(tablesName[0] + " L "
                            + " inner join "
                            + tablesName[1] + " R "
                            + "on RPAD(L.COD_FIS,16) = RPAD(R.CODICE_FISCALE,16)")
                        .where("L.COD_FIS <> '' and L.COD_FIS NOT LIKE '0%'")
                    .build();

        Connection conn = null;
        try {
            conn = connectionPool().getConnection();
            try(Statement stm = conn.createStatement(); ResultSet rs = stm.executeQuery(q.get())) {
                while(rs.next()) gs.addMatch(rs.getString("ROWIDL"), rs.getString("ROWIDR"));
            }
        } catch (SQLException ex) {
            // On SQL failure the error and the query text are reported, and the golden standard is
            // still returned, holding whatever matches were added before the failure.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            System.err.println("Errore durante il caricamento de GoldenStandard\n"+ q.get() +"\n");
        } finally {
            // The connection is handed back only if it was actually obtained, so a failure inside
            // getConnection does not return a null.
            if(conn != null) connectionPool().returnConnection(conn);
        }
        return gs;
    }

    public void afterVerifying(IVerifyingResult result) {
        super.afterVerifying(result);

        String dirName = "./OUTPUT";
        // The directory name gets one suffix per source, in source order, for example
        // ./OUTPUT_ANAG_MARINO_BCC400.
        for(ISource src: sources()) dirName += "_"+src.tableName();

        VerifiedPairLogger logger = new VerifiedPairLogger(dirName);
        StringBuilder sb = new StringBuilder();
        try {
            for(VerifiedPair p : result.verifyed()) {
                // The builder is cleared for each pair, so pairs that are not false positives are
                // written with an empty note.
                sb.setLength(0);
                if(p.verifiedStatus() == EVerifiedStatus.FALSE_POSITIVE) {
    
                    // Position 0 is the pair's first record and position 1 its second; messages
                    // label them with tablesName[0] and tablesName[1] respectively. A stored code
                    // that is null fails equalsIgnoreCase and is reported as an error.
                    String[] cfs = new String[]{calcolaCF(p.first()), calcolaCF(p.second())};
                    String[] tableCf = new String[]{p.first().get("CODICE_FISCALE"), p.second().get("CODICE_FISCALE")};
                    for(int i=0; i<cfs.length; i++) {
                        if(cfs[i] == null) {
                            sb.append(" /!\\ Campi mancancti, non è stato possibile ricalcolare il CF di ");
                            sb.append(tablesName[i]);
                            sb.append(".\r\n");
                        }
                        else if(!cfs[i].equalsIgnoreCase(tableCf[i]))
                            sb.append("Errore nel codice fiscale di ").append(tablesName[i])
                                .append(". CF ricalcolato: ").append(cfs[i]).append("\r\n");
                    }

                    // Both codes are compared only when both could be recomputed. If they are
                    // equal, the two records describe the same person even though the pair was
                    // marked a false positive.
                    if(cfs[0] != null && cfs[1] != null) {
                        if(cfs[0].equals(cfs[1]))
                            sb.append("I due codici fiscali ricalcolati sono uguali!");
                        else sb.append("I due codici fiscali ricalcolati sono diversi!");
                        sb.append("\r\n");
                    }
                }
                logger.writePair(p, sb.toString());
            }
        } finally {
            // Closing happens in finally, so the logger is released even if writing a pair throws.
            logger.close();
        }
        
    }

    /**
     * Returns null as soon as any input is missing, blank or invalid, or when the calculator
     * rejects its arguments; callers treat null as a code that cannot be recomputed.
     */
    private String calcolaCF(IRecord rec) {
        String nome = rec.get("NOME");
        if(nome == null || (nome = nome.trim()).isEmpty()) return null;
        String cognome = rec.get("COGNOME");
        if(cognome == null || (cognome = cognome.trim()).isEmpty()) return null;
        String sesso = rec.get("SESSO");
        if(sesso == null || (sesso = sesso.trim().toUpperCase()).isEmpty()) return null;
        // Only a single-letter sex of M or F is accepted; any other value makes the code
        // impossible to compute.
        if(!sesso.equalsIgnoreCase("F") && !sesso.equalsIgnoreCase("M")) return null;
        String cn = rec.get("COMUNE_NASCITA");
        if(cn == null || (cn = cn.trim()).isEmpty()) return null;
        String bd = rec.get("DATA_NASCITA");
        if(bd == null || (bd = bd.trim()).isEmpty()) return null;
        // A birth date of "0" is treated as missing.
        if(bd.equalsIgnoreCase("0")) return null;
        // Strict yyyyMMdd parsing only validates the date. For example, 19850230 throws and yields
        // null, while 19850228 passes. The trimmed string bd, not the parsed Date, is what gets
        // passed to the calculator.
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        df.setLenient(false);
        Date date;
        try {
            date = df.parse(bd);
        } catch (ParseException ex) {
            return null;
        }
        if(date == null) return null;
        try {
            return CalcoloCFI.calcoloCodiceFiscale(cognome, nome, bd, sesso, cn);
        } catch(IllegalArgumentException ex) { return null; }
    }

}
