/*
 * Runs the program's jobs end to end against a database server stub, started once for the class
 * with two sample schemas, and checks what they print and the files they write. output captures
 * System.out while a job runs and echoes it afterwards. run also clears the job's output folder
 * first, and requires the end marker FINE and a non-empty MATCH.txt. Other tests drive single
 * steps directly: the suffix-array and multi-blocking indexers, the TF-IDF comparator, and table
 * input and output with distinct-ratio weights.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import config.Config;
import config.loaders.ConfigLoader;
import config.loaders.ConfigLoaderBCC400Albano;
import config.loaders.LoaderBCC400Albano;
import config.loaders.LoaderBCC400BCC420;
import config.loaders.LoaderBCC400Marino;
import config.loaders.LoaderCENSUS;

import core.comparing.comparators.EComparator;
import core.comparing.comparators.strings.TFIDFComparator;
import core.comparing.weights.DistinctRatioWeightEstimator;
import core.indexing.IIndexingResult;
import core.indexing.blocking.MultiBlockingIndexer_BKP;
import core.indexing.blocking.RecordEncoder;
import core.indexing.encoding.EEncoder;
import core.indexing.encoding.Prefix;
import core.indexing.suffixArray.SuffixArrayIndexer;
import core.preprocessing.IPreprocessingResult;
import core.preprocessing.PreprocessingResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import model.Column;
import model.Field;
import model.Record;
import model.Schema;
import model.components.IField;
import model.components.IRecord;
import model.datasources.CSVSource;
import model.datasources.Table;
import model.pairs.RecordPair;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import org.junit.jupiter.api.io.TempDir;

import stubs.sadas.SadasServer;

import utils.ETypes;
import utils.JDBCUtils;

/**
 * Every job of the program against the SADAS stand-in, started on localhost:3010 with the sample
 * tables of stubs/sql.
 */
class JobsTest {

    /**
     * Shared by every test in the class: set in startDatabase and stopped in stopDatabase.
     */
    private static Server server;

    /**
     * A TempDir parameter on a static BeforeAll method gives one folder for the whole class. It is
     * passed to the server start with a map from database name to the SQL script that loads it.
     */
    @BeforeAll
    static void startDatabase(@TempDir Path folder) throws Exception {
        server = SadasServer.start(3010, folder, Map.of(
                "TEST_DB", Paths.get("stubs/sql/TEST_DB.sql"),
                "CENSUS", Paths.get("stubs/sql/CENSUS.sql")));
    }

    @AfterAll
    static void stopDatabase() {
        server.stop();
    }

    /**
     * Swaps System.out for an in-memory stream with autoflush and runs the job. The real stream is
     * restored in finally, so a failing job does not leave output redirected. The captured text is
     * then printed to the real console and returned.
     */
    private static String output(Runnable job) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            job.run();
        } finally {
            System.setOut(out);
        }
        out.print(buffer);
        return buffer.toString();
    }

    /**
     * Deletes the output folder first so the file checks see only what this run wrote. Sorting the
     * walked paths in reverse order deletes children before their parent directory, since
     * File.delete does not remove a non-empty folder. try-with-resources closes the walk stream.
     */
    private static String run(Runnable job, String outputDir) throws Exception {
        Path dir = Paths.get(outputDir);
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        String out = output(job);
        // The assertion message is the whole output, so a failure shows what the job printed.
        assertTrue(out.contains("FINE"), out);
        // Files.size throws if MATCH.txt was never written, so outputDir must be the folder this
        // job writes to.
        assertTrue(Files.size(dir.resolve("MATCH.txt")) > 0);
        return out;
    }

    @org.junit.jupiter.api.Test
    void main() throws Exception {
        // Removed first so the line count at the end sees only what this run wrote.
        Files.deleteIfExists(Paths.get("train.txt"));
        String out = run(() -> new Main().start(), "OUTPUT_ANAG_MARINO_BCC400");
        // The summary line uses fixed spacing; with the sample tables the default job gives 2 true
        // positives and 1 false positive.
        assertTrue(out.contains("TP: 2      TN: 0      FP: 1      FN: 0"), out);
        assertTrue(new String(Files.readAllBytes(Paths.get("OUTPUT_ANAG_MARINO_BCC400/FALSE_POSITIVE.txt")))
                .contains("Errore nel codice fiscale di ANAG_MARINO. CF ricalcolato: FRRLCU68A05D773P"));
        assertEquals(3, Files.readAllLines(Paths.get("train.txt")).size());
    }

    @org.junit.jupiter.api.Test
    void test() {
        String out = output(() -> Test.main(new String[0]));
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // is the number of occurrences, here 3.
        assertEquals(3, out.split("verificato come: TRUE_POSITIVE", -1).length - 1, out);
        assertTrue(out.contains("TP: 3      TN: 1      FP: 0      FN: 0"), out);
    }

    @org.junit.jupiter.api.Test
    void loaders() throws Exception {
        // Each run passes a loader constructor to start as a supplier and names the folder that
        // loader writes to; the second run clears and reuses the same Albano folder.
        String out = run(() -> new Main().start(LoaderBCC400Albano::new), "OUTPUT_ANAG_ALBANO_LAZIALE_BCC400");
        assertTrue(out.contains("Il golden standard prevede 2 true-match."), out);
        assertTrue(Files.exists(Paths.get("OUTPUT_ANAG_ALBANO_LAZIALE_BCC400/TRUE_POSITIVE.txt")));

        out = run(() -> new Main().start(ConfigLoaderBCC400Albano::new), "OUTPUT_ANAG_ALBANO_LAZIALE_BCC400");
        assertTrue(out.contains("Il golden standard prevede 2 true-match."), out);

        out = run(() -> new Main().start(LoaderBCC400BCC420::new), "OUTPUT_BCC400_BCC420");
        assertTrue(out.contains("Il golden standard prevede 3 true-match."), out);

        // For the census tables the candidate count equals the total of possible pairs, 25 both.
        out = run(() -> new Main().start(LoaderCENSUS::new), "OUTPUT_PERSON_A_PERSON_B");
        assertTrue(out.contains("su un totale di 25 possibili."), out);
        assertTrue(out.contains("Sono state individuate 25 coppie candidate"), out);
    }

    /**
     * Collects every pair yielded by indexed() and checks that size() agrees with how many there
     * were.
     */
    private static List<RecordPair> pairs(IIndexingResult result) {
        List<RecordPair> tmp = new ArrayList<>();
        for (RecordPair p : result.indexed()) tmp.add(p);
        assertEquals(result.size(), tmp.size());
        return tmp;
    }

    @org.junit.jupiter.api.Test
    void suffixArrayIndexerAndItsPurge() {
        LoaderBCC400Marino config = new LoaderBCC400Marino();
        IPreprocessingResult pr = config.preprocesser().preprocess(config);

        // Every block has one row a side, so blocks of at most 5 rows stay: ROSSI, FERRARI, ESPOSITO
        // and BIANCHI stand on both sides, and each is paired with itself.
        List<String> surnames = new ArrayList<>();
        for (RecordPair p : pairs(new SuffixArrayIndexer(config, "COGNOME", 3, 5).index(pr))) {
            assertEquals(p.first().get("COGNOME"), p.second().get("COGNOME"));
            surnames.add(p.first().get("COGNOME"));
        }
        // Compared as a list, so the order in which the indexer yields pairs matters too.
        assertEquals(Arrays.asList("ROSSI", "FERRARI", "ESPOSITO", "BIANCHI"), surnames);

        // Every suffix of at least minLenght characters is a key, the whole value included: ROSSI
        // still gets blocks with minLenght 4.
        assertEquals(4, new SuffixArrayIndexer(config, "COGNOME", 4, 5).index(pr).size());

        // Blocks larger than maxBlockSize are purged.
        assertEquals(0, new SuffixArrayIndexer(config, "COGNOME", 3, 0).index(pr).size());
    }

    @org.junit.jupiter.api.Test
    void multiBlockingIndexerBkp() throws Exception {
        LoaderCENSUS config = new LoaderCENSUS();
        IPreprocessingResult pr = config.preprocesser().preprocess(config);
        RecordEncoder bySurname = new RecordEncoder(config);
        bySurname.addRule("COGNOME", EEncoder.SOUNDEX);
        RecordEncoder byNumber = new RecordEncoder(config);
        byNumber.addRule("CIVICO", new Prefix(3));

        // Both encoders find the same three people, and the union keeps each pair once.
        IIndexingResult result = new MultiBlockingIndexer_BKP(config, bySurname, byNumber).index(pr);
        List<RecordPair> pairs = pairs(result);
        assertEquals(3, pairs.size());
        for (RecordPair p : pairs) {
            // Each pair must share the Soundex code of its surname or an equal CIVICO value, the
            // keys of the two encoders.
            assertTrue(EEncoder.SOUNDEX.encode(p.first().get("COGNOME")).equals(EEncoder.SOUNDEX.encode(p.second().get("COGNOME")))
                    || p.first().get("CIVICO").equals(p.second().get("CIVICO")));
        }

        // When the right-side query fails, the statements already opened are closed with the error.
        Connection conn = config.connection();
        List<Statement> opened = new ArrayList<>();
        // The proxy passes every Connection call through to the real connection and records each
        // Statement it returns, so the test can later check that each one was closed.
        config.setConnection((Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class<?>[] {Connection.class}, (proxy, method, args) -> {
                    Object o = method.invoke(conn, args);
                    if (o instanceof Statement) opened.add((Statement) o);
                    return o;
                }));
        // Drops the second preprocessed table. indexed() queries again when called, so after the
        // drop it must throw.
        new Table(conn, pr.getCommonSchema(), new ArrayList<>(pr.getResult().values()).get(1)).drop();
        assertThrows(RuntimeException.class, result::indexed);
        // Exactly two statements were opened before the failure, and both must be closed.
        assertEquals(2, opened.size());
        for (Statement s : opened) assertTrue(s.isClosed());
    }

    @org.junit.jupiter.api.Test
    void tfidfComparator() {
        LoaderCENSUS config = new LoaderCENSUS();
        IPreprocessingResult pr = config.preprocesser().preprocess(config);
        TFIDFComparator tfidf = new TFIDFComparator(config, pr, "INDIRIZZO");
        // Identical strings score 1 within 1e-5; a shared token must score strictly between an
        // unrelated pair and 1.
        assertEquals(1f, tfidf.compare("MAIN STREET", "MAIN STREET"), 1e-5);
        float near = tfidf.compare("MAIN STREET", "MAIN ST");
        assertTrue(near > tfidf.compare("MAIN STREET", "CEDAR LANE") && near < 1f, String.valueOf(near));
    }

    @org.junit.jupiter.api.Test
    void tableAndDistinctRatioWeights() {
        Connection conn = JDBCUtils.connect("jdbc:SADAS:@localhost:3010:TEST_DB", "SYSDBA", "");
        // The last constructor flag marks K as the key column, a CHAR of 4; A is a VARCHAR of 10.
        Schema schema = new Schema(new Column("K", ETypes.CHAR, 4, 0, true), new Column("A", ETypes.VARCHAR, 10));
        Table t = new Table(conn, schema, "T_JOBS");
        t.createOrReplace();
        assertTrue(t.exist());
        t.insert(new Record(2).put("K", "1").put("A", "a"));
        // Sets no A value, and it reads back below as "2=".
        t.insert(new Record(2).put("K", "2"));
        CSVSource csv = new CSVSource(schema);
        // A value holding a comma and quotes goes through the CSV file and must come back
        // unchanged.
        csv.insert(new Record(2).put("K", "3").put("A", "b, \"c\""));
        csv.insert(new Record(2).put("K", "4").put("A", "z"));
        // Closed before append so the file is complete when the table reads it; it is deleted only
        // after commit.
        csv.close();
        t.append(csv);
        t.commit();
        csv.delete();
        // Raw SQL: row 4 changes from z to a, so A holds a, empty, the quoted value and a.
        t.update("update T_JOBS set A = 'a' where K = '4'");
        assertEquals(4, t.size());
        List<String> values = new ArrayList<>();
        for (IRecord r : t.getRecords()) values.add(r.get("K") + "=" + r.get("A"));
        // Natural sort order makes the check independent of the row order the table returns.
        values.sort(null);
        assertEquals(Arrays.asList("1=a", "2=", "3=b, \"c\"", "4=a"), values);

        Config config = new Config();
        config.setConnection(conn);
        config.setFields(Arrays.<IField>asList(new Field("K").setAsKey(true), new Field("A").addComparator(EComparator.EXACT)));
        // The same table serves as both sources, L and R.
        PreprocessingResult pr = new PreprocessingResult(schema).put("L", "T_JOBS").put("R", "T_JOBS");
        // ln 3 / ln 4 in each table, multiplied.
        double ratio = Math.log(3) / Math.log(4);
        // A holds a, empty, the quoted value and a: 3 distinct values over 4 rows, ln 3 / ln 4 ≈
        // 0.792 per side, so the weight is about 0.628.
        assertEquals(ratio * ratio, new DistinctRatioWeightEstimator(config).estimate(pr).get("A"), 1e-6);

        // A null value counts as an empty one.
        t.update("update T_JOBS set A = null where K = '2'");
        assertEquals(1f, new TFIDFComparator(config, pr, "A").compare("a", "a"), 1e-5);

        // truncate empties the table while it still exists; drop then removes it, checked with
        // exist.
        t.truncate();
        assertEquals(0, t.size());
        t.drop();
        assertFalse(t.exist());
        t.close();
    }
}
