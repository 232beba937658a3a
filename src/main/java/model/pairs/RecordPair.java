/*
 * An immutable holder of two records; it does not override equals or hashCode, so pairs compare by
 * identity.
 */
package model.pairs;

import model.components.IRecord;

public class RecordPair {

    private final IRecord first;
    private final IRecord second;

    public RecordPair(IRecord first, IRecord second) {
        this.first = first;
        this.second = second;
    }

    public IRecord first() {
        return first;
    }

    public IRecord second() {
        return second;
    }
}
