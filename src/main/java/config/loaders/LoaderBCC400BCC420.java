/*
 * Sets up a record-linkage run that pairs people from BCC400 with people from BCC420, two tables
 * whose columns share the same names. ConfigLoader overrides supply the declared fields, the
 * per-table column mappings and the weighting, preprocessing, blocking, comparing, classifying and
 * verifying components. The golden standard holds the ROWID pairs whose fiscal codes agree.
 * afterVerifying writes every verified pair to an output directory and adds notes to false
 * positives by comparing stored fiscal codes with codes recomputed from personal data.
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
import core.indexing.blocking.RecordEncoder;
import core.indexing.blocking.TableBlockingIndexer;
import core.indexing.encoding.EEncoder;
import core.indexing.encoding.Prefix;
import core.preprocessing.IPreprocesser;
import core.preprocessing.Preprocesser;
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

public class LoaderBCC400BCC420 extends ConfigLoader {

    /**
     * Both getBaseConnection and getConnectionPool use these settings, so the schema reads in
     * loadSources and the golden-standard query go to the same database.
     */
    private static final String URI = "jdbc:SADAS:@localhost:3010:TEST_DB";
    private static final String username = "SYSDBA";
    private static final String password = "";

    /**
     * Position matters: index 0 is the left source (alias L), index 1 is the right source (alias
     * R), and afterVerifying labels the first and second record of each pair by these indexes.
     */
    private static String[] tablesName = {"BCC400", "BCC420"};

    @Override
    protected Connection getBaseConnection() {
        return JDBCUtils.connect(URI, username, password);
    }

    @Override
    protected ConnectionPool getConnectionPool() {
        return new ConnectionPool(URI, username, password);
    }

    @Override
    protected List<IField> loadFields() {
        // Jaro-Winkler handles free text such as names and provinces. Dates, sex and nationality
        // must match exactly, towns use normalised edit distance, the street uses trigrams and the
        // postcode uses an integer equality comparator.
        IComparator defaultCmp = EComparator.JARO_WINKLER;

        // These names are the keys used by FieldMapper.put in loadSources and by rec.get in
        // calcolaCF and afterVerifying, so renaming a field means updating every one of those
        // strings. CODICE_FISCALE is flagged to be ignored, but it is still mapped so verification
        // can read it.
        IField[] fields = {
            // 0: ID
            new Field("PK")
            .setAsKey(true),
            // 1: CODICE FISCALE
            new Field("CODICE_FISCALE")
                    .setToIgnore(true),
            // 2: NOME
            new Field("NOME")
                    .addComparator(defaultCmp),
            // 3: COGNOME
            new Field("COGNOME")
                    .addComparator(defaultCmp),
            // 4: SESSO
            new Field("SESSO")
                    .addComparator(EComparator.EXACT),
            // 5: DATA NASCITA
            new Field("DATA_NASCITA")
                    .addComparator(EComparator.EXACT),
            // 6: COMUNE NASCITA
            new Field("COMUNE_NASCITA")
                    .addComparator(EComparator.NORMALIZED_LEVENSHTEIN),
            // 7: PROVINCIA NASCITA
            new Field("PROVINCIA_NASCITA")
                    .addComparator(defaultCmp),
            // 8: INDIRIZZO RESIDENZA
            new Field("INDIRIZZO_RESIDENZA")
                    .addComparator(EComparator.TRIGRAM),
            // 9: COMUNE_RESIDENZA
            new Field("COMUNE_RESIDENZA")
                    .addComparator(EComparator.NORMALIZED_LEVENSHTEIN),
            // 10: CAP_RESIDENZA
            new Field("CAP_RESIDENZA")
                    .addComparator(EComparator.EXACT_INTEGER),
            // 11: PROVINCIA_RESIDENZA
            new Field("PROVINCIA_RESIDENZA")
                    .addComparator(defaultCmp),
            // 12: NAZIONALITA
            new Field("NAZIONALITA")
                    .addComparator(EComparator.EXACT),
            
            };
        return Arrays.asList(fields);
    }

    @Override
    protected List<ISource> loadSources(List<IField> fields) {
        List<ISource> src = new ArrayList<ISource>();

        // ROWID is set as the key (numeric, length 12), and the golden-standard query selects the
        // same ROWID, so reference matches and record keys use one identifier.
        ISchema Ls = JDBCUtils.readTableSchema(connection(), tablesName[0])
                .setKey(new Column("ROWID", ETypes.NUMERIC, 12));

        // Both tables use identical column names, so the left and right mappings differ only in
        // the schema they read from. Name and surname are taken from the two INTESTAZIONE columns,
        // B for NOME and A for COGNOME.
        FieldMapper Lfm = new FieldMapper(fields, Ls);
        Lfm.put("PK", Ls.key());
        Lfm.put("CODICE_FISCALE", Ls.get("CODICE_FISCALE"));
        Lfm.put("NOME", Ls.get("INTESTAZIONE_B"));
        Lfm.put("COGNOME", Ls.get("INTESTAZIONE_A"));
        Lfm.put("SESSO", Ls.get("SESSO"));
        Lfm.put("DATA_NASCITA", Ls.get("DATA_NASCITA"));
        Lfm.put("COMUNE_NASCITA", Ls.get("DESCR_COM_NASC"));
        Lfm.put("PROVINCIA_NASCITA", Ls.get("PROVINCIA_NASC"));
        Lfm.put("INDIRIZZO_RESIDENZA", Ls.get("VIA_RES"));
        Lfm.put("COMUNE_RESIDENZA", Ls.get("DESCR_COM_RES"));
        Lfm.put("CAP_RESIDENZA", Ls.get("CAP_RES"));
        Lfm.put("PROVINCIA_RESIDENZA", Ls.get("PROVINCIA_RES"));
        Lfm.put("NAZIONALITA", Ls.get("NAZIONALITA"));
        

        src.add(new Source(tablesName[0], Ls, Lfm));

        if (tablesName.length <= 1) {
            return src;
        }

        // The right schema is read through the same shared connection and keyed on ROWID in the
        // same way as the left.
        ISchema Rs = JDBCUtils.readTableSchema(connection(), tablesName[1])
                .setKey(new Column("ROWID", ETypes.NUMERIC, 12));
        // A column added to one table's mapping should normally be added to the other; otherwise
        // that field has a value on one side only.
        FieldMapper Rfm = new FieldMapper(fields, Rs);
        Rfm.put("PK", Rs.key());
        Rfm.put("CODICE_FISCALE", Rs.get("CODICE_FISCALE"));
        Rfm.put("NOME", Rs.get("INTESTAZIONE_B"));
        Rfm.put("COGNOME", Rs.get("INTESTAZIONE_A"));
        Rfm.put("SESSO", Rs.get("SESSO"));
        Rfm.put("DATA_NASCITA", Rs.get("DATA_NASCITA"));
        Rfm.put("COMUNE_NASCITA", Rs.get("DESCR_COM_NASC"));
        Rfm.put("PROVINCIA_NASCITA", Rs.get("PROVINCIA_NASC"));
        Rfm.put("INDIRIZZO_RESIDENZA", Rs.get("VIA_RES"));
        Rfm.put("COMUNE_RESIDENZA", Rs.get("DESCR_COM_RES"));
        Rfm.put("CAP_RESIDENZA", Rs.get("CAP_RES"));
        Rfm.put("PROVINCIA_RESIDENZA", Rs.get("PROVINCIA_RES"));
        Rfm.put("NAZIONALITA", Rs.get("NAZIONALITA"));
        

        src.add(new Source(tablesName[1], Rs, Rfm));

        return src;
    }

    @Override
    public IWeightsEstimator weightEstimator() {
        // Each field is weighted by its distinct-value ratio, and the weights are normalised with
        // softmax, so they are positive and sum to one.
        return new DistinctRatioWeightEstimator(this, ENormalizer.SOFTMAX);
    }

    @Override
    public IPreprocesser preprocesser() {
        return new Preprocesser();
    }

    @Override
    public IIndexer indexer() {
        RecordEncoder re = new RecordEncoder(this);

        re.addRule("NOME", EEncoder.DOUBLE_METAPHONE);
        re.addRule("COGNOME", EEncoder.DOUBLE_METAPHONE);
        // If Prefix(4) keeps the first four characters, a yyyyMMdd birth date such as 19750312
        // contributes 1975 to the encoded record used for blocking.
        re.addRule("DATA_NASCITA", new Prefix(4));

        // The RecordEncoder rules above are passed into the indexer, so blocking is driven only by
        // name, surname and birth-date prefix.
        return new TableBlockingIndexer(this, re);
    }

    @Override
    public IComparer comparer() {
        return new InMemoryComparator(new FieldRecordComparator(this));
    }

    @Override
    public IClassifier classifier() {
        return new ThresholdClassifier(this, 0.60d, 0.725d);
    }

    @Override
    public IVerifier verifier() {
        return new Verifier(this);
    }

    @Override
    public GoldenStandard loadGoldenStandard() {
        GoldenStandard gs = new GoldenStandard();
        Query q;

        QueryBuilder qb = new QueryBuilder();
        // A pair is a reference match when the fiscal codes agree after both are right-padded to
        // 16 characters, which makes trailing spaces irrelevant. Empty left codes and left codes
        // starting with 0 never produce a match.
        q = qb.selectDistinct("L.ROWID as ROWIDL", "R.ROWID as ROWIDR")
                .from(tablesName[0] + " L " + " inner join " + tablesName[1] + " R "
                        + "on RPAD(L.CODICE_FISCALE,16) = RPAD(R.CODICE_FISCALE,16)")
                .where("L.CODICE_FISCALE <> '' and L.CODICE_FISCALE NOT LIKE '0%'")
                .build();

        // The connection is borrowed from the pool and returned in finally on every path. The
        // inner try-with-resources closes the statement and result set before that.
        Connection conn = null;
        try {
            conn = connectionPool().getConnection();
            try (Statement stm = conn.createStatement(); ResultSet rs = stm.executeQuery(q.get())) {
                while (rs.next()) {
                    gs.addMatch(rs.getString("ROWIDL"), rs.getString("ROWIDR"));
                }
            }
        } catch (SQLException ex) {
            // On an SQL error, pairs read so far stay in gs and are returned, so the caller may
            // get a partial golden standard without any exception.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            System.err.println("Errore durante il caricamento de GoldenStandard\n" + q.get() + "\n");
            return gs;
        } finally {
            if (conn != null) {
                connectionPool().returnConnection(conn);
            }
        }
        return gs;
    }

    @Override
    public void afterVerifying(IVerifyingResult result) {
        super.afterVerifying(result);
        // Table names are appended in source order, giving for example ./OUTPUT_BCC400_BCC420.
        String dirName = "./OUTPUT";
        for (ISource src : sources()) {
            dirName += "_" + src.tableName();
        }
        VerifiedPairLogger logger = new VerifiedPairLogger(dirName);
        StringBuilder sb = new StringBuilder();
        try {
            for (VerifiedPair p : result.verifyed()) {
                // The builder is reused across pairs and emptied first, so non-false-positive
                // pairs are written with an empty note.
                sb.setLength(0);
                if (p.verifiedStatus() == EVerifiedStatus.FALSE_POSITIVE) {
                    // Slot 0 is first() and slot 1 is second(), which matches tablesName[0] and
                    // tablesName[1] in the messages.
                    String cfs[] = new String[]{calcolaCF(p.first()), calcolaCF(p.second())};
                    String[] tableCf = new String[]{p.first().get("CODICE_FISCALE"), p.second().get("CODICE_FISCALE")};

                    for (int i = 0; i < cfs.length; i++) {
                        // A null recomputed code means an input was unusable. Otherwise the stored
                        // code is compared ignoring case, and a null stored code is reported as an
                        // error.
                        if (cfs[i] == null) {
                            sb.append(" /!\\ Campi mancancti, non è stato possibile ricalcolare il CF di ").append(tablesName[i]).append(".\r\n");
                        } else if (!cfs[i].equalsIgnoreCase(tableCf[i])) {
                            sb.append("Errore nel codice fiscale di ").append(tablesName[i]).append(". CF ricalcolato: ").append(cfs[i]).append("\r\n");
                        }

                    }
                    // The two recomputed codes are compared only when both exist, and this check
                    // is case-sensitive.
                    if (cfs[0] != null && cfs[1] != null) {
                        if (cfs[0].equals(cfs[1])) {
                            sb.append("I due codici fiscali ricalcolati sono uguali!");
                        } else {
                            sb.append("I due codici fiscali ricalcolati sono diversi!");
                        }
                        sb.append("\r\n");
                    }

                }
                logger.writePair(p, sb.toString() );
            }
        } finally {
            // Closing in finally releases the logger even when writing a pair fails.
            logger.close();
        }
    }

    /**
     * Returns the fiscal code recomputed from trimmed name, surname, sex, birth town and birth
     * date, or null when any of them is missing or blank. It also returns null when sex is not F
     * or M, when the date is 0 or not a valid yyyyMMdd date, or when the calculator rejects the
     * arguments.
     */
    private String calcolaCF(IRecord rec) {
        String nome = rec.get("NOME");
        if (nome == null || (nome = nome.trim()).isEmpty()) {
            return null;
        }
        String cognome = rec.get("COGNOME");
        if (cognome == null || (cognome = cognome.trim()).isEmpty()) {
            return null;
        }
        String sesso = rec.get("SESSO");
        if (sesso == null || (sesso = sesso.trim().toUpperCase()).isEmpty()) {
            return null;
        }
        // Sex is already upper-cased, so " f " becomes F and passes, while a value like X returns
        // null.
        if (!sesso.equalsIgnoreCase("F") && !sesso.equalsIgnoreCase("M")) {
            return null;
        }
        String cn = rec.get("COMUNE_NASCITA");
        if (cn == null || (cn = cn.trim()).isEmpty()) {
            return null;
        }
        String bd = rec.get("DATA_NASCITA");
        if (bd == null || (bd = bd.trim()).isEmpty()) {
            return null;
        }
        if (bd.equalsIgnoreCase("0")) {
            return null;
        }
        // With leniency off, an impossible date such as 20010229 throws instead of rolling over,
        // and the method returns null.
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        df.setLenient(false);
        Date date;
        try {
            date = df.parse(bd);
        } catch (ParseException ex) {
            return null;
        }
        if (date == null) {
            return null;
        }
        try {
            // The trimmed date text bd is passed rather than the parsed Date, so the parsing above
            // only validates the yyyyMMdd form.
            return CalcoloCFI.calcoloCodiceFiscale(cognome, nome, bd, sesso, cn);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
