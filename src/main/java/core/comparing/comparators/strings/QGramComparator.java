package core.comparing.comparators.strings;

import core.comparing.comparators.AComparator;

import info.debatty.java.stringsimilarity.QGram;

public class QGramComparator extends AComparator{

    private final int q;

    public QGramComparator(int q) {
        this.q = q;
    }

    @Override
    public float compare(String a, String b) {
       if(a == null || a.isEmpty()) return onNull();
       if(b == null || b.isEmpty()) return onNull();
       QGram c = new QGram(q);
       // The distance counts the q-grams not shared, so dividing by all the q-grams of a and b
       // gives 1 for equal strings and 0 for strings with no q-gram in common. Two strings shorter
       // than q have no q-gram at all (0/0): equal ones give 1, different ones 0.
       int grams = Math.max(0, a.length() - q + 1) + Math.max(0, b.length() - q + 1);
       Float sim = new Float(1 - c.distance(a, b) / grams);
       if(sim.isNaN()) return a.equals(b) ? 1 : 0;
       return sim;
         
    }
    
}
