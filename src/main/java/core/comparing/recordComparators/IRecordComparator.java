/*
 * Turns a pair of records into a vector of similarity scores.
 */
package core.comparing.recordComparators;

import model.components.IRecord;

import utils.math.IVector;

public interface IRecordComparator {
    public IVector compare(IRecord a, IRecord b);
}
