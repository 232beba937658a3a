/*
 * Checks the verification step: the golden standard of true matches and the quality measures
 * computed from the outcome counts. It also checks the Verifier, which labels classified pairs
 * against the golden standard or only counts them, and the PairLogger, which writes pairs to one
 * file per status. The pair helper builds every pair with a single PK column and a one-component
 * vector.
 */
package core.verifying;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import config.Config;
import config.ISource;
import config.Source;

import core.classifyng.EMatchStatus;
import core.classifyng.IClassifyingResult;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import model.Column;
import model.Record;
import model.Schema;
import model.pairs.ClassifyedPair;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.math.Vector;

class VerifyingTest {

    @Test
    void goldenStandardIsDirected() {
        // Adding the same pair twice counts twice, and direction matters: 1 to 2 does not imply 2
        // to 1.
        GoldenStandard gs = new GoldenStandard().addMatch("1", "2").addMatch("1", "2");
        assertTrue(gs.isAMatch("1", "2"));
        assertFalse(gs.isAMatch("2", "1"));
        assertEquals(2, gs.getTotalMatches());
    }

    @Test
    void measures() {
        VerifyingResult r = new VerifyingResult();
        r.setTruePositive(40);
        r.setTrueNegative(50);
        r.setFalsePositive(10);
        r.setFalseNegative(10);
        r.setRealMatchesCount(100);
        r.setFullPairsCount(BigInteger.valueOf(10000));
        // Accuracy is (40+50)/110. Precision is 40/(40+10) and recall is 40/(40+10), so the
        // F-measure is 0.8 too. The reduction ratio is 1 minus the 110 counted pairs over 10000.
        assertEquals(90 / 110.0, r.accuracy(), 1e-9);
        assertEquals(0.8, r.precision(), 1e-9);
        assertEquals(0.8, r.recall(), 1e-9);
        assertEquals(0.8, r.fmeasure(), 1e-9);
        assertEquals(50 / 60.0, r.trueNegativeRate(), 1e-9);
        assertEquals(10 / 60.0, r.falsePositiveRate(), 1e-9);
        assertEquals(1 - 110 / 10000.0, r.reductionRatio(), 1e-9);
        assertEquals(0.5, r.pairsCompletness(), 1e-9);
        assertEquals(50 / 110.0, r.pairsQuality(), 1e-9);
        // No count was set for any status, unclassified ones included.
        assertTrue(r.toString().contains("REDUCTION RATIO:   " + r.reductionRatio()));
    }

    @Test
    void verifierCountsWithAndWithoutGoldenStandard() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:verify", "SYSDBA", "");
        conn.createStatement().executeUpdate("create table T (A VARCHAR(5))");
        conn.createStatement().executeUpdate("insert into T values ('a'), ('b'), ('c')");
        Schema schema = new Schema(new Column("A"));
        Config config = new Config();
        config.setConnection(conn);
        // Both sources read the same three-row table, so the full cross product is 3 × 3 = 9.
        config.setSources(Arrays.<ISource>asList(new Source("T", schema, null), new Source("T", schema, null)));

        final Map<EMatchStatus, Integer> counts = new EnumMap<>(EMatchStatus.class);
        // Every status gets a count of 1 in the hand-built classification result.
        for (EMatchStatus s : EMatchStatus.values()) counts.put(s, 1);
        final List<ClassifyedPair> pairs = Arrays.asList(
                pair("1", "1", EMatchStatus.MATCH), pair("1", "2", EMatchStatus.MATCH),
                pair("2", "2", EMatchStatus.NON_MATCH), pair("3", "1", EMatchStatus.NON_MATCH),
                pair("3", "3", EMatchStatus.POTENTIAL_MATCH));
        IClassifyingResult classifyed = new IClassifyingResult() {
            public List<ClassifyedPair> classifyed() { return pairs; }
            public Map<EMatchStatus, Integer> statusCount() { return counts; }
        };
        GoldenStandard gs = new GoldenStandard().addMatch("1", "1").addMatch("2", "2").addMatch("3", "3");

        // 1-1 is a match in the golden standard, a true positive; 1-2 is a match outside it, a
        // false positive. 2-2 is a non-match inside it, a false negative, and 3-1 is a non-match
        // outside it, a true negative. The potential match 3-3 gets no label, so 4 pairs are
        // verified.
        IVerifyingResult r = new Verifier(config).verify(new Schema().setKey(new Column("PK")), classifyed, gs);
        assertEquals(Integer.valueOf(1), r.truePositiveCount());
        assertEquals(Integer.valueOf(1), r.falsePositiveCount());
        assertEquals(Integer.valueOf(1), r.trueNegativeCount());
        assertEquals(Integer.valueOf(1), r.falseNegativeCount());
        assertEquals(4, r.verifyed().size());
        assertEquals(EVerifiedStatus.FALSE_POSITIVE, r.verifyed().get(1).verifiedStatus());
        assertEquals(BigInteger.valueOf(9), r.fullPairsCount());
        assertEquals(Integer.valueOf(4), r.candidateCount());

        // With no golden standard no pair is labelled and completeness is null, yet the cross
        // product is still counted.
        IVerifyingResult countsOnly = new Verifier(config).verify(new Schema().setKey(new Column("PK")), classifyed, null);
        assertTrue(countsOnly.verifyed().isEmpty());
        assertNull(countsOnly.pairsCompletness());
        assertEquals(BigInteger.valueOf(9), countsOnly.fullPairsCount());
        countsOnly.print();
        conn.close();
    }

    @Test
    void pairLoggerWritesInTheWorkingDirectoryAndSkipsAStatusWithoutAFile(@TempDir Path dir) throws Exception {
        ClassifyedPair p = pair("1", "1", EMatchStatus.MATCH);
        // mkdir makes only the last level, so no file opens under a missing parent.
        PairLogger noFiles = new PairLogger(dir.resolve("missing/out").toString());
        noFiles.writePair(p);
        noFiles.close();

        // The no-argument logger writes into the working directory, so its files are removed in
        // finally.
        PairLogger logger = new PairLogger();
        logger.writePair(p);
        logger.close();
        try {
            assertTrue(Files.readAllLines(Paths.get("MATCH.txt")).get(0).contains("PK=1"));
        } finally {
            for (EMatchStatus s : EMatchStatus.values()) Files.deleteIfExists(Paths.get(s.name() + ".txt"));
        }
    }

    /**
     * The one-component vector and the final 1 fill the comparison and score slots of the pair.
     */
    private static ClassifyedPair pair(String left, String right, EMatchStatus status) {
        return new ClassifyedPair(new Record(1).put("PK", left), new Record(1).put("PK", right),
                new Vector(new Float[]{1f}), status, 1);
    }
}
