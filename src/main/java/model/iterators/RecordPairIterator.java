package model.iterators;

import java.util.Iterator;

import model.pairs.RecordPair;

/**
 * Coppie di record, prese da un iteratore di coppie oppure da due RecordIterator letti di pari
 * passo: la riga n di ciascuno forma la coppia n.
 */
public class RecordPairIterator implements Iterable<RecordPair>, Iterator<RecordPair> {

    private final Iterator<RecordPair> pairs;
    private final RecordIterator left, right;

    public RecordPairIterator(Iterator<RecordPair> pairs) {
        this.pairs = pairs;
        this.left = null;
        this.right = null;
    }

    public RecordPairIterator(RecordIterator left, RecordIterator right) {
        this.pairs = null;
        this.left = left;
        this.right = right;
    }

    @Override
    public Iterator<RecordPair> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        if (pairs != null) {
            return pairs.hasNext();
        }
        // & rather than &&: both sides are asked, so each closes its ResultSet after its last row.
        return left.hasNext() & right.hasNext();
    }

    @Override
    public RecordPair next() {
        if (pairs != null) {
            return pairs.next();
        }
        return new RecordPair(left.next(), right.next());
    }
}
