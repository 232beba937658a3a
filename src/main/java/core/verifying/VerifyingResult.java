/*
 * Holds verification counts, derives quality measures from them and formats a report. Verifier
 * fills it through the setters. The per-status counts and the full pair count are always set,
 * while the confusion counts, verified pairs and real match count are set only when a golden
 * standard is given. The measure getters recompute on each call from the current counters.
 * toString chooses which report sections to print from whether realMatchesCount and fullPairsCount
 * are set.
 */
package core.verifying;

import core.classifyng.EMatchStatus;

import java.math.BigInteger;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import model.pairs.VerifiedPair;

public class VerifyingResult implements IVerifyingResult {

    private Integer TP = 0;
    private Integer TN = 0;
    private Integer FP = 0;
    private Integer FN = 0;
    private Map<EMatchStatus, Integer> counts = new EnumMap<>(EMatchStatus.class);
    private BigInteger fullPairsCount;
    /**
     * Null marks a result built without a golden standard; toString and two ratios test it.
     */
    private Integer realMatchesCount;
    private List<VerifiedPair> verifyeds = Collections.EMPTY_LIST;

    public void setVerifyeds(List<VerifiedPair> verifyeds) {
        this.verifyeds = verifyeds;
    }

    @Override
    public List<VerifiedPair> verifyed() {
        return verifyeds;
    }

    public void setTruePositive(Integer TP) {
        this.TP = TP;
    }

    public void setTrueNegative(Integer TN) {
        this.TN = TN;
    }

    public void setFalseNegative(Integer FN) {
        this.FN = FN;
    }

    public void setFalsePositive(Integer FP) {
        this.FP = FP;
    }

    public void setCounts(Map<EMatchStatus, Integer> counts) {
        this.counts = counts;
    }

    public void setRealMatchesCount(Integer realMatchesCount) {
        this.realMatchesCount = realMatchesCount;
    }

    public void setFullPairsCount(BigInteger fullPairsCount) {
        this.fullPairsCount = fullPairsCount;
    }

    @Override
    public Integer matchesCount() {
        // Returns null when the status has no entry in the map, rather than zero.
        return counts.get(EMatchStatus.MATCH);
    }

    @Override
    public Integer nonMatchesCount() {
        return counts.get(EMatchStatus.NON_MATCH);
    }

    @Override
    public Integer potentialMatchesCount() {
        return counts.get(EMatchStatus.POTENTIAL_MATCH);
    }

    @Override
    public Integer unclassifyiedCount() {
        return counts.get(EMatchStatus.UNCLASSIFYED);
    }

    @Override
    public Integer candidateCount() {
        // Sums every status count, so MATCH 30, NON_MATCH 60 and POTENTIAL 10 give 100; an empty
        // map gives 0.
        Integer tmp = 0;
        for (Integer x : counts.values()) {
            tmp += x;
        }

        return tmp;
    }

    @Override
    public BigInteger fullPairsCount() {
        return fullPairsCount;
    }

    @Override
    public Integer truePositiveCount() {
        return TP;
    }

    @Override
    public Integer trueNegativeCount() {
        return TN;
    }

    @Override
    public Integer falsePositiveCount() {
        return FP;
    }

    @Override
    public Integer falseNegativeCount() {
        return FN;
    }

    @Override
    public double accuracy() {
        // With TP 40, TN 50, FP 10 and FN 10 this is 90/110, about 0.818; all zero counters give
        // 0.0/0, which is NaN.
        return (double) (TP + TN) / (TP + FP + TN + FN);
    }

    @Override
    public double precision() {
        // With TP 40 and FP 10 this gives 0.8; NaN when nothing was labelled a match.
        return (double) TP / (TP + FP);
    }

    @Override
    public double recall() {
        return (double) TP / (TP + FN);
    }

    @Override
    public double fmeasure() {
        double p = precision();
        double r = recall();
        // Harmonic mean of precision and recall, so 0.8 and 0.8 give 0.8; NaN when both are zero.
        return 2 * ((p * r) / (p + r));
    }

    @Override
    public double trueNegativeRate() {
        // TN 50 and FP 10 give 50/60, about 0.833; this rate and falsePositiveRate always add up
        // to 1 when defined.
        return (double) TN / (TN + FP);
    }

    @Override
    public double falsePositiveRate() {
        return (double) FP / (TN + FP);
    }

    @Override
    public Double reductionRatio() {
        if (realMatchesCount == null)
            return null;

        // The int sum is widened to long only after the addition; SM counts compared pairs that
        // the golden standard calls matches.
        long SM = TP + FN;
        long SN = TN + FP;

        // Share of the full cross product that was never compared. For example, TP 40, FN 10, TN 50
        // and FP 10 out of 10000 pairs give 1 - 110/10000 = 0.989.
        return 1 - (SN + SM) / fullPairsCount.doubleValue();
    }

    @Override
    public Double pairsCompletness() {
        if (realMatchesCount == null)
            return null;
        // NM is the golden standard's total matches, so 50 matches found out of 60 give about
        // 0.833.
        long NM = realMatchesCount;
        long SM = TP + FN;

        return (double) SM / NM;
    }

    @Override
    public Double pairsQuality() {
        // Has no null check, unlike the other two ratios; TP+FN 50 out of 110 compared pairs gives
        // about 0.455.
        long SM = TP + FN;
        long SN = TN + FP;

        return (double) SM / (SM + SN);
    }

    @Override
    public void print() {
        System.out.println(toString());
    }

    @Override
    public String toString() {
        // Sections stop early: after classification when no golden standard was set, and before
        // performance when the full pair count is missing.
        StringBuilder sb = new StringBuilder();
        sb.append("\r\n");
        String sep = "+--------------------------------------------------------------+";
        // %-60s pads to 60 characters but never truncates, so longer text pushes the right border
        // out.
        String row = "| %-60s |";

        // INTESTAZIONE
        sb.append("+------------------------- VERIFICA ---------------------------+").append("\r\n");
        sb.append(String.format(row, "Sono state individuate " + candidateCount() + " coppie candidate")).append("\r\n");
        sb.append(String.format(row, "su un totale di " + fullPairsCount() + " possibili.")).append("\r\n");

        // MATCH ELENCATI
        sb.append(String.format(row, "Classificazione: ")).append("\r\n");
        sb.append(String.format(row, "MATCH: " + matchesCount())).append("\r\n");
        sb.append(String.format(row, "NON-MATCH: " + nonMatchesCount())).append("\r\n");
        sb.append(String.format(row, "POTENTIAL: " + potentialMatchesCount())).append("\r\n");

        // The null check is needed because the map may lack an UNCLASSIFYED entry.
        if (unclassifyiedCount() != null && unclassifyiedCount() > 0) {
            sb.append(String.format(row, "ATTENIONE: " + unclassifyiedCount() + " record non sono stati classificati!")).append("\r\n");
        }

        sb.append(sep).append("\r\n");
        if (realMatchesCount == null)
            return sb.toString();

        // MATRICE DI CONFUSIONE
        sb.append("+------------------ MISURA DELL'EFFICACIA ---------------------+").append("\r\n");
        sb.append(String.format(row, "Il golden standard prevede " + realMatchesCount + " true-match.")).append("\r\n");
        sb.append(String.format(row, "TP: " + truePositiveCount() + "      TN: " + trueNegativeCount() + "      FP: " + falsePositiveCount() + "      FN: " + falseNegativeCount())).append("\r\n");

        // MISURE
        sb.append(String.format(row, "PRECISIONE:   " + precision() + "      [" + (int) (precision() * (TP + FP)) + " su " + (TP + FP) + "]")).append("\r\n");
        sb.append(String.format(row, "RICHIAMO:     " + recall())).append("\r\n");

        sb.append(String.format(row, "F-MESURE:     " + fmeasure())).append("\r\n");

        sb.append(sep).append("\r\n");

        sb.append(String.format(row, "ACCURATEZZA:  " + accuracy())).append("\r\n");
        sb.append(String.format(row, "T-NEG RATE:   " + trueNegativeRate())).append("\r\n");
        sb.append(String.format(row, "F-POS RATE:   " + falsePositiveRate())).append("\r\n");

        if (fullPairsCount == null)
            return sb.toString();
        sb.append(sep).append("\r\n");
        sb.append("+----------------- MISURA DELLE PRESTAZIONI -------------------+").append("\r\n");
        sb.append(String.format(row, "REDUCTION RATIO:   " + reductionRatio())).append("\r\n");
        sb.append(String.format(row, "PAIRS COMPLETNESS: " + pairsCompletness())).append("\r\n");
        sb.append(String.format(row, "PAIRS QUALITY:     " + pairsQuality())).append("\r\n");

        sb.append(sep).append("\r\n");

        return sb.toString();
    }
}
