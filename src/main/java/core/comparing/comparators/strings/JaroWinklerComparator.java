/*
 * Scores two strings by the library's Jaro-Winkler similarity; a null or empty side returns
 * onNull() before the library is called.
 */
package core.comparing.comparators.strings;

import core.comparing.comparators.AComparator;

import info.debatty.java.stringsimilarity.JaroWinkler;

public class JaroWinklerComparator extends AComparator{

    @Override
    public float compare(String a, String b) {
       if(a == null || a.isEmpty()) return onNull();
       if(b == null || b.isEmpty()) return onNull();
       JaroWinkler c = new JaroWinkler();
       Float sim = new Float(c.similarity(a, b));
       // A NaN similarity is reported as 0.
       if(sim.isNaN()) return 0;
       return sim;
         
    }
    
}
