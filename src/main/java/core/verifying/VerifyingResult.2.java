package core.verifying;

import core.classifyng.EMatchStatus;

import java.math.BigInteger;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import model.pairs.VerifiedPair;

/**
 * Classe che implementa l'interfaccia per il risultato di una verifica.
 * 
 */
public class VerifyingResult implements IVerifyingResult {

    private Integer TP = 0; // True-Positive
    private Integer TN = 0; // True-Negative
    private Integer FP = 0; // False-Positive
    private Integer FN = 0; // False-Negative
    /**
     * Starts empty, so the per-status getters return null until setCounts supplies a map. The map
     * passed to setCounts is kept by reference, not copied.
     */
    private Map<EMatchStatus, Integer> counts = new EnumMap<>(EMatchStatus.class);
    private BigInteger fullPairsCount;
    private Integer realMatchesCount;
    /**
     * The default is the shared immutable empty list, so callers must not add to what verifyed()
     * returns before setVerifyeds is called.
     */
    private List<VerifiedPair> verifyeds = Collections.EMPTY_LIST;

    /**
     * Imposta la lista delle coppie verificate.
     * 
     * @param verifyeds la lista delle coppie verificate
     */
    public void setVerifyeds(List<VerifiedPair> verifyeds) {
        this.verifyeds = verifyeds;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<VerifiedPair> verifyed() {
        return verifyeds;
    }

    /**
     * Imposta il numero dei true-positive.
     * 
     * @param TP il numero dei true-positive
     */
    public void setTruePositive(Integer TP) {
        this.TP = TP;
    }

    /**
     * Imposta il numero dei true-negative.
     * 
     * @param TN il numero dei true-negative
     */
    public void setTrueNegative(Integer TN) {
        this.TN = TN;
    }

    /**
     * Imposta il numero dei false-negative.
     * 
     * @param FN il numero dei false-negative
     */
    public void setFalseNegative(Integer FN) {
        this.FN = FN;
    }

    /**
     * Imposta il numero dei false-positive.
     * 
     * @param FP il numero dei false-positive
     */
    public void setFalsePositive(Integer FP) {
        this.FP = FP;
    }

    /**
     * Imposta i conteggi per ogni stato di classificazione.
     * 
     * @param counts i conteggi per stato
     */
    public void setCounts(Map<EMatchStatus, Integer> counts) {
        this.counts = counts;
    }

    /**
     * Imposta il numero dei match reali previsti dal golden standard.
     * 
     * @param realMatchesCount il numero dei match reali
     */
    public void setRealMatchesCount(Integer realMatchesCount) {
        this.realMatchesCount = realMatchesCount;
    }

    /**
     * Imposta il numero totale delle coppie possibili.
     * 
     * @param fullPairsCount il numero totale delle coppie
     */
    public void setFullPairsCount(BigInteger fullPairsCount) {
        this.fullPairsCount = fullPairsCount;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Integer matchesCount() {
        // Returns null when the map has no MATCH entry; EnumMap.get does not default to 0.
        return counts.get(EMatchStatus.MATCH);
    }

    /**
     * @inheritDoc
     */
    @Override
    public Integer nonMatchesCount() {
        return counts.get(EMatchStatus.NON_MATCH);
    }

    /**
     * @inheritDoc
     */
    @Override
    public Integer potentialMatchesCount() {
        return counts.get(EMatchStatus.POTENTIAL_MATCH);
    }

    /**
     * @inheritDoc
     */
    @Override
    public Integer unclassifyiedCount() {
        return counts.get(EMatchStatus.UNCLASSIFYED);
    }

    /**
     * @inheritDoc
     */
    @Override
    public Integer candidateCount() {
        // Sums every status in the map, unclassified ones included. An empty map gives 0, and a
        // null value throws NullPointerException on unboxing.
        Integer tmp = 0;
        for (Integer x : counts.values()) {
            tmp = tmp.intValue() + x.intValue();
        }
        return tmp;
    }

    /**
     * @inheritDoc
     */
    @Override
    public BigInteger fullPairsCount() {
        return fullPairsCount;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Integer truePositiveCount() {
        return TP;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Integer trueNegativeCount() {
        return TN;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Integer falsePositiveCount() {
        return FP;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Integer falseNegativeCount() {
        return FN;
    }

    /**
     * @inheritDoc
     */
    @Override
    public double accuracy() {
        // The cast makes this floating-point division, so when all four counts are 0 the result is
        // NaN rather than an exception.
        return (double) (TP.intValue() + TN.intValue())
                / (TP.intValue() + FP.intValue() + TN.intValue() + FN.intValue());
    }

    /**
     * @inheritDoc
     */
    @Override
    public double precision() {
        return (double) TP.intValue() / (TP.intValue() + FP.intValue());
    }

    /**
     * @inheritDoc
     */
    @Override
    public double recall() {
        return (double) TP.intValue() / (TP.intValue() + FN.intValue());
    }

    /**
     * @inheritDoc
     */
    @Override
    public double fmeasure() {
        // Harmonic mean of precision and recall: p = 0.8 and r = 0.5 give 2 * 0.4 / 1.3 ≈ 0.615.
        // It is NaN when p + r is 0 or when either input is NaN.
        double p = precision();
        double r = recall();
        return 2.0 * (p * r / (p + r));
    }

    /**
     * @inheritDoc
     */
    @Override
    public double trueNegativeRate() {
        return (double) TN.intValue() / (TN.intValue() + FP.intValue());
    }

    /**
     * @inheritDoc
     */
    @Override
    public double falsePositiveRate() {
        return (double) FP.intValue() / (TN.intValue() + FP.intValue());
    }

    /**
     * Restituisce la percentuale di riduzione dei record da analizzare.
     * <p>
     * Ritorna {@code null} se non e' noto il numero dei match reali.
     * </p>
     *
     * @return la riduzione in percentuale dello spazio totale da analizzare
     */
    @Override
    public Double reductionRatio() {
        // Only realMatchesCount is checked here, so fullPairsCount must also be set or doubleValue
        // throws NullPointerException.
        if (realMatchesCount == null) {
            return null;
        }
        long SM = TP.intValue();
        long SN = TN.intValue();
        // Share of all possible pairs not counted as true positive or true negative. TP = 40, TN =
        // 160 and fullPairsCount = 1000 give 1 - 200 / 1000 = 0.8.
        return 1.0 - (SN + SM) / fullPairsCount.doubleValue();
    }

    /**
     * @inheritDoc
     */
    @Override
    public Double pairsCompletness() {
        if (realMatchesCount == null) {
            return null;
        }
        long NM = realMatchesCount.intValue();
        long SM = TP.intValue() + FN.intValue();
        // TP = 40, FN = 10 and realMatchesCount = 50 give 1.0. A realMatchesCount of 0 yields
        // Infinity or NaN, not an exception.
        return (double) SM / NM;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Double pairsQuality() {
        // Not guarded by realMatchesCount, so it never returns null. TP + FN = 50 and TN + FP =
        // 150 give 50 / 200 = 0.25.
        long SM = TP.intValue() + FN.intValue();
        long SN = TN.intValue() + FP.intValue();
        return (double) SM / (SM + SN);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void print() {
        System.out.println(toString());
    }

    /**
     * Ritorna una stringa che rappresenta il risultato numerico delle misure di verifica.
     * 
     * @return {@code String}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Lines are separated with CRLF throughout the report.
        sb.append("\r\n");

        final String sep = "+--------------------------------------------------------------+";
        // Pads text on the right to 60 characters so rows line up with the separators. Longer text
        // is not cut and makes its row wider.
        final String row = "| %-60s |";

        sb.append("+------------------------- VERIFICA ---------------------------+").append("\r\n");
        sb.append(String.format(row, "Sono state individuate " + candidateCount() + " coppie candidate")).append("\r\n");
        sb.append(String.format(row, "su un totale di " + fullPairsCount() + " possibili.")).append("\r\n");
        sb.append(String.format(row, "Classificazione: ")).append("\r\n");

        sb.append(String.format(row, "MATCH: " + matchesCount())).append("\r\n");
        sb.append(String.format(row, "NON-MATCH: " + nonMatchesCount())).append("\r\n");
        sb.append(String.format(row, "POTENTIAL: " + potentialMatchesCount())).append("\r\n");

        // Unboxing requires counts to hold an UNCLASSIFYED entry, otherwise a NullPointerException
        // is thrown here.
        if (unclassifyiedCount() > 0) {
            sb.append(String.format(row, "ATTENIONE: " + unclassifyiedCount() + " record non sono stati classificati!")).append("\r\n");
        }
        sb.append(sep).append("\r\n");

        // TN starts at 0, so the report stops here only after setTrueNegative(null).
        if (trueNegativeCount() == null) {
            return sb.toString();
        }

        sb.append("+------------------ MISURA DELL'EFFICACIA ---------------------+").append("\r\n");
        sb.append(String.format(row, "Il golden standard prevede " + realMatchesCount + " true-match.")).append("\r\n");

        sb.append(String.format(row, "TP: " + truePositiveCount() + "      TN: " + trueNegativeCount()
                + "      FP: " + falsePositiveCount() + "      FN: " + falseNegativeCount())).append("\r\n");
        // Multiplying precision back by TP + FP recovers TP for the bracket, e.g. 0.8 * 50 gives
        // 40. The int cast truncates, and a NaN precision prints 0.
        sb.append(String.format(row, "PRECISIONE:   " + precision() + "      [" + ((int) (precision() * (TP + FP))) + " su " + (TP + FP) + "]")).append("\r\n");
        sb.append(String.format(row, "RICHIAMO:     " + recall())).append("\r\n");
        sb.append(String.format(row, "F-MESURE:     " + fmeasure())).append("\r\n");
        sb.append(sep).append("\r\n");

        sb.append(String.format(row, "ACCURATEZZA:  " + accuracy())).append("\r\n");
        sb.append(String.format(row, "T-NEG RATE:   " + trueNegativeRate())).append("\r\n");
        sb.append(String.format(row, "F-POS RATE:   " + falsePositiveRate())).append("\r\n");

        // The performance section needs fullPairsCount. realMatchesCount is checked inside
        // reductionRatio and pairsCompletness, which print null when it is unset.
        if (fullPairsCount == null) {
            return sb.toString();
        }

        sb.append("+--------------------------------------------------------------+").append("\r\n");
        sb.append("+----------------- MISURA DELLE PRESTAZIONI -------------------+").append("\r\n");
        sb.append(String.format(row, "REDUCTION RATIO:   " + reductionRatio())).append("\r\n"); 
        sb.append(String.format(row, "PAIRS COMPLETNESS: " + pairsCompletness())).append("\r\n");
        sb.append(String.format(row, "PAIRS QUALITY:     " + pairsQuality())).append("\r\n");
        sb.append(sep).append("\r\n");

        return sb.toString();
    }
}
