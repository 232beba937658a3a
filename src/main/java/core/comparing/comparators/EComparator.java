/*
 * Names each built-in comparator as an enum constant. Each constant forwards compare and onNull to
 * one instance created when the enum loads, so every use of that constant shares that instance.
 * The constants cover string comparators and one integer comparator.
 */
package core.comparing.comparators;

import core.comparing.comparators.numbers.ExactIntegerComparator;
import core.comparing.comparators.strings.CosineComparator;
import core.comparing.comparators.strings.ExactComparator;
import core.comparing.comparators.strings.JaccardComparator;
import core.comparing.comparators.strings.JaroWinklerComparator;
import core.comparing.comparators.strings.NormalizedLevenshteinComparator;
import core.comparing.comparators.strings.QGramComparator;
import core.comparing.comparators.strings.SorensenDiceComparator;

public enum EComparator  implements IComparator {

    /*STRINGS*/
    EXACT(new ExactComparator()),
    BIGRAM(new QGramComparator(2)),
    TRIGRAM(new QGramComparator(3)),    
    NORMALIZED_LEVENSHTEIN(new NormalizedLevenshteinComparator()),
    JARO_WINKLER(new JaroWinklerComparator()),
    COSINE(new CosineComparator()),
    JACCARD(new JaccardComparator()),
    SIRESEN_DICE(new SorensenDiceComparator()),
    /*INTEGER*/
    EXACT_INTEGER(new ExactIntegerComparator());

    private EComparator(IComparator comparator) {
        this.comparator = comparator;
    }
    /**
     * Set once by the constructor; both forwarded methods call this delegate.
     */
    IComparator comparator;

    @Override
    public float compare(String a, String b) {
        return comparator.compare(a, b);
    }

    @Override
    public float onNull(){
        return comparator.onNull();
    }

}
