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

/**
 * Checks classified pairs against the golden standard and gathers the counts for the result.
 */
public class Verifier implements IVerifier {

    private final IConfig config;
    private int TP = 0;
    private int TN = 0;
    private int FP = 0;
    private int FN = 0;
    private List<VerifiedPair> verifyeds = Collections.emptyList();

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
     * Number of all record pairs across the sources: the product of the table sizes, e.g. 1000 and
     * 2500 rows give 2,500,000; with no sources it is 1.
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

        if (goldenStandard == null) {
            return verify(result);
        }

        verifyeds = new ArrayList<VerifiedPair>();
        VerifyingResult tmp = new VerifyingResult();
        // Each pair is looked up by the common key value of its records, with the first record as
        // left and the second as right.
        String key = commonSchema.key().name();

        for (ClassifyedPair pair : result.classifyed()) {
            // Any status other than MATCH or NON_MATCH gets no verified status and is not counted.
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
        // Status counts and the full pairs count are set the same way as in the counts-only
        // verify.
        tmp.setCounts(result.statusCount());
        tmp.setFullPairsCount(calculateFullPairsCount());
        // The golden standard total is a long and is narrowed to int here.
        tmp.setRealMatchesCount((int) goldenStandard.getTotalMatches());

        return tmp;
    }
}
