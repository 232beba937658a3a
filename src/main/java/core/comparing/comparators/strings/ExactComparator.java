/*
 * Scores 1 for strings that are equal, case-sensitively, and 0 otherwise; null or empty input,
 * even two empty strings, returns onNull.
 */
package core.comparing.comparators.strings;

import core.comparing.comparators.AComparator;

public class ExactComparator extends AComparator {

    @Override
    public float compare(String a, String b) {
        if(a == null || b == null) return super.onNull();
        if(a.isEmpty() || b.isEmpty()) return super.onNull();
        return a.equals(b) ? 1.0f:0.0f;
    }

}
