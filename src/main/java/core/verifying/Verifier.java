/*
 * Checks classified record pairs against a golden standard and packs the outcome into a
 * VerifyingResult. Both verify paths copy the classifier's per-status counts and the size of the
 * full cross product of all source tables. Only the golden-standard path also labels each MATCH or
 * NON_MATCH pair as a true or false positive or negative. The counters and the verified list are
 * instance state, reset at the start of each golden-standard run.
 */
package core.verifying;

import config.IConfig;
import config.ISource;

import core.classifyng.IClassifyingResult;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.components.ISchema;
import model.datasources.ITable;
import model.datasources.Table;
import model.pairs.ClassifyedPair;
import model.pairs.VerifiedPair;

public class Verifier implements IVerifier {

    private final IConfig config;
    private int TP = 0;
    private int TN = 0;
    private int FP = 0;
    private int FN = 0;
    private List<VerifiedPair> verifyeds = Collections.EMPTY_LIST;

    public Verifier(IConfig config) {
        this.config = config;
    }

    @Override
    public IVerifyingResult verify(IClassifyingResult result) {
        VerifyingResult tmp = new VerifyingResult();
        tmp.setCounts(result.statusCount());
        tmp.setFullPairsCount(calculateFullPairsCount());

        return tmp;
    }

    /**
     * Multiplies the row counts of every configured source table, so 100 and 200 rows give 20000;
     * with no sources the result stays 1.
     */
    private BigInteger calculateFullPairsCount() {
        BigInteger bi = BigInteger.valueOf(1);
        for (ISource src : config.sources()) {
            ITable t = new Table(config.connection(), src.schema(), src.tableName());
            bi = bi.multiply(BigInteger.valueOf(t.size()));
        }

        return bi;
    }

    @Override
    public IVerifyingResult verify(ISchema commonSchema, IClassifyingResult result, GoldenStandard goldenStandard) {
        // Without a golden standard, realMatchesCount stays null, so the result prints no
        // effectiveness section and returns null ratios.
        if (goldenStandard == null)
            return verify(result);
        // A fresh list is built each run because the previous result keeps a reference to the old
        // one.
        verifyeds = new ArrayList<>();
        TP = 0;
        TN = 0;
        FP = 0;
        FN = 0;
        VerifyingResult tmp = new VerifyingResult();
        // Pairs are looked up in the golden standard by the value each record holds in the common
        // schema's key column.
        String key = commonSchema.key().name();
        for (ClassifyedPair pair : result.classifyed()) {
            // Statuses other than MATCH and NON_MATCH hit no case, so those pairs enter none of
            // the four counters.
            switch (pair.status()) {
                case MATCH:
                    if (goldenStandard.isAMatch(pair.first().get(key), pair.second().get(key))) {
                        verifyeds.add(new VerifiedPair(pair, EVerifiedStatus.TRUE_POSITIVE));
                        TP++;
                    } else {
                        verifyeds.add(new VerifiedPair(pair, EVerifiedStatus.FALSE_POSITIVE));
                        FP++;
                    }
                    break;
                case NON_MATCH:
                    if (!goldenStandard.isAMatch(pair.first().get(key), pair.second().get(key))) {
                        verifyeds.add(new VerifiedPair(pair, EVerifiedStatus.TRUE_NEGATIVE));
                        TN++;
                    } else {
                        verifyeds.add(new VerifiedPair(pair, EVerifiedStatus.FALSE_NEGATIVE));
                        FN++;
                    }
                    break;
            }
        }

        tmp.setVerifyeds(verifyeds);

        tmp.setTruePositive(TP);
        tmp.setTrueNegative(TN);
        tmp.setFalsePositive(FP);
        tmp.setFalseNegative(FN);

        tmp.setCounts(result.statusCount());
        tmp.setFullPairsCount(calculateFullPairsCount());
        tmp.setRealMatchesCount((int) goldenStandard.getTotalMatches());

        return tmp;
    }

}
