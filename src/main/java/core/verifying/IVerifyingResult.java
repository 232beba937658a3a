package core.verifying;

import java.math.BigInteger;
import java.util.List;

import model.pairs.VerifiedPair;

/**
 * Counts and quality measures of one run; the full pairs count is a BigInteger because it is the
 * product of all table sizes.
 */
public interface IVerifyingResult {
    
    /**
     * Pairs checked against the golden standard; Verifier fills this only when one is given.
     */
    List<VerifiedPair> verifyed();

    /**
     * @return numero delle coppie di record composta da record con stessa chiave
     */
    Integer matchesCount();

    /**
     * @return numero delle coppie di record NON composta da record con stessa
     * chiave
     */
    Integer nonMatchesCount();

    /**
     * @return numero delle coppie di record delle quali non è stato possibile
     * stabilire se si tratta di un match o di un non match
     */
    Integer potentialMatchesCount();
    
    /**
     * @return numero delle coppie di record ignorate, bad data o non indicizzabili
     */
    Integer unclassifyiedCount();
    
    /**
     * @return numero delle coppie di record candidate alla classificazione
     */
    Integer candidateCount();

    /**
     * @return numero di record composte considerando le diverse combinazioni
     * fra i records delle tabelle
     */
    BigInteger fullPairsCount();
    
    /**
     * Verifier sets these four counts only when there is a golden standard, and only for pairs
     * classified as MATCH or NON_MATCH.
     */
    Integer truePositiveCount();
    
    Integer trueNegativeCount();
    
    Integer falsePositiveCount();
    
    Integer falseNegativeCount();

    double accuracy();

    double precision();

    double recall();

    double fmeasure();

    double trueNegativeRate();

    double falsePositiveRate();

    /**
     * Quantifica la percentuale dei confronti fra records evitati dalla fase di
     * blocking
     */
    Double reductionRatio();

    /**
     * Quantifica la percentuale di veri collegamenti vengono catturati dalla
     * procedura di data blocking
     */
    Double pairsCompletness();

    /**
     * Quantifica la percentuale di quanti confronti avvenuti fra record sono
     * veri match.
     */
    Double pairsQuality();
    
    void print();
}
