/*
 * Sets up a record-linkage run that pairs people from ANAG_ALBANO_LAZIALE with people from BCC400
 * by overriding the ConfigLoader hooks. loadFields declares the shared field names, and
 * loadSources binds each table's columns to those names. The remaining overrides supply the
 * weighting, preprocessing, blocking, comparing, classifying and verifying components.
 * loadGoldenStandard builds the reference matches by joining the two tables on fiscal code.
 * afterVerifying logs every verified pair and adds notes to false positives, using fiscal codes
 * recomputed from name, surname, sex, birth place and birth date.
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
import core.indexing.blocking.AppendTableBlockingIndexer;
import core.indexing.blocking.RecordEncoder;
import core.indexing.encoding.EEncoder;
import core.indexing.encoding.Prefix;
import core.preprocessing.AppendPreprocesser;
import core.preprocessing.IPreprocesser;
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

public class LoaderBCC400Albano extends ConfigLoader {

    /**
     * The direct connection and the pool are both built from these three settings, so every query
     * in the run targets the same database.
     */
    private static final String URI = "jdbc:SADAS:@localhost:3010:TEST_DB";
    private static final String username = "SYSDBA";
    private static final String password = "";

    /**
     * Index 0 is the left source (alias L in the golden-standard query) and index 1 is the right
     * source (alias R); afterVerifying also uses these indexes to label the first and second
     * record of each pair.
     */
    private static String[] tablesName = {"ANAG_ALBANO_LAZIALE", "BCC400"};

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
        // Jaro-Winkler covers name-like text, while the other fields pick comparators by kind:
        // exact for sex and date, edit distance for birth town, trigrams for address.
        IComparator defaultCmp = EComparator.JARO_WINKLER;

        // These names are the keys used by every FieldMapper.put in loadSources and every rec.get
        // in calcolaCF, so a rename must change them together. CODICE_FISCALE is marked to be
        // ignored but is still mapped, so afterVerifying can read it from each record.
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
            // 8: INDIRIZZO DOMICILIO
            new Field("INDIRIZZO_DOMICILIO")
                    .addComparator(EComparator.TRIGRAM),};
        return Arrays.asList(fields);
    }

    @Override
    protected List<ISource> loadSources(List<IField> fields) {
        List<ISource> src = new ArrayList<ISource>();

        // ROWID is declared as the key (numeric, length 12), and the golden-standard query also
        // selects ROWID, so reference matches and record keys use the same identifier.
        ISchema Ls = JDBCUtils.readTableSchema(connection(), tablesName[0])
                .setKey(new Column("ROWID", ETypes.NUMERIC, 12));

        // The left table uses abbreviated column names; each put binds one declared field to one
        // column of this schema.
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

        if (tablesName.length <= 1) {
            return src;
        }

        // The right table is read through the same shared connection and gets the same ROWID key,
        // so keys from both sides have one format.
        ISchema Rs = JDBCUtils.readTableSchema(connection(), tablesName[1])
                .setKey(new Column("ROWID", ETypes.NUMERIC, 12));
        FieldMapper Rfm = new FieldMapper(fields, Rs);
        Rfm.put("PK", Rs.key());
        Rfm.put("CODICE_FISCALE", Rs.get("CODICE_FISCALE"));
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

    @Override
    public IWeightsEstimator weightEstimator() {
        // Field weights come from each field's ratio of distinct values and are normalised with
        // softmax, so they are positive and sum to one.
        return new DistinctRatioWeightEstimator(this, ENormalizer.SOFTMAX);
    }

    @Override
    public IPreprocesser preprocesser() {
        return new AppendPreprocesser();
    }

    @Override
    public IIndexer indexer() {
        RecordEncoder re = new RecordEncoder(this);

        // A rule set on NOME, COGNOME and DATA_NASCITA. If Prefix(4) keeps the first four
        // characters, a yyyyMMdd date such as 19750312 contributes 1975.
        re.addRule("NOME", EEncoder.DOUBLE_METAPHONE);
        re.addRule("COGNOME", EEncoder.DOUBLE_METAPHONE);
        re.addRule("DATA_NASCITA", new Prefix(4));

        return new AppendTableBlockingIndexer(this, re);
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
        // 16 characters, so trailing-space differences do not matter. Empty codes and codes
        // starting with 0 on the left side never produce a match.
        q = qb.selectDistinct("L.ROWID as ROWIDL", "R.ROWID as ROWIDR")
                .from(tablesName[0] + " L " + " inner join " + tablesName[1] + " R "
                        + "on RPAD(L.COD_FIS,16) = RPAD(R.CODICE_FISCALE,16)")
                .where("L.COD_FIS <> '' and L.COD_FIS NOT LIKE '0%'")
                .build();

        // The connection is borrowed from the pool, and the finally block returns it on success
        // and on failure. Try-with-resources closes the statement and result set first.
        Connection conn = null;
        try {
            conn = connectionPool().getConnection();
            try (Statement stm = conn.createStatement(); ResultSet rs = stm.executeQuery(q.get())) {
                while (rs.next()) {
                    gs.addMatch(rs.getString("ROWIDL"), rs.getString("ROWIDR"));
                }
            }
        } catch (SQLException ex) {
            // On an SQL error, pairs already added are kept and returned, so the caller may
            // receive a partial golden standard instead of an exception.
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
        // The name is built from the source tables in order, giving for example
        // ./OUTPUT_ANAG_ALBANO_LAZIALE_BCC400.
        String dirName = "./OUTPUT";
        for (ISource src : sources()) {
            dirName += "_" + src.tableName();
        }
        VerifiedPairLogger logger = new VerifiedPairLogger(dirName);
        StringBuilder sb = new StringBuilder();
        try {
            for (VerifiedPair p : result.verifyed()) {
                // The buffer is cleared for each pair, so pairs other than false positives are
                // written with an empty note.
                sb.setLength(0);
                if (p.verifiedStatus() == EVerifiedStatus.FALSE_POSITIVE) {
                    // Slot 0 holds first() and slot 1 holds second(), matching the tablesName
                    // index used in the messages below.
                    String cfs[] = new String[]{calcolaCF(p.first()), calcolaCF(p.second())};
                    String[] tableCf = new String[]{p.first().get("CODICE_FISCALE"), p.second().get("CODICE_FISCALE")};

                    for (int i = 0; i < cfs.length; i++) {
                        // A null recomputed code means an input was missing or invalid. Otherwise
                        // the stored code is compared ignoring case, and a null stored code counts
                        // as a mismatch.
                        if (cfs[i] == null) {
                            sb.append(" /!\\ Campi mancancti, non è stato possibile ricalcolare il CF di ").append(tablesName[i]).append(".\r\n");
                        } else if (!cfs[i].equalsIgnoreCase(tableCf[i])) {
                            sb.append("Errore nel codice fiscale di ").append(tablesName[i]).append(". CF ricalcolato: ").append(cfs[i]).append("\r\n");
                        }

                    }
                    // The two recomputed codes are compared to each other only when both exist,
                    // and this comparison is case-sensitive.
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
            // The logger is closed even if writing a pair throws.
            logger.close();
        }
    }

    /**
     * Returns the fiscal code recomputed from the record's trimmed fields. It returns null as soon
     * as name, surname, sex, birth town or birth date is missing or blank, when sex is not F or M,
     * when the date is 0 or fails strict yyyyMMdd parsing, or when the calculator rejects the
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
        // Sex was upper-cased above, so an input like " m " becomes M and passes this check.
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
        // Parsing is strict: with leniency off, 19750230 throws instead of rolling over into
        // March, and the method returns null.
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
            // The trimmed text bd is passed rather than the parsed Date, so the parse above serves
            // only to validate the yyyyMMdd form.
            return CalcoloCFI.calcoloCodiceFiscale(cognome, nome, bd, sesso, cn);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
