/*
 * Returns the Sørensen–Dice similarity from a new default SorensenDice instance on each call,
 * narrowed to float. Null or empty input returns onNull, and a NaN result becomes 0.
 */
package core.comparing.comparators.strings;

import core.comparing.comparators.AComparator;

import info.debatty.java.stringsimilarity.SorensenDice;

public class SorensenDiceComparator extends AComparator{

    @Override
    public float compare(String a, String b) {
        if(a == null || a.isEmpty()) return onNull();
        if(b == null || b.isEmpty()) return onNull();
        SorensenDice c = new SorensenDice();
        Float sim = new Float(c.similarity(a, b));
        if(sim.isNaN()) return 0;
        return sim;
    }
    
}
