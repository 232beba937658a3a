package model.iterators;

import java.util.Iterator;

import model.components.IRecord;

/**
 * I record di una tabella, percorribili anche con un for-each.
 */
public abstract class RecordIterator implements Iterable<IRecord>, Iterator<IRecord> {

    @Override
    public Iterator<IRecord> iterator() {
        return this;
    }
}
