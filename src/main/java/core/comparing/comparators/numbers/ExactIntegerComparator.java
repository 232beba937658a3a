/*
 * Scores 1 when both strings parse to the same int and 0 otherwise, so "007" and "7" match. Null,
 * empty or unparsable input returns onNull, and a parse failure is also printed to standard error.
 */
package core.comparing.comparators.numbers;

import core.comparing.comparators.AComparator;

public class ExactIntegerComparator extends AComparator{

    @Override
    public float compare(String a, String b) {
        if(a == null || b == null) return super.onNull();
        if(a.isEmpty() || b.isEmpty()) return super.onNull();
        Integer A,B;
        try{
            A = Integer.parseInt(a);
            B = Integer.parseInt(b);
        }catch(NumberFormatException ex){
            System.err.println("Errore durante il parseInt <a = " + a + ", b = " + b + ">");
            return onNull();
        }
        return A.equals(B) ? 1.0f:0.0f;
    }

}
